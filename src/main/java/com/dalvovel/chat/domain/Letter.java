/*
 * Holds one letter's content, its type (voice by default, or word), its length and an
 * anonymous-send flag.
 */
package com.dalvovel.chat.domain;

public class Letter {
	public static final int MAX_LETTER_COUNT = 1000;
	public static final int CONTENT_TYPE_WORD = 0;
	public static final int CONTENT_TYPE_VOICE = 1;
	
	public static int currentNum = 1;
	public String content;
	public int currentContentType = Letter.CONTENT_TYPE_VOICE;
	public int length;
	public boolean isAnonymousSend;
}
