/*
 * Hands out one lazily created shared instance holding a public typeface field; later getInstance
 * calls return that same object and ignore their context.
 */
package com.dalvovel.chat.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

public class TypefaceUtils {

	private static TypefaceUtils instance;
	public Typeface typeface;

	private TypefaceUtils(Context act) {
	}

	public static TypefaceUtils getInstance(Context act) {
		if (instance == null) {
			instance = new TypefaceUtils(act);
		}
		return instance;
	}

	public void setTypeface(View v) {
	}
}
