/*
 * Turns emoticon codes such as [ee_12] in text into inline images. The pattern finds one- or
 * two-digit codes and isFace keeps numbers 1 to 35. getSmiledText then looks up a drawable named
 * after the inner name and spans the whole bracketed code with it. containsKey applies the same
 * checks to a whole string.
 */
package com.dalvovel.chat.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字里的 "[ee_N]" 显示为同名图片 ee_N（N 为 1..35）。
 * 字段名与图片名相同，表情面板用反射按名字取字段（不要混淆本类）。
 */
public class SmileUtils {
	public static final String ee_1 = "[ee_1]";
	public static final String ee_2 = "[ee_2]";
	public static final String ee_3 = "[ee_3]";
	public static final String ee_4 = "[ee_4]";
	public static final String ee_5 = "[ee_5]";
	public static final String ee_6 = "[ee_6]";
	public static final String ee_7 = "[ee_7]";
	public static final String ee_8 = "[ee_8]";
	public static final String ee_9 = "[ee_9]";
	public static final String ee_10 = "[ee_10]";
	public static final String ee_11 = "[ee_11]";
	public static final String ee_12 = "[ee_12]";
	public static final String ee_13 = "[ee_13]";
	public static final String ee_14 = "[ee_14]";
	public static final String ee_15 = "[ee_15]";
	public static final String ee_16 = "[ee_16]";
	public static final String ee_17 = "[ee_17]";
	public static final String ee_18 = "[ee_18]";
	public static final String ee_19 = "[ee_19]";
	public static final String ee_20 = "[ee_20]";
	public static final String ee_21 = "[ee_21]";
	public static final String ee_22 = "[ee_22]";
	public static final String ee_23 = "[ee_23]";
	public static final String ee_24 = "[ee_24]";
	public static final String ee_25 = "[ee_25]";
	public static final String ee_26 = "[ee_26]";
	public static final String ee_27 = "[ee_27]";
	public static final String ee_28 = "[ee_28]";
	public static final String ee_29 = "[ee_29]";
	public static final String ee_30 = "[ee_30]";
	public static final String ee_31 = "[ee_31]";
	public static final String ee_32 = "[ee_32]";
	public static final String ee_33 = "[ee_33]";
	public static final String ee_34 = "[ee_34]";
	public static final String ee_35 = "[ee_35]";

	/**
	 * This is the highest accepted N; codes above it stay plain text.
	 */
	private static final int COUNT = 35;
	/**
	 * Group 1 is the inner name, such as ee_12, and is used as the drawable name. Group 2 is the
	 * number. Codes with three or more digits don't match at all.
	 */
	private static final Pattern SMILE = Pattern.compile("\\[(ee_(\\d{1,2}))\\]");

	/**
	 * 把文字中的表情替换为图片
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		// Null text gives an empty spannable. Matching runs on the spannable itself, so the match
		// offsets can be passed straight to setSpan.
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
		Matcher matcher = SMILE.matcher(spannable);
		while (matcher.find()) {
			if (!isFace(matcher.group(2))) {
				continue;
			}
			int resId = context.getResources().getIdentifier(matcher.group(1), "drawable",
					context.getPackageName());
			// getIdentifier returns 0 when no drawable has that name, and the code then stays as
			// text.
			if (resId != 0) {
				spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/**
	 * key 是否为一个表情，如 "[ee_1]"
	 */
	public static boolean containsKey(String key) {
		if (key == null) {
			return false;
		}
		Matcher matcher = SMILE.matcher(key);
		// The whole string must be a single code, so "[ee_1] hi" and "[ee_0]" give false.
		return matcher.matches() && isFace(matcher.group(2));
	}

	private static boolean isFace(String number) {
		// The pattern guarantees one or two digits, so parsing can't fail. "0" and "00" give 0 and
		// are rejected.
		int n = Integer.parseInt(number);
		return n >= 1 && n <= COUNT;
	}
}
