// Stand-in for the Umeng analytics SDK: nothing is counted or sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
	public static void openActivityDurationTrack(boolean enable) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
	}
}
