// Stand-in for the Easemob IM SDK's chat manager: a per-user store on the device, delivery through the stub server's /im relay.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Messages travel as the JSON of EMMessage.toJson(true), e.g.
 * {"msgId":"..","type":"TXT","chatType":"Chat","from":"a","to":"b","msgTime":1700000000000,
 * "attributes":{"friend":{"type":"int","value":1},"chatNikeName":{"type":"string","value":"x"}},
 * "body":{"type":"txt","message":"hi"}}; a voice body is {"type":"voice","length":3,"fileName":"..","data":"<base64>"}.
 * Each user's conversations are kept in files/em/<user>.json.
 */
public class EMChatManager {

	private static final String SERVER = "http://data.chatapp.example:8082";
	private static final int CONNECTION_CONFLICT = -1014;
	/**
	 * Incoming messages are fetched by polling the relay every POLL_MS milliseconds while logged
	 * in, not pushed over a standing connection as in the Easemob SDK.
	 */
	private static final long POLL_MS = 300;

	private static final EMChatManager instance = new EMChatManager();

	private final Object lock = new Object();
	private Context context;
	private EMChatOptions options = new EMChatOptions();
	private final List<EMConnectionListener> listeners = new ArrayList<EMConnectionListener>();
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private String currentUser;
	private String loadedUser;
	private String session;
	/** Raised on every init, login, logout and conflict: a polling thread of an older value stops. */
	private int generation;

	public static EMChatManager getInstance() {
		return instance;
	}

	void init(Context context) {
		synchronized (lock) {
			generation++;
			this.context = context.getApplicationContext();
			options = new EMChatOptions();
			listeners.clear();
			conversations.clear();
			currentUser = null;
			loadedUser = null;
			session = null;
		}
	}

	String getCurrentUser() {
		synchronized (lock) {
			return currentUser;
		}
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	/**
	 * Listeners are only ever told onDisconnected(CONNECTION_CONFLICT), from conflict();
	 * onConnected is never called and no other loss of connection is reported, unlike the Easemob
	 * SDK, which reports connects and disconnects.
	 */
	public void addConnectionListener(EMConnectionListener listener) {
		synchronized (lock) {
			listeners.add(listener);
		}
	}

	/**
	 * Nothing here ever broadcasts this action, so no incoming voice call is announced, while the
	 * Easemob SDK broadcasts it when a call comes in.
	 */
	public String getIncomingVoiceCallBroadcastAction() {
		return "com.easemob.chat.INCOMING_VOICE_CALL";
	}

	public String getNewMessageBroadcastAction() {
		return "com.easemob.chat.NEW_MESSAGE";
	}

	public void activityResumed() {
	}

	/**
	 * Always answers true and sends the nick nowhere, whereas the Easemob SDK updates it on its
	 * server.
	 */
	public boolean updateCurrentUserNick(String nick) {
		return true;
	}

	public void login(final String username, final String password, final EMCallBack callback) {
		final int startGen;
		synchronized (lock) {
			startGen = generation;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (username == null || password == null) {
					callback.onError(-3, "用户名或密码为空");
					return;
				}
				JSONObject answer;
				try {
					answer = post("/im/login", "username", username, "password", password);
				} catch (IOException e) {
					callback.onError(-1, "无法连接聊天服务器");
					return;
				}
				if (!answer.getBooleanValue("ok")) {
					callback.onError(-2, answer.getString("error"));
					return;
				}
				String newSession = answer.getString("session");
				int gen = -1;
				synchronized (lock) {
					// an init or logout that came in between makes this login void
					if (generation == startGen) {
						gen = ++generation;
						currentUser = username;
						session = newSession;
						if (!username.equals(loadedUser)) {
							load();
						}
					}
				}
				if (gen == -1) {
					callback.onError(-1, "登录已取消");
					return;
				}
				startPolling(newSession, gen);
				callback.onSuccess();
			}
		}, "em-login").start();
	}

	public void logout() {
		final String oldSession;
		synchronized (lock) {
			save();
			oldSession = session;
			generation++;
			session = null;
			currentUser = null;
			loadedUser = null;
			conversations.clear();
		}
		if (oldSession != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						post("/im/logout", "session", oldSession);
					} catch (IOException e) {
					}
				}
			}, "em-logout").start();
		}
	}

	/**
	 * Loads on the calling thread and calls onSuccess before returning, even when load() could
	 * only log a read error, while the Easemob SDK loads in the background; onError is never
	 * called.
	 */
	public void asyncLoadAllConversations(EMCallBack callback) {
		synchronized (lock) {
			if (currentUser != null && !currentUser.equals(loadedUser)) {
				load();
			}
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** Gets or creates the conversation with this peer; a null id gives an empty conversation that is not kept. */
	public EMConversation getConversation(String username) {
		if (username == null) {
			return new EMConversation(null, false);
		}
		synchronized (lock) {
			EMConversation c = conversations.get(username);
			if (c == null) {
				c = new EMConversation(username, false);
				conversations.put(username, c);
			}
			return c;
		}
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		synchronized (lock) {
			return new Hashtable<String, EMConversation>(conversations);
		}
	}

	public boolean deleteConversation(String username, boolean isGroup) {
		boolean removed;
		synchronized (lock) {
			removed = conversations.remove(username) != null;
		}
		save();
		return removed;
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation c : getAllConversations().values()) {
			for (EMMessage m : c.getAllMessages()) {
				if (m.getMsgId().equals(msgId)) {
					return m;
				}
			}
		}
		return null;
	}

	public int getUnreadMsgsCount() {
		int n = 0;
		for (EMConversation c : getAllConversations().values()) {
			n += c.getUnreadMsgCount();
		}
		return n;
	}

	/** Stores the message as given: a received one under its sender, a sent one under its recipient. */
	public void importMessage(EMMessage message, boolean unread) {
		if (message.direct == EMMessage.Direct.RECEIVE) {
			message.status = EMMessage.Status.SUCCESS;
			message.unread = true;
			getConversation(message.getFrom()).add(message);
		} else {
			getConversation(message.getTo()).add(message);
		}
	}

	public void sendMessage(EMMessage message) throws EaseMobException {
		String s;
		synchronized (lock) {
			s = session;
			if (message.getFrom() == null) {
				message.setFrom(currentUser);
			}
		}
		getConversation(message.getTo()).add(message);
		message.status = EMMessage.Status.INPROGRESS;
		String error = null;
		if (s == null) {
			error = "未登录聊天服务器";
		} else {
			try {
				JSONObject answer = post("/im/send", "session", s, "to", message.getTo(), "msg",
						message.toJson(true).toJSONString());
				if (answer.getBooleanValue("conflict")) {
					conflict(s);
					error = "账号在其他设备登录";
				} else if (!answer.getBooleanValue("ok")) {
					error = "发送失败: " + answer.getString("error");
				}
			} catch (IOException e) {
				error = "发送失败: " + e.getMessage();
			}
		}
		message.status = error == null ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
		save();
		if (error != null) {
			throw new EaseMobException(error);
		}
	}

	private void startPolling(final String pollSession, final int gen) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (isCurrent(pollSession, gen)) {
					try {
						JSONObject answer = post("/im/fetch", "session", pollSession);
						if (answer.getBooleanValue("conflict")) {
							conflict(pollSession);
							return;
						}
						JSONArray list = answer.getJSONArray("messages");
						if (list != null) {
							for (int i = 0; i < list.size(); i++) {
								receive(pollSession, gen, list.getString(i));
							}
						}
					} catch (Exception e) {
						// server away or a bad answer: try again on the next round
					}
					try {
						Thread.sleep(POLL_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "em-poll");
		t.setDaemon(true);
		t.start();
	}

	private boolean isCurrent(String pollSession, int gen) {
		synchronized (lock) {
			return gen == generation && pollSession.equals(session);
		}
	}

	private void receive(String pollSession, int gen, String json) throws IOException {
		File voiceDir;
		synchronized (lock) {
			if (!isCurrent(pollSession, gen) || context == null) {
				return;
			}
			voiceDir = new File(context.getFilesDir(), "em/voice");
		}
		final EMMessage message = EMMessage.fromJson(JSON.parseObject(json), true, voiceDir);
		if (!getConversation(message.getFrom()).add(message)) {
			return;
		}
		final Context ctx = context;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(getNewMessageBroadcastAction());
				intent.putExtra("msgid", message.getMsgId());
				intent.putExtra("from", message.getFrom());
				ctx.sendBroadcast(intent);
			}
		});
	}

	/** The session was taken over by a newer login of the same user: stop and tell the listeners. */
	private void conflict(String staleSession) {
		final List<EMConnectionListener> toTell;
		synchronized (lock) {
			if (!staleSession.equals(session)) {
				return;
			}
			session = null;
			generation++;
			toTell = new ArrayList<EMConnectionListener>(listeners);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (EMConnectionListener l : toTell) {
					l.onDisconnected(CONNECTION_CONFLICT);
				}
			}
		});
	}

	private File storeFile(String user) {
		return new File(new File(context.getFilesDir(), "em"), user.replaceAll("[^A-Za-z0-9._-]", "_") + ".json");
	}

	/** Replaces the in-memory store with the current user's saved one; called holding the lock. */
	private void load() {
		conversations.clear();
		loadedUser = currentUser;
		if (context == null) {
			return;
		}
		File file = storeFile(currentUser);
		if (!file.exists()) {
			return;
		}
		try {
			JSONArray list = JSON.parseObject(new String(readAll(file), "UTF-8")).getJSONArray("conversations");
			for (int i = 0; i < list.size(); i++) {
				JSONObject co = list.getJSONObject(i);
				EMConversation c = new EMConversation(co.getString("username"), co.getBooleanValue("group"));
				JSONArray messages = co.getJSONArray("messages");
				for (int j = 0; j < messages.size(); j++) {
					c.loaded(EMMessage.fromJson(messages.getJSONObject(j), false, null));
				}
				conversations.put(c.getUserName(), c);
			}
		} catch (Exception e) {
			android.util.Log.e("EMChatManager", "cannot read " + file, e);
		}
	}

	/** Writes the current user's conversations to the device. */
	void save() {
		synchronized (lock) {
			if (context == null || currentUser == null || !currentUser.equals(loadedUser)) {
				return;
			}
			File file = storeFile(currentUser);
			try {
				JSONArray list = new JSONArray();
				for (EMConversation c : conversations.values()) {
					list.add(c.toJson());
				}
				JSONObject o = new JSONObject(true);
				o.put("user", currentUser);
				o.put("conversations", list);
				file.getParentFile().mkdirs();
				File tmp = new File(file.getPath() + ".tmp");
				OutputStream out = new FileOutputStream(tmp);
				try {
					out.write(o.toJSONString().getBytes("UTF-8"));
				} finally {
					out.close();
				}
				if (!tmp.renameTo(file)) {
					throw new IOException("cannot rename " + tmp);
				}
			} catch (IOException e) {
				android.util.Log.e("EMChatManager", "cannot write " + file, e);
			}
		}
	}

	private static JSONObject post(String path, String... params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + path).openConnection();
		try {
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(form.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			JSONObject answer;
			try {
				answer = JSON.parseObject(new String(readAll(in), "UTF-8"));
			} catch (RuntimeException e) {
				throw new IOException("bad answer from " + path, e);
			}
			if (answer == null) {
				throw new IOException("empty answer from " + path);
			}
			return answer;
		} finally {
			conn.disconnect();
		}
	}

	static byte[] readAll(File file) throws IOException {
		return readAll(new FileInputStream(file));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
