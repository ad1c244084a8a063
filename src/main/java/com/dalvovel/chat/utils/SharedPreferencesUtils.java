/*
 * Keeps the Context passed to its constructor; no other behaviour is defined.
 */
package com.dalvovel.chat.utils;

import android.content.Context;

public class SharedPreferencesUtils {
	private Context context;
	public SharedPreferencesUtils(Context context) {
		this.context = context;
	}
}
