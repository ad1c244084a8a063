/*
 * Keeps the app-wide network flag current by recomputing connectivity on every broadcast it
 * receives and storing the result in the shared AppContext field.
 */
package com.dalvovel.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.utils.CommonUtils;

public class NetworkStateRecevier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppContext.getInstance().isNetwork= CommonUtils.isNetWorkConnected(context);
	}

}
