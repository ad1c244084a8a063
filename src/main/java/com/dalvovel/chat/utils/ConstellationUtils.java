/*
 * Maps a birthday string to a star sign name by comparing the day with the day in that month on
 * which the next sign starts.
 */
package com.dalvovel.chat.utils;

/**
 * 根据生日计算星座
 */
public class ConstellationUtils {
	/** 每月中下一个星座开始的日子 */
	private static final int[] START_DAYS = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	/**
	 * Thirteen names, so that index month is valid for December: a December birthday on or after
	 * the 22nd reaches NAMES[12].
	 */
	private static final String[] NAMES = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座",
			"双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };

	/**
	 * @param birthday "yyyy-MM-dd..."
	 * @return 星座，生日为空或格式不对时返回 ""
	 */
	public static String calculateConstellation(String birthday) {
		if (birthday == null || birthday.length() < 10) {
			return "";
		}
		int month;
		int day;
		try {
			// The month is read from characters 5 to 7 and the day from 8 to 10; any non-digit
			// there returns "".
			month = Integer.parseInt(birthday.substring(5, 7));
			day = Integer.parseInt(birthday.substring(8, 10));
		} catch (NumberFormatException e) {
			return "";
		}
		// The range check keeps both month - 1 and month inside the arrays.
		if (month < 1 || month > 12 || day < 1 || day > 31) {
			return "";
		}
		// Example "1990-03-25": month 3, START_DAYS[2] is 21, and 25 is not below it, so the
		// result is NAMES[3], "白羊座".
		return day < START_DAYS[month - 1] ? NAMES[month - 1] : NAMES[month];
	}
}
