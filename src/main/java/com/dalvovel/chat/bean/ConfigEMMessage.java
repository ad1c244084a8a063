/*
 * Shared keys and values for chat message extras: two flag keys with their allowed int values, the
 * extra field names that carry both users' ids, nicknames, avatars and envelope content, plus
 * notification texts and defaults.
 */
package com.dalvovel.chat.bean;

public class ConfigEMMessage
{
    /**
     * Key whose value is EM_FROM_OTHER or EM_FROM_ENVELOPE.
     */
    public static final String EM_FROM_FLAGE = "bottle";

    public static final int EM_FROM_OTHER = 0;

    public static final int EM_FROM_ENVELOPE = 1;

    /**
     * 信封来信认证部分
     */
    public static final String EM_SHOW_FLAGE = "show";

    /**
     * Envelope.buildByUserLetter writes 1 (EM_SHOW_UNSHOW) for an anonymous letter and 0
     * (EM_SHOW_SHOW) otherwise, and getLetter reads 1 back as anonymous.
     */
    public static final int EM_SHOW_SHOW = 0;

    public static final int EM_SHOW_UNSHOW = 1;

    public static final int EM_SHOW_ME_UNSHOW = 2;

    /**
     * 信封来信通知部分
     */
    public static final String ENVELOPE_NOTIFICATION_TITLE = "偶然信封";

    public static final String ENVELOPE_NEWMESSAGENOTIFI = "你有一条来信回复";

    /**
     * 消息系统中的Extra字段(Envelope)
     */
    public static final String EM_FRIEND = "friend";

    public static final String EM_CHAT_USER_ID = "chatUserId";

    public static final String EM_TO_CHAT_USER_ID = "toChatUserId";

    public static final String EM_CHAT_NIKE_NAME = "chatNikeName";

    public static final String EM_TO_CHAT_NIKE_NAME = "toChatNikeName";

    public static final String EM_CHAT_HEADER = "chatHeader";

    public static final String EM_TO_CHAT_HEADER = "toChatHeader";

    public static final String EM_ENVELOPE_CONTENT = "bottleContent";

    public static final String EM_NIKE_NAME = "匿名";

    // 默认头像的资源ID
    public static final String EM_NIKE_HEADER = "2130838132";

    public static final int EM_TYPE_ENVELOPE = 10086;
}
