/*
 * Plays user A through the app's chat screen and user B straight through the IM relay's HTTP
 * endpoints with B's session. Each step sends from one side, then checks A's message list and what
 * B fetched. A's incoming messages arrive asynchronously, so the test waits for the list to grow.
 */
package com.dalvovel.chat.activity;

import static com.dalvovel.chat.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.TestSupport;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** J16: two users exchange text messages in the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends TestSupport {

	/**
	 * setup runs create, start and resume, so the screen is live when it is returned.
	 */
	private static ChatActivity open(JSONObject peer) {
		Intent intent = new Intent(AppContext.getInstance(), ChatActivity.class)
				.putExtra("userId", peer.getString("emId"))
				.putExtra("chatUserId", peer.getIntValue("id"))
				.putExtra("chatNikeName", peer.getString("nikename"));
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	/**
	 * Builds each row with getView and a null convertView, so every message counts, not only the
	 * rows on screen.
	 */
	static List<String> texts(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_chatcontent)).getText().toString());
		}
		return texts;
	}

	static void say(ChatActivity chat, String text) {
		type(chat, R.id.et_sendmessage, text);
		chat.findViewById(R.id.btn_send).performClick();
		// Sending is done when the last message in the conversation with the intent's userId
		// reaches SUCCESS.
		waitFor(() -> EMChatManager.getInstance().getConversation(chat.getIntent().getStringExtra("userId"))
				.getLastMessage().status == com.easemob.chat.EMMessage.Status.SUCCESS);
	}

	/** B's phone: sends a text to A through the IM relay, as B's chat screen would. */
	private static void answer(String session, JSONObject from, JSONObject to, String text) throws IOException {
		// The true argument keeps the fields in insertion order.
		JSONObject msg = new JSONObject(true);
		// nanoTime gives each answer its own message id.
		msg.put("msgId", "b" + System.nanoTime());
		msg.put("type", "TXT");
		msg.put("from", from.getString("emId"));
		msg.put("to", to.getString("emId"));
		msg.put("msgTime", System.currentTimeMillis());
		msg.put("body", JSON.parseObject("{\"type\":\"txt\"}").fluentPut("message", text));
		assertTrue(relay("/im/send", "session", session, "to", to.getString("emId"), "msg", msg.toJSONString())
				.getBooleanValue("ok"));
	}

	/** What B's phone has received since it last asked. */
	private static String received(String session) throws IOException {
		List<String> texts = new ArrayList<String>();
		// Each message comes back as a JSON string; only body.message is kept, joined as
		// List.toString gives.
		for (Object m : relay("/im/fetch", "session", session).getJSONArray("messages")) {
			texts.add(JSON.parseObject((String) m).getJSONObject("body").getString("message"));
		}
		return texts.toString();
	}

	// J16: with the chat screen open the whole time, each message sent and each answer shows at once, in order
	@Test
	public void twoUsersExchangeMessages() throws IOException {
		freshServer();
		setLocation(31.23, 121.47);
		JSONObject a = newUser("13800000011", "甲");
		JSONObject b = newUser("13800000012", "乙");
		// B's relay session, used both to send B's answers and to fetch what B received.
		String phoneB = relay("/im/login", "username", b.getString("emId"), "password", b.getString("emPassword"))
				.getString("session");

		login("13800000011");
		ChatActivity chat = open(b);
		// The title shows the peer's nickname.
		assertEquals("乙", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		say(chat, "你好，乙");
		assertEquals("[你好，乙]", texts(chat).toString());
		// A fetch returns only the messages since the last fetch, which is why the later check
		// expects just [在做什么].
		assertEquals("[你好，乙]", received(phoneB));

		answer(phoneB, b, a, "你好，甲");
		waitFor(() -> texts(chat).size() == 2);
		assertEquals("[你好，乙, 你好，甲]", texts(chat).toString());
		// The answer came while the chat screen was open, so no unread message is expected.
		assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());

		say(chat, "在做什么");
		assertEquals("[你好，乙, 你好，甲, 在做什么]", texts(chat).toString());
		assertEquals("[在做什么]", received(phoneB));
		answer(phoneB, b, a, "看书");
		waitFor(() -> texts(chat).size() == 4);
		assertEquals("[你好，乙, 你好，甲, 在做什么, 看书]", texts(chat).toString());
	}
}
