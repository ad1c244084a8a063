// Stand-in for the Easemob IM SDK's message: typed attributes, a body, and its JSON form (see EMChatManager).
package com.easemob.chat;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	/** A String attribute set to null: present, so getStringAttribute answers null instead of throwing. */
	private static final Object NULL_STRING = new Object();

	public Direct direct;
	public Status status;

	private Type type;
	private ChatType chatType = ChatType.Chat;
	private String msgId;
	private String from;
	private String to;
	private long msgTime;
	private MessageBody body;
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
	boolean unread;
	/** Set once the message is held by a stored conversation, so attribute changes are saved. */
	boolean stored;

	private EMMessage() {
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage();
		m.type = type;
		m.direct = Direct.SEND;
		m.status = Status.CREATE;
		m.msgId = UUID.randomUUID().toString();
		m.from = EMChatManager.getInstance().getCurrentUser();
		m.msgTime = System.currentTimeMillis();
		return m;
	}

	public void setAttribute(String key, int value) {
		putAttribute(key, Integer.valueOf(value));
	}

	public void setAttribute(String key, String value) {
		putAttribute(key, value == null ? NULL_STRING : value);
	}

	private void putAttribute(String key, Object value) {
		synchronized (this) {
			attributes.put(key, value);
		}
		if (stored) {
			EMChatManager.getInstance().save();
		}
	}

	public synchronized String getStringAttribute(String key) throws EaseMobException {
		Object v = attributes.get(key);
		if (v == NULL_STRING) {
			return null;
		}
		if (!(v instanceof String)) {
			throw new EaseMobException("no String attribute " + key);
		}
		return (String) v;
	}

	public synchronized int getIntAttribute(String key) throws EaseMobException {
		Object v = attributes.get(key);
		if (!(v instanceof Integer)) {
			throw new EaseMobException("no int attribute " + key);
		}
		return (Integer) v;
	}

	public synchronized int getIntAttribute(String key, int defaultValue) {
		Object v = attributes.get(key);
		return v instanceof Integer ? (Integer) v : defaultValue;
	}

	/**
	 * Only int and String attributes can be set here or read back from JSON, so this always
	 * returns defaultValue, whereas the Easemob SDK also keeps boolean attributes.
	 */
	public synchronized boolean getBooleanAttribute(String key, boolean defaultValue) {
		Object v = attributes.get(key);
		return v instanceof Boolean ? (Boolean) v : defaultValue;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	/**
	 * The message as JSON. On the wire a voice body carries its file's bytes (base64, "data") and
	 * its file name; on the device it carries "localUrl", and direct/status/unread are added.
	 */
	synchronized JSONObject toJson(boolean wire) throws IOException {
		JSONObject o = new JSONObject(true);
		o.put("msgId", msgId);
		o.put("type", type.name());
		o.put("chatType", chatType.name());
		o.put("from", from);
		o.put("to", to);
		o.put("msgTime", msgTime);
		JSONObject attrs = new JSONObject(true);
		for (Map.Entry<String, Object> e : attributes.entrySet()) {
			JSONObject a = new JSONObject(true);
			Object v = e.getValue();
			if (v instanceof Integer) {
				a.put("type", "int");
				a.put("value", v);
			} else {
				a.put("type", "string");
				a.put("value", v == NULL_STRING ? null : v);
			}
			attrs.put(e.getKey(), a);
		}
		o.put("attributes", attrs);
		// Only text and voice bodies are written, so an image, location or file message is sent
		// and stored with no body and reads back with getBody() null, while the Easemob SDK
		// carries those bodies.
		if (body instanceof TextMessageBody) {
			JSONObject b = new JSONObject(true);
			b.put("type", "txt");
			b.put("message", ((TextMessageBody) body).getMessage());
			o.put("body", b);
		} else if (body instanceof VoiceMessageBody) {
			VoiceMessageBody vb = (VoiceMessageBody) body;
			JSONObject b = new JSONObject(true);
			b.put("type", "voice");
			b.put("length", vb.getLength());
			File file = new File(vb.getLocalUrl());
			if (wire) {
				b.put("fileName", file.getName());
				b.put("data", Base64.encodeToString(EMChatManager.readAll(file), Base64.NO_WRAP));
			} else {
				b.put("localUrl", vb.getLocalUrl());
			}
			o.put("body", b);
		}
		if (!wire) {
			o.put("direct", direct.name());
			o.put("status", status.name());
			o.put("unread", unread);
		}
		return o;
	}

	/** Reads a message written by toJson; a wire voice body's bytes are written to a file in voiceDir. */
	static EMMessage fromJson(JSONObject o, boolean wire, File voiceDir) throws IOException {
		EMMessage m = new EMMessage();
		m.msgId = o.getString("msgId");
		m.type = Type.valueOf(o.getString("type"));
		if (o.containsKey("chatType")) {
			m.chatType = ChatType.valueOf(o.getString("chatType"));
		}
		m.from = o.getString("from");
		m.to = o.getString("to");
		m.msgTime = o.getLongValue("msgTime");
		JSONObject attrs = o.getJSONObject("attributes");
		if (attrs != null) {
			for (String key : attrs.keySet()) {
				JSONObject a = attrs.getJSONObject(key);
				String t = a.getString("type");
				if ("int".equals(t)) {
					m.attributes.put(key, a.getIntValue("value"));
				} else {
					String v = a.getString("value");
					m.attributes.put(key, v == null ? NULL_STRING : v);
				}
			}
		}
		JSONObject b = o.getJSONObject("body");
		if (b != null && "txt".equals(b.getString("type"))) {
			m.body = new TextMessageBody(b.getString("message"));
		} else if (b != null && "voice".equals(b.getString("type"))) {
			File file;
			if (wire) {
				voiceDir.mkdirs();
				file = new File(voiceDir, m.msgId.replaceAll("[^A-Za-z0-9_-]", "_") + "_"
						+ String.valueOf(b.getString("fileName")).replaceAll("[^A-Za-z0-9._-]", "_"));
				OutputStream out = new FileOutputStream(file);
				try {
					out.write(Base64.decode(b.getString("data"), Base64.NO_WRAP));
				} finally {
					out.close();
				}
			} else {
				file = new File(b.getString("localUrl"));
			}
			m.body = new VoiceMessageBody(file, b.getIntValue("length"));
		}
		if (wire) {
			m.direct = Direct.RECEIVE;
			m.status = Status.SUCCESS;
			m.unread = true;
		} else {
			m.direct = Direct.valueOf(o.getString("direct"));
			m.status = Status.valueOf(o.getString("status"));
			m.unread = o.getBooleanValue("unread");
		}
		return m;
	}
}
