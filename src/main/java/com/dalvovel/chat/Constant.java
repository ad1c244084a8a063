/*
 * Gathers the app's shared constants in one place: list-item and helper names, SharedPreferences
 * file and key names, cache folder paths, image and timing limits, and UI switches. All members
 * are static. Most are final, but the public FILE_SUFFIX, SMALL_IMAGE_SIZE, SMALL_IMAGE_SUFFIX and
 * IMAGE_NO_SUFFIX are plain statics that any code can reassign.
 */
package com.dalvovel.chat;

public class Constant {

	/** 声明一些渠道 */
	// 添加好友
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	// 群聊
	public static final String GROUP_USERNAME = "item_groups";
	// 小小然小助手
	public static final String APP_HELPER_NAME = "小小然";

	/** 用户设置信息的SharedPreferences */
	// 是否接收提醒通知
	public static final String USER_UNREAD_NOTIFY = "user_unread_notify";
	// 通知设置的标记
	public static final String USER_UNREAD_NOTIFY_FLAGE = "user_unread_notify_flage";

	// 海王漂流瓶（来自某人）
	public static final String USER_CHAT_BOTTLE = "user_chat_bottle";

	/** 客服端显示的 一些设置，ui显示等... */
	public static final boolean showGenderBorder = true;
	/**
	 * Like showGenderBorder, this is a static final compile-time constant, so its value is copied
	 * into each class that reads it, and every such class must be recompiled after a change.
	 */
	public static final boolean useOtherTypeface = false;

	/** 单发送消息最大发送有效时间 */
	public static final int AUDIO_UP_TIME = 1000 * 30;

	// 登陆信息
	public static final String USER_PREFERENCES = "user_preferences";
	// 是否是第一次登陆的名址
	public static final String DAY_PREFERENCES = "day_preferences";
	/**
	 * These strings are the stored key names, so renaming one loses values saved under the old
	 * name. MARK_3 ends in "_3_0" rather than "_3" and has to keep that form to match it.
	 */
	public static final String CLIENT_IS_FIRST_IN = "is_first_in";
	public static final String CLIENT_IS_FIRST_IN_MARK_1 = "is_first_in_1";
	public static final String CLIENT_IS_FIRST_IN_MARK_2 = "is_first_in_2";
	public static final String CLIENT_IS_FIRST_IN_MARK_3 = "is_first_in_3_0";
	public static final String CLIENT_IS_FIRST_IN_MARK_4 = "is_first_in_4";
	public static final String CLIENT_IS_FIRST_UNRECEIVE = "is_first_un_receive";

	/**
	 * A preferences file separate from the two above, with keys holding highest and lowest rxid
	 * and image id values.
	 */
	public static final String CLIENT_PREFERENCES = "client_preferences";
	public static final String CLIENT_MAX_RXID = "max_rxid";
	public static final String CLIENT_MIN_RXID = "min_rxid";
	public static final String CLIENT_MAX_IMGID = "max_imgid";
	public static final String CLIENT_MIN_IMGID = "min_imgid";
	/**
	 * This already carries the ".txt" that SUFFIX holds, so adding SUFFIX to it would give
	 * "near.txt.txt".
	 */
	public static final String CLIENT_NEAR_NAME = "near.txt";
	public static final String SUFFIX = ".txt";

	/** 文件命名的相关前后缀 */
	public static String FILE_SUFFIX = "zrwt";
	/** 图片压缩相关 */
	public static int SMALL_IMAGE_SIZE = 80;
	/**
	 * Appended to an image name to request the small version; keep it matched with
	 * SMALL_IMAGE_SIZE.
	 */
	public static String SMALL_IMAGE_SUFFIX = "@1e_160w_160h_1c_0i_1o_90Q_1x";
	public static String IMAGE_NO_SUFFIX = "temp";
	/** 图片缓存路径 */
	private static String SD_ROOT = "dalvovel";
	/**
	 * Combined below into relative paths such as "dalvovel/client/img_cache"; these are built
	 * once at class load, so later changes to SD_ROOT do not affect them.
	 */
	private static String CLIENT_PATH = "client";
	// 图片
	public static final String CLIENT_IMG_PATH = new StringBuilder(
			SD_ROOT).append("/").append(CLIENT_PATH).append("/").append(
			"img_cache").toString();
	// 语音
	public static final String CLIENT_VOICE_PATH = new StringBuilder(
			SD_ROOT).append("/").append(CLIENT_PATH).append("/").append(
			"voice_cache").toString();
	// 小文本文件
	public static final String CLIENT_TXT_PATH = new StringBuilder(
			SD_ROOT).append("/").append(CLIENT_PATH).append("/").append(
			"info_cache").toString();

	// http 请求的 字段名称相关
	public final static String HTTP_TOKEN_USER = "id";

	// 消息属性：是否为语音通话
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

	// 今日缘命名
	public static final String DAY_DATE = "date";
	/**
	 * These are stored key names, so "puoto_numbers" and "bootle_numbers" must keep those
	 * spellings to match saved data.
	 */
	public static final String DAY_CHAT_IDS = "chat_ids";
	public static final String DAY_INFO_UIDS = "info_ids";
	public static final String DAY_PHOTO_NUMBERS = "puoto_numbers";
	public static final String DAY_INTRO_NUMBERS = "intro_numbers";
	public static final String DAY_BOOTLE_NUMBERS = "bootle_numbers";
	/**
	 * SOME_DAYS names a preferences file apart from DAY_PREFERENCES, so values kept in it are
	 * separate from those in that file.
	 */
	public static final String SOME_DAYS = "some_days_preferences";
	public static final String SOME_DAYS_CUR = "cur_day";
	public static final String SOME_DAYS_ENVELOPE_CUR_COUNT = "envelope_cur_count";
	public static final String SOME_DAYS_ENVELOPE_IDS = "envelope_ids";
	/**
	 * Daily envelope limits; ENVELOPE_MAX_COUNT 15 is five times ENVELOPE_MUST_COUNT 3.
	 */
	public static final int ENVELOPE_MUST_COUNT = 3;
	public static final int ENVELOPE_MAX_COUNT = 15;
	// 默认图片最大值，不得超过1M
	public static final int DEFAULT_IMG_MAX_SIZE = 1 * 1024 * 1024;

	// 默认验证时间
	public static final int VERIFY_TIME = 60;
	// 默认媚点
	public static final int THE_CHARM_INIT_VALUE = 20;
}
