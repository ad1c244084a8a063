package com.dalvovel.chat.activity;

import static com.dalvovel.chat.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.TestSupport;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J16: two users exchange text messages in the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends TestSupport {

	private static ChatActivity open(JSONObject peer) {
		Intent intent = new Intent(AppContext.getInstance(), ChatActivity.class)
				.putExtra("userId", peer.getString("emId"))
				.putExtra("chatUserId", peer.getIntValue("id"))
				.putExtra("chatNikeName", peer.getString("nikename"));
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	private static List<String> texts(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_chatcontent)).getText().toString());
		}
		return texts;
	}

	private static void say(ChatActivity chat, String text) {
		type(chat, R.id.et_sendmessage, text);
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> EMChatManager.getInstance().getConversation(chat.getIntent().getStringExtra("userId"))
				.getLastMessage().status == com.easemob.chat.EMMessage.Status.SUCCESS);
	}

	@Test
	public void twoUsersExchangeMessages() {
		freshServer();
		setLocation(31.23, 121.47);
		JSONObject a = newUser("13800000011", "甲");
		JSONObject b = newUser("13800000012", "乙");

		login("13800000011");
		ChatActivity chat = open(b);
		assertEquals("乙", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		say(chat, "你好，乙");
		AppContext.getInstance().logout();

		login("13800000012");
		waitFor(() -> EMChatManager.getInstance().getUnreadMsgsCount() == 1);
		ChatActivity reply = open(a);
		assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());
		assertEquals("[你好，乙]", texts(reply).toString());
		say(reply, "你好，甲");
		AppContext.getInstance().logout();

		login("13800000011");
		waitFor(() -> EMChatManager.getInstance().getUnreadMsgsCount() == 1);
		assertEquals("[你好，乙, 你好，甲]", texts(open(b)).toString());
	}
}
