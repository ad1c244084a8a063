/*
 * Stores four on/off switches for new-message alerts in one private SharedPreferences file,
 * reached through one lazily created instance. Each getter reads its own key and returns true when
 * that key was never written, and each setter writes only its own key.
 */
package com.dalvovel.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 消息提醒设置，默认全部打开
 */
public class PreferenceUtils {
	public static final String PREFERENCE_NAME = "setting_preferences";
	private static final String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
	private static final String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
	private static final String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
	private static final String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";

	private static PreferenceUtils instance;
	private SharedPreferences sp;

	private PreferenceUtils(Context context) {
		sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceUtils getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the shared instance holds no Activity. Contexts
			// passed on later calls are not used.
			instance = new PreferenceUtils(context.getApplicationContext());
		}
		return instance;
	}

	/** 是否接收新消息通知 */
	public boolean getSettingMsgNotification() {
		return sp.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
	}

	/** 新消息是否响铃 */
	public boolean getSettingMsgSound() {
		return sp.getBoolean(SHARED_KEY_SETTING_SOUND, true);
	}

	/** 新消息是否震动 */
	public boolean getSettingMsgVibrate() {
		return sp.getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
	}

	/** 语音是否用扬声器播放 */
	public boolean getSettingMsgSpeaker() {
		return sp.getBoolean(SHARED_KEY_SETTING_SPEAKER, true);
	}

	public void setSettingMsgNotification(boolean value) {
		// commit writes the file synchronously on the calling thread before returning.
		sp.edit().putBoolean(SHARED_KEY_SETTING_NOTIFICATION, value).commit();
	}

	public void setSettingMsgSound(boolean value) {
		sp.edit().putBoolean(SHARED_KEY_SETTING_SOUND, value).commit();
	}

	public void setSettingMsgVibrate(boolean value) {
		sp.edit().putBoolean(SHARED_KEY_SETTING_VIBRATE, value).commit();
	}

	public void setSettingMsgSpeaker(boolean value) {
		sp.edit().putBoolean(SHARED_KEY_SETTING_SPEAKER, value).commit();
	}
}
