package com.dalvovel.chat.activity;

import static com.dalvovel.chat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.TestSupport;
import com.dalvovel.chat.bean.Trend;
import com.dalvovel.chat.db.DbOpenHelper;
import com.dalvovel.chat.db.NotifyDao;
import com.dalvovel.chat.widget.SlideView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The 会话 tab: conversations (J17) and notices (J18). */
@RunWith(RobolectricTestRunner.class)
public class ChatAllHistoryFragmentTest extends TestSupport {

	private JSONObject a;
	private JSONObject b;

	@Before
	public void setUp() {
		freshServer();
		DbOpenHelper.getInstance(AppContext.getInstance()).closeDB(); // the helper outlives an earlier test's app
		setLocation(31.23, 121.47);
		// These phone numbers differ from those in other test classes.
		a = newUser("13800000081", "甲");
		b = newUser("13800000082", "乙");
	}

	/** Sends a text from the logged-in user to the peer through the chat screen. */
	private static void say(JSONObject to, String text, String extra) {
		Intent intent = new Intent(AppContext.getInstance(), ChatActivity.class)
				.putExtra("userId", to.getString("emId"))
				.putExtra("chatUserId", to.getIntValue("id"))
				.putExtra("chatNikeName", to.getString("nikename"));
		// The extra is put as int 1; "bottle" later reappears on the intent that opens the
		// conversation.
		if (extra != null) {
			intent.putExtra(extra, 1);
		}
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		type(chat, R.id.et_sendmessage, text);
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> EMChatManager.getInstance().getConversation(to.getString("emId"))
				.getLastMessage().status == EMMessage.Status.SUCCESS);
	}

	private static ActivityController<MainActivity> openTab(String phone) {
		// The intent returned by login() builds the main screen, which is then switched to the 会话
		// tab.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, login(phone)).setup();
		c.get().findViewById(R.id.btn_conversation).performClick();
		waitFor(() -> true);
		// Drains every screen started so far, so later reads of the next started activity, and the
		// assertNull in newMessageSelfChatAndSearch, see only what the test itself causes.
		while (shadowOf(c.get()).getNextStartedActivity() != null) {
			// a first-use guide over the tabs
		}
		return c;
	}

	/** The unread badge on the 会话 tab button. */
	private static TextView badge(MainActivity main) {
		// The lookup starts from the tab button's parent because list rows also use
		// unread_msg_number; a search of the whole screen could find a row's count instead.
		return (TextView) ((View) main.findViewById(R.id.btn_conversation).getParent()).findViewById(R.id.unread_msg_number);
	}

	private static int rows(ListView list) {
		// Example: a count of 3 with one header and no footer gives 2 rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row view of adapter row i (the list's header is child 0). */
	private static View row(ListView list, int i) {
		// With one header, row 0 and first visible position 0, this is child 1. A row that is off
		// screen gives null.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Swipes a row to the left, then taps its delete button and confirms. */
	private static void swipeDelete(ListView list, int i) {
		View r = row(list, i);
		swipeLeft(list, r);
		assertTrue(((SlideView) r).isOpen());
		r.findViewById(R.id.holder).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_ok).performClick();
		waitFor(() -> true);
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(ListView list) {
		touch(list, MotionEvent.ACTION_DOWN, 100, 10);
		touch(list, MotionEvent.ACTION_MOVE, 100, 60);
		touch(list, MotionEvent.ACTION_MOVE, 100, 200);
		touch(list, MotionEvent.ACTION_MOVE, 100, 300);
		touch(list, MotionEvent.ACTION_UP, 100, 300);
	}

	// J17: B's letter reply shows in A's conversations with its unread count, the envelope mark and the
	// tab badge; opening it clears the count; a swipe deletes the conversation, and it stays gone when a
	// search is cleared
	@Test
	public void conversationsShowOpenAndDelete() {
		login("13800000082");
		// B sends a message with the "bottle" extra, then logs out so A can log in on the same
		// device.
		say(a, "你好，甲", "bottle");
		AppContext.getInstance().logout();

		ActivityController<MainActivity> c = openTab("13800000081");
		MainActivity main = c.get();
		ListView list = (ListView) main.findViewById(R.id.list);
		// The wait covers both the adapter row and its view, which exists only after a layout
		// pass.
		waitFor(() -> rows(list) == 1 && row(list, 0) != null);
		View r = row(list, 0);
		assertEquals("乙", text(r, R.id.name));
		assertEquals("你好，甲", text(r, R.id.message));
		assertEquals("1", text(r, R.id.unread_msg_number));
		assertEquals(View.VISIBLE, r.findViewById(R.id.envelope).getVisibility());
		TextView badge = badge(main);
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		// Position 1 is row 0, because the header takes position 0.
		list.performItemClick(r, 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(b.getString("emId"), open.getStringExtra("userId"));
		assertEquals(b.getIntValue("id"), open.getIntExtra("chatUserId", 0));
		assertEquals(1, open.getIntExtra("bottle", 0));
		// The main screen is paused while the chat screen reads the conversation and then resumed,
		// so the tab reloads its counts.
		c.pause();
		Robolectric.buildActivity(ChatActivity.class, open).setup();
		c.resume();
		waitFor(() -> true);
		// The count is hidden as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.unread_msg_number).getVisibility());
		assertEquals(View.INVISIBLE, badge.getVisibility());

		swipeDelete(list, 0);
		assertEquals(0, rows(list));
		assertTrue(EMChatManager.getInstance().getAllConversations().isEmpty());
		assertEquals("消息删除成功！", lastToast());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rlyt_empty_message).getVisibility());
		type(main, R.id.query, b.getString("emId"));
		type(main, R.id.query, "");
		// A wait on zero rows would pass at once. The fixed half second gives the search time to
		// bring back the deleted conversation, if it would.
		long filtered = System.currentTimeMillis() + 500; // the search runs on its own thread
		waitFor(() -> System.currentTimeMillis() > filtered);
		assertEquals(0, rows(list));
	}

	// J17: an anonymous message arriving while the tab is open shows at once, unnamed; a conversation with
	// oneself does not open; the search keeps only the matching conversations, a changed search looks
	// through them all again, and a cleared one shows every conversation that came while the tab was open
	@Test
	public void newMessageSelfChatAndSearch() throws Exception {
		ActivityController<MainActivity> c = openTab("13800000081");
		MainActivity main = c.get();
		ListView list = (ListView) main.findViewById(R.id.list);
		String session = relay("/im/login", "username", b.getString("emId"), "password", b.getString("emPassword"))
				.getString("session");
		// The format arguments follow the order in MSG: from, to, time, sender's id, recipient's
		// id.
		relay("/im/send", "session", session, "to", a.getString("emId"), "msg", String.format(MSG,
				b.getString("emId"), a.getString("emId"), System.currentTimeMillis(), b.getIntValue("id"), a.getIntValue("id")));
		waitFor(() -> rows(list) == 1 && row(list, 0) != null);
		// Although the message carries a nickname attribute, the row must show the anonymous
		// label.
		assertEquals("匿名", text(row(list, 0), R.id.name));

		c.pause();
		// While logged in as A, this opens a conversation with A itself; the pause and resume make
		// the tab reload.
		say(a, "自己", null);
		c.resume();
		waitFor(() -> rows(list) == 2);
		// The newest conversation, the one with oneself, is row 0.
		list.performItemClick(row(list, 0), 1, 0);
		assertEquals("不能和自己聊天", lastToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Searching for B's id leaves one row. Searching for A's id must find A's conversation
		// among all of them, not among B's result.
		type(main, R.id.query, b.getString("emId"));
		waitFor(() -> rows(list) == 1);
		type(main, R.id.query, a.getString("emId"));
		waitFor(() -> rows(list) == 1 && row(list, 0) != null && "甲".equals(text(row(list, 0), R.id.name)));
		type(main, R.id.query, "zz");
		waitFor(() -> rows(list) == 0);
		type(main, R.id.query, "");
		// Clearing the search must also bring back the relayed conversation that arrived while the
		// tab was open.
		waitFor(() -> rows(list) == 2);
	}

	// J18: B's comment on A's trend and like of A's photo show in A's notices after a pull; a tap opens the
	// right comments screen and reads the notice; a swiped-away notice is gone from the server too
	@Test
	public void noticesShowOpenAndDelete() throws Exception {
		String owner = a.getString("id");
		// The photo and the trend are made for A directly on the server; B then comments on the
		// trend and likes the photo.
		int photo = relay("/chat/img/addimg", "userid", owner, "imgurl", "chat/user/1/p.jpg").getJSONObject("data")
				.getIntValue("id");
		int trend = relay("/chat/wayward/add", "userId", owner, "imgUrl", "chat/user/1/t.jpg", "imgDesc", "今天天气好",
				"uHeader", "null", "emId", a.getString("emId"), "nikeName", "甲").getIntValue("data");
		relay("/chat/wayward/comment/add", "lid", owner, "uid", b.getString("id"), "replyUid", "null",
				"rxId", String.valueOf(trend), "commentText", "好看");
		relay("/chat/picture/like/add", "uid", b.getString("id"), "lid", owner, "cid", String.valueOf(photo), "opt", "1");

		ActivityController<MainActivity> c = openTab("13800000081");
		MainActivity main = c.get();
		main.findViewById(R.id.rbtn_notify).performClick();
		ListView list = (ListView) main.findViewById(R.id.list_notify);
		// A looper pass before the pull, so the notice list is shown and laid out.
		waitFor(() -> true);
		pull(list);
		waitFor(() -> rows(list) == 2 && row(list, 1) != null);
		// The order of the two notices is not fixed, so the like row is found by its content and
		// the comment is the other one.
		int likeRow = text(row(list, 0), R.id.content).equals("对你心动") ? 0 : 1;
		View like = row(list, likeRow);
		View comment = row(list, 1 - likeRow);
		assertEquals("乙", text(like, R.id.name));
		assertEquals("对你心动", text(like, R.id.content));
		assertEquals(View.VISIBLE, like.findViewById(R.id.ic_type).getVisibility());
		assertEquals("[评论了你]", text(comment, R.id.tv_type));
		assertEquals("好看", text(comment, R.id.content));
		assertEquals(View.VISIBLE, comment.findViewById(R.id.ic_msg_state).getVisibility());

		// The list position is the row index plus one for the header, so the comment is at 2 -
		// likeRow.
		list.performItemClick(comment, 2 - likeRow, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(WaywardCommentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(trend, ((Trend) open.getSerializableExtra("trend")).getId());
		// Opening the comment must clear its unread mark.
		waitFor(() -> row(list, 1 - likeRow).findViewById(R.id.ic_msg_state).getVisibility() == View.GONE);
		list.performItemClick(row(list, likeRow), 1 + likeRow, 0);
		open = shadowOf(main).getNextStartedActivity();
		assertEquals(BlumCommentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(photo, open.getIntExtra("cid", 0));
		assertEquals(a.getIntValue("id"), open.getIntExtra("lid", 0));

		// Deleting the comment notice leaves only the like, which then becomes row 0.
		swipeDelete(list, 1 - likeRow);
		assertEquals(1, rows(list));
		assertEquals("对你心动", text(row(list, 0), R.id.content));
		assertEquals(0, relay("/chat/wayward/notice/page", "userId", owner, "markId", "0", "opt", "2")
				.getJSONArray("data").size());
		// The pause and resume, then a fresh pull, check that a reload does not bring the deleted
		// notice back.
		c.pause();
		c.resume();
		pull(list);
		// The wait ends when the pull header shows its pre-pull text again.
		waitFor(() -> "下拉刷新".equals(text(list, R.id.pull_refresh_text)));
		assertEquals(1, rows(list));
		assertEquals("0", new NotifyDao(main).getNoticeList().get(0).isRead);
	}

	/** An anonymous text message as another client puts it on the relay: from, to, time, sender's and recipient's user ids. */
	private static final String MSG = "{\"msgId\":\"r1\",\"type\":\"TXT\",\"from\":\"%s\",\"to\":\"%s\",\"msgTime\":%d,"
			+ "\"attributes\":{\"show\":{\"type\":\"int\",\"value\":1},\"chatNikeName\":{\"type\":\"string\",\"value\":\"乙\"},"
			+ "\"chatUserId\":{\"type\":\"int\",\"value\":%d},\"toChatUserId\":{\"type\":\"int\",\"value\":%d}},"
			+ "\"body\":{\"type\":\"txt\",\"message\":\"在吗\"}}";
}
