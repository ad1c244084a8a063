/*
 * Accepts a broadcast and ignores it, since onReceive has an empty body.
 */
package com.dalvovel.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 语音来电广播。应用里没有语音通话界面，收到后不做处理。
 */
public class VoiceCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
