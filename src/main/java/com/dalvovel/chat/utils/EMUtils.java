/*
 * Injects a bottle message into the local chat history as if the other user had sent it, then
 * opens ChatActivity on that conversation. dealEm builds a text or voice EMMessage, tags it
 * through addExtMessage with both users' ids, nicknames and avatars, marks it received, imports
 * it, and starts the activity with matching extras.
 */
package com.dalvovel.chat.utils;

import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.activity.ChatActivity;

import java.io.File;

public class EMUtils {

	/**
	 * len 0 means content is the text itself; any other len means content is a voice file path and
	 * len its length.
	 */
	public static void dealEm(Context context, String fromEmId, String content, int chatUserId, String chatNikeName, String chatHeader, int friend, int len, int show) {
		EMMessage message;
		if (len == 0) {
			message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			TextMessageBody txtBody = new TextMessageBody(content);
			message.addBody(txtBody);
		} else {
			message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
			//构建语音实体类
			VoiceMessageBody body = new VoiceMessageBody(new File(content), len);
			//设置消息body
			message.addBody(body);
		}
		// The current user's details fill the "to" fields while the chat user's fill the "chat"
		// fields, and the bottle flag is always 1 here.
		AppContext appContext = AppContext.getInstance();
		
		//设置自定义属性
		addExtMessage(message, chatUserId, appContext.getUserId(), chatNikeName,  appContext.getNikename(), chatHeader, appContext.getHeader(), friend, 1, show);
		//设置接收者
		message.setReceipt(appContext.getEmId());
		//设置接收者和发送者环信用户名
		message.setTo(appContext.getEmId());
		// Sender is fromEmId and receiver the current user, with direction RECEIVE, so the message
		// shows as incoming.
		message.setFrom(fromEmId);
		message.direct = EMMessage.Direct.RECEIVE;

		// Imports into the local store only; no network send happens here.
		EMChatManager.getInstance().importMessage(message, true);
		
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("friend", friend);
		intent.putExtra("userId", fromEmId);
		intent.putExtra("chatNikeName", chatNikeName);
		intent.putExtra("chatHeader", chatHeader);
		intent.putExtra("chatUserId", chatUserId);
		intent.putExtra("show", show);
		// Marks the chat as opened from a bottle; the text is passed along only for text messages.
		intent.putExtra("bottle", 1);
		if (len == 0) {
			intent.putExtra("bottleContent", content);
		}
		context.startActivity(intent);
	}
	
	/**
	 * 添加自定义属性
	 * 
	 * @param message 消息实体
	 * @param chatUserId 聊天用户的userId
	 * @param toChatUserId 待发送者的userId
	 * @param chatNikename 聊天用户的昵称
	 * @param toChatNikename 待发送者的昵称
	 * @param chatHeader 聊天用户的头像
	 * @param toChatHeader 待发送者的头像
	 * @param friend 这条聊天是否是聊天圈的评论
	 * @param fromFlage 是否是瓶子聊天
	 * @param show 是否匿名
	 */
	public static void addExtMessage(EMMessage message, int chatUserId, int toChatUserId, String chatNikename, String toChatNikename, String chatHeader, String toChatHeader, int friend, int fromFlage, int show) {
		//自己的UserId
		message.setAttribute("chatUserId", chatUserId);
		//自己的昵称
		message.setAttribute("chatNikeName", chatNikename);
		//自己的头像
		message.setAttribute("chatHeader", chatHeader);
		
		//待发送者的UserId
		message.setAttribute("toChatUserId", toChatUserId);
		// With show 1 the sender's nickname is replaced by the anonymous label; id and avatar are
		// still attached.
		if (show == 1) {//匿名
			message.setAttribute("toChatNikeName", "匿名");
		} else {
			//待发送者的昵称
			message.setAttribute("toChatNikeName", toChatNikename);
		}
		
		//待发送者的头像
		message.setAttribute("toChatHeader", toChatHeader);
		//这条聊天是否是聊天圈的评论
		message.setAttribute("friend", friend);
		//是否是瓶子聊天
		message.setAttribute("bottle", fromFlage);
		//是否匿名
		message.setAttribute("show", show);
	}
}
