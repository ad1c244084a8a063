/*
 * Holds one letter as exchanged in chat: the peer user, content, length, show flag and type. It
 * converts to and from Letter, and parses from JSON through JsonUtils.
 */
package com.dalvovel.chat.bean;

import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.domain.Letter;
import com.dalvovel.chat.utils.JsonUtils;

import java.io.Serializable;

/**
 * 信封。
 * <p/>
 * 参考自ConfigEMMessage里面的定义来设置显示类型
 */
public class Envelope implements Serializable
{
	/**
	 * 信件ID
	 */
	public int id;
	public User chatUser;
	public String content;
	public int length;
	public int show;
	public int type;
	public long time;
	public int userId;

	public Envelope()
	{
	}

	/**
	 * Copies the letter's fields; with current true the envelope is marked as the local user's
	 * with id -2, otherwise id stays at its default 0.
	 */
	public static Envelope buildByUserLetter(User user, Letter letter,
			boolean current)
	{
		Envelope envelope = new Envelope();
		envelope.chatUser = user;
		envelope.content = letter.content;
		envelope.length = letter.length;
		envelope.show = letter.isAnonymousSend ? 1 : 0;
		envelope.type = letter.currentContentType;
		if (current)
		{
			//默认ID为-2
			envelope.id = -2;
			// Writes the app's own header and nickname into the passed User object itself, so the
			// caller's user changes too.
			envelope.chatUser.setHeader(AppContext.getInstance().getHeader());
			envelope.chatUser.setNikename(AppContext.getInstance()
					.getNikename());
		}
		return envelope;
	}

	/**
	 * Reverses the mapping of buildByUserLetter, e.g. show 1 gives isAnonymousSend true; id,
	 * chatUser, time and userId are not carried over.
	 */
	public Letter getLetter()
	{
		Letter letter = new Letter();
		letter.content = content;
		letter.length = length;
		letter.isAnonymousSend = show == 1 ? true : false;
		letter.currentContentType = type;
		return letter;
	}

	public static Envelope buildByJsonString(String jsonString)
	{
		return JsonUtils.parseEnvelope(jsonString);
	}
}
