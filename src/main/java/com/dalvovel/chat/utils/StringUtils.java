/*
 * Validates and measures user-entered strings, parses numbers and dates leniently, and turns
 * timestamps into short relative-time labels and upload paths. The parsing helpers return zero on
 * bad input, so callers such as the age calculation never see a parse exception. Date formats are
 * held in per-thread instances: friendly_time reads one and timeName reads the other. Null checks
 * go through isNull, which also treats blank text and the literal word null as empty.
 */
package com.dalvovel.chat.utils;

import android.text.format.Time;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	
	public static boolean isMobilePhone(String mobileNumber) {
		// Matches 11 digits starting with 1 whose second digit is 0, 3, 4, 5 or 8; String.matches
		// requires the whole input to match, so any extra characters fail.
		String telRegex = "[1][03458]\\d{9}";

		if (mobileNumber == null)
			return false;
		else
			return mobileNumber.matches(telRegex);
	}

	public static boolean isUsableverify(String verify) {
		String verifyRegex = "[0-9]{4,6}";

		if (verify == null)
			return false;
		else
			return verify.matches(verifyRegex);
	}

	public static boolean isUsablePassword(String password) {
		String passwordRegex = "[a-zA-Z0-9]{6,16}";

		if (password == null)
			return false;
		else
			return password.matches(passwordRegex);
	}

	public static boolean isUseableName(String name) {
		String nameRegex = "[\\s\\n\\r]+";

		if (name.matches(nameRegex)) {
			return false;
		} else if (getLengthforChineseTo2(name) >= 24) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the character count plus one for each CJK character, and 0 for null; e.g. "ab中文" has
	 * length 4 plus 2, giving 6.
	 */
	public static int getLengthforChineseTo2(String s) {
		if (s != null) {
			int len = 0;
			for (int i = 0; i < s.length(); i++) {
				// Each single-character substring is tested on its own against the one-character
				// range pattern.
				if (isChinese(s.substring(i, i + 1))) {
					len++;
				}
			}
			return(s.length()+len);
		}
		return 0;
	}

	public static boolean isChinese(String s) {
		String chineseRegex = "[\\u4e00-\\u9fa5]";

		if (s == null)
			return false;
		else
			return s.matches(chineseRegex);
	}

	/**
	 * Expects yyyy-MM-dd at the start of the string; shorter or null input yields the default age
	 * of 1.
	 */
	public static int getAgeFromBirthday(String birthday) {
		int age = 1;

		if (birthday != null && birthday.length() >= 10) {
			int y = parseInt(birthday.substring(0, 4));
			int m = parseInt(birthday.substring(5, 7));
			int d = parseInt(birthday.substring(8, 10));
			Time now = new Time();
			now.setToNow();
			age = now.year - y;
			// Time.month is zero-based, hence the +1. The year difference drops by one when this
			// year's birthday has not yet come; e.g. born month 12 day 5 and checked on month 12
			// day 1 twenty years later gives 19.
			if (m > now.month + 1 || (m == now.month + 1 && d > now.monthDay)) {
				age--;
			}
		}
		return age;
	}

	/**
	 * Returns 0 for null or unparsable text, so a failure cannot be told apart from a real zero.
	 */
	public static int parseInt(String num) {
		int i = 0;
		try {
			i = Integer.parseInt(num);
		} catch (Exception e) {
		}
		return i;
	}

	public static double parseDouble(String num) {
		double i = 0;
		try {
			i = Double.parseDouble(num);
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * ThreadLocal gives each thread its own formatter, since SimpleDateFormat keeps internal parse
	 * state and is not thread-safe.
	 */
	private final static ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};
	private final static ThreadLocal<SimpleDateFormat> timeNameFormater = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("MM_dd_HH_mm_ss");
		}
	};

	public static String timeName() {
		return timeNameFormater.get().format(new Date());
	}

	public static String makeImageName(int userId) {
		return "chat/user/" + userId + "/" + UUID.randomUUID().toString() + ".jpg";
	}
	public static String makeImageName(int userId,String suf) {
		return "chat/user/" + userId + "/" + UUID.randomUUID().toString() + suf + ".jpg";
	}
	/**
	 * double 取两位小数，四舍五入
	 */
	public static float formatDouble(String doub, int wei) {
		// Scales the parsed value by 100/wei, rounds it, then clamps it to at least 1, so the
		// result is never below 0.01; e.g. "3.14159" with wei 1 gives 314, returned as 3.14, and
		// "0" gives 0.01.
		int i = (int) Math.round((parseDouble(doub) * 100 / wei));
		if (i <= 1) {
			i = 1;
		}
		return i / 100f;
	}

	public static boolean isNetImage(String imgUrl) {
		// Requires a non-null argument and returns true only for the three path prefixes, the
		// first of which makeImageName produces.
		return imgUrl.startsWith("chat/") || imgUrl.startsWith("boys/") || imgUrl.startsWith("girls/");
	}

	/**
	 * 将一个时间字符串转换为好看的形式
	 */
	public static String friendly_time(String sdate) {
		Date time = null;

		// The literal "now" skips parsing; any text not in yyyy-MM-dd HH:mm:ss form leaves time
		// null, and the result is "Unknown".
		if ("now".equals(sdate)) {
			time = new Date();
		} else {
			try {
				time = dateFormater.get().parse(sdate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		String str = "";

		if (time == null) {
			str = "Unknown";
		} else {
			// 判断是否是同一天
			Calendar cal = Calendar.getInstance();
			// Dividing epoch milliseconds by 86400000 counts whole days since the epoch, so days
			// is the difference measured on those day boundaries.
			long lt = time.getTime() / 86400000;
			long ct = cal.getTimeInMillis() / 86400000;

			int days = (int) (ct - lt);

			if (days == 0) {
				// Within the same day, whole hours decide the label. Under one hour, minutes are
				// clamped to at least 1 and bucketed at 30, 45 and 60; e.g. 40 minutes picks the
				// second label.
				int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
				if (hour == 0) {
					int minutes = (int) Math.max((cal.getTimeInMillis() - time.getTime()) / 60000, 1);
					if (minutes < 30) {
						str = "\u521a\u521a";
					} else if (minutes < 45) {
						str = "30\u5206\u949f\u524d";
					} else if (minutes < 60) {
						str = "45\u5206\u949f\u524d";
					}
				} else {
					str = hour + "\u5c0f\u65f6\u524d";
				}
			} else if (days == 1) {
				str = "\u6628\u5929";
			} else if (days == 2) {
				str = "\u524d\u5929";
			} else if (days > 2) {
				str = "3\u5929\u524d";
			}
		}
		return str;
	}

	/**
	 * Takes epoch milliseconds and checks buckets in order: elapsed time first, then the day
	 * difference, then a 30-day threshold.
	 */
	public static String friendlyShowTime(long time) {
		String strTime = "";
		long curTime = System.currentTimeMillis();
		long duringTime = curTime - time;
		// 算出时间相差天数

		DateFormat formatter;
		Calendar calen;
		long lt = time / 86400000;
		long ct = curTime / 86400000;
		int day = (int) (ct - lt);

		// E.g. 2 hours 30 minutes ago falls in the 2-to-3-hour bucket; past 3 hours, the day
		// difference decides.
		if (duringTime < 1000 * 60 * 5)
			strTime = "\u521a\u521a";
		else if (duringTime >= 1000 * 60 * 5 && duringTime < 1000 * 60 * 30)
			strTime = "\u534a\u5c0f\u65f6\u524d";
		else if (duringTime >= 1000 * 60 * 30 && duringTime < 1000 * 60 * 60)
			strTime = "1\u5c0f\u65f6\u524d";
		else if (duringTime >= 1000 * 60 * 60 && duringTime < 1000 * 60 * 60 * 2)
			strTime = "2\u5c0f\u65f6\u524d";
		else if (duringTime >= 1000 * 60 * 60 * 2 && duringTime < 1000 * 60 * 60 * 3)
			strTime = "3\u5c0f\u65f6\u524d";
		else if (duringTime >= 1000 * 60 * 60 * 3 && day == 0)
			strTime = "\u4eca\u5929";
		else if (day == 1)
			strTime = "\u6628\u5929";
		else if (day == 2)
			strTime = "\u524d\u5929";
		else if (duringTime < 1000L * 60 * 60 * 24 * 30)
			strTime = "\u6700\u8fd1";
		else if (duringTime >= 1000L * 60 * 60 * 24 * 30) {
			// Times older than 30 days are shown as month and day, formatted in the default
			// locale.
			formatter = new SimpleDateFormat("MM\u6708dd\u65e5");
			calen = Calendar.getInstance();
			calen.setTimeInMillis(time);
			strTime = formatter.format(calen.getTime());
		}
		return strTime;
	}

	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// Together with replaceAll, this strips every whitespace character, and null input
			// gives "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 * 判断字符串是否为有效字符串（非null、非空白、非"null"）
	 * 
	 * @param str
	 *            待校验字符串
	 * @return boolean true 有效字符串 false 空或null
	 */
	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	public static boolean isNotNull(Object obj) {
		return !isNull(obj);
	}

	public static boolean isNull(String str) {
		// The "null" comparison uses the untrimmed string, so " null " is not treated as null but
		// "  " is.
		return str == null || "".equals(str.trim()) || "null".equals(str);
	}

	public static boolean isNull(Object obj) {
		// Objects are judged by their toString text under the same rules.
		return obj == null || isNull(obj.toString());
	}

	public static String getSystemCurrentGMTTime() {
		Locale locale = Locale.ENGLISH;
		TimeZone timeZoneGMT = TimeZone.getTimeZone("GMT");
		// Produces an RFC 1123-style date in English with the GMT zone, so the output does not
		// depend on the device locale.
		SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", locale);
		format.setTimeZone(timeZoneGMT);
		return format.format(new Date());
	}
}
