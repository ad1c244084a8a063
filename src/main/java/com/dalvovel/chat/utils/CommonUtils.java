/*
 * Static helpers for a network check, a check that external storage is mounted, Base64 encoding of
 * a voice file, and a daily envelope draw whose count is kept per key in the SOME_DAYS
 * preferences.
 */
package com.dalvovel.chat.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;

import com.dalvovel.chat.Constant;
import com.dalvovel.chat.task.CommonCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class CommonUtils {

	/**
	 * One Random is shared by every call to random.
	 */
	private static final Random RANDOM = new Random();

	/**
	 * 网络是否可用
	 */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated as having no network.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which also yields false.
		return info != null && info.isConnected();
	}

	/**
	 * sdcard 是否存在
	 */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 语音文件转成 Base64 文本，作为信件内容发送；读取失败返回 null
	 */
	public static String encodeVoiceFile(File file) {
		// Relies on getFileToByteArray returning null for a missing, non-regular or unreadable
		// file.
		byte[] data = FileUtils.getFileToByteArray(file.getAbsolutePath());
		if (data == null) {
			return null;
		}
		// NO_WRAP keeps the Base64 text on a single line with no line breaks.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * 抽一封信。key 是当天的抽信次数（存在 Constant.SOME_DAYS 里，抽到的信被丢弃时
	 * EnvelopeAnimationActivity 会把它减一）。当天前 ENVELOPE_MUST_COUNT 次必中，之后按
	 * 1/factor 的概率抽中（must 为 true 时也必中），满 ENVELOPE_MAX_COUNT 次后回调 0。
	 * 抽中回调 1，未抽中回调 3。
	 */
	public static void random(Activity context, boolean must, String key,
			float factor, CommonCallBack callBack) {
		SharedPreferences sp = context.getSharedPreferences(Constant.SOME_DAYS,
				Context.MODE_PRIVATE);
		// The date key records which day the count belongs to; for key "k" it is "k_" plus
		// DAY_DATE.
		String dateKey = key + "_" + Constant.DAY_DATE;
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int count = 0;
		// When the stored date is not today the count starts over at 0, so the limit resets each
		// day with nothing to clear.
		if (today.equals(sp.getString(dateKey, null))) {
			count = sp.getInt(key, 0);
		}
		// Checked before drawing, so a call at the limit reports 0 and does not raise the count.
		if (count >= Constant.ENVELOPE_MAX_COUNT) {
			callBack.onCallBack0(0);
			return;
		}
		// The random number is drawn only when neither must nor the early count applies; with
		// factor 4 it hits when nextFloat is below 0.25, and any factor of 1 or less always hits.
		boolean hit = must || count < Constant.ENVELOPE_MUST_COUNT
				|| RANDOM.nextFloat() * factor < 1f;
		// The count goes up on a hit and on a miss alike.
		sp.edit().putString(dateKey, today).putInt(key, count + 1).commit();
		callBack.onCallBack0(hit ? 1 : 3);
	}
}
