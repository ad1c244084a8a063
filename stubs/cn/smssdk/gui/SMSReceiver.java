// Stand-in for the MobTech SMSSDK's SMS reader: no SMS is sent, so there is nothing to read.
package cn.smssdk.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.smssdk.SMSSDK;

public class SMSReceiver extends BroadcastReceiver {
	public SMSReceiver(SMSSDK.VerifyCodeReadListener listener) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
