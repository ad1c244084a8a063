/*
 * Base activity whose every resume also tells the EMChatManager singleton that an activity is
 * active; onPause only calls the superclass.
 */
package com.dalvovel.chat.activity;

import android.support.v4.app.FragmentActivity;

import com.easemob.chat.EMChatManager;

/**
 * 基类activity
 *
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
