// Stand-in for the Easemob IM SDK's conversation: the messages with one peer, oldest first.
package com.easemob.chat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String username;
	private final boolean group;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String username, boolean group) {
		this.username = username;
		this.group = group;
	}

	/** Appends the message unless one with the same msgId is already here; returns whether it was added. */
	boolean add(EMMessage message) {
		synchronized (this) {
			for (EMMessage m : messages) {
				if (m == message || m.getMsgId().equals(message.getMsgId())) {
					return false;
				}
			}
			messages.add(message);
			message.stored = true;
		}
		EMChatManager.getInstance().save();
		return true;
	}

	/** Appends a message read from the device's store, without saving. */
	synchronized void loaded(EMMessage message) {
		messages.add(message);
		message.stored = true;
	}

	/** The conversation as JSON for the device's store. */
	synchronized JSONObject toJson() throws IOException {
		JSONObject o = new JSONObject(true);
		o.put("username", username);
		o.put("group", group);
		JSONArray list = new JSONArray();
		for (EMMessage m : messages) {
			list.add(m.toJson(false));
		}
		o.put("messages", list);
		return o;
	}

	public void addMessage(EMMessage message) {
		add(message);
	}

	public String getUserName() {
		return username;
	}

	public boolean isGroup() {
		return group;
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** A copy, oldest first: messages may arrive on another thread. */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized int getUnreadMsgCount() {
		int n = 0;
		for (EMMessage m : messages) {
			if (m.unread) {
				n++;
			}
		}
		return n;
	}

	public void resetUnreadMsgCount() {
		synchronized (this) {
			for (EMMessage m : messages) {
				m.unread = false;
			}
		}
		EMChatManager.getInstance().save();
	}
}
