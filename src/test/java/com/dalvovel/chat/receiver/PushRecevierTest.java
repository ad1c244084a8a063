/*
 * Drives the app under Robolectric as a signed-in user and sends it notices the way the push
 * service does, as a broadcast carrying a JSON payload. The single test first sends a comment
 * notice and checks the notification it raises and where a tap leads, then the unread badge, the
 * notice dot, the stored notice id and the notice list. It then checks that a notice with
 * createTime 0 lights only the trends dot, and that a later comment notice's notification opens
 * its own pid.
 */
package com.dalvovel.chat.receiver;

import static com.dalvovel.chat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.TestSupport;
import com.dalvovel.chat.activity.BlumCommentActivity;
import com.dalvovel.chat.activity.ChatAllHistoryFragment;
import com.dalvovel.chat.activity.MainActivity;
import com.dalvovel.chat.db.DbOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J5: the push service's broadcast of a notice. */
@RunWith(RobolectricTestRunner.class)
public class PushRecevierTest extends TestSupport {

	/** Broadcasts a notice as the push service hands its payload to the app. */
	private static void push(String notice) {
		JSONObject payload = new JSONObject();
		// The notice goes in as a string under jsonstr, so the broadcast carries JSON text nested
		// inside JSON, sent as the bytes of the outer object under the payload extra.
		payload.put("jsonstr", notice);
		Intent intent = new Intent("com.igexin.sdk.action.PUSH_APPID")
				.putExtra("action", 10001)
				.putExtra("payload", payload.toJSONString().getBytes());
		AppContext.getInstance().sendBroadcast(intent);
		waitFor(() -> true);
	}

	// J5: a comment notice is stored and listed, raises a notification that opens the photo's comments and
	// lights the badge and the notice dot; a notice with createTime 0 lights the trends tab's dot; the next
	// notice's notification opens that notice's photo
	@Test
	public void pushStoresNotifiesAndLightsDots() {
		freshServer();
		DbOpenHelper.getInstance(AppContext.getInstance()).closeDB(); // the helper outlives an earlier test's app
		setLocation(31.23, 121.47);
		newUser("13800000091", "甲");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000091")).setup().get();
		// Opens the conversation tab, whose fragment the dot and list checks below reach through
		// ChatAllHistoryFragment.instance.
		main.findViewById(R.id.btn_conversation).performClick();
		waitFor(() -> true);

		// A comment notice (type 3) stamped now, from user 2, with pid 5 and cid 1.
		push("{\"id\":7,\"type\":3,\"uid\":2,\"uName\":\"乙\",\"noticeText\":\"好看\",\"createTime\":"
				+ System.currentTimeMillis() + ",\"pid\":5,\"cid\":1,\"imgUrl\":\"chat/user/1/p.jpg\"}");
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notifications = shadowOf(nm).getAllNotifications();
		assertEquals(1, notifications.size());
		Notification n = notifications.get(0);
		assertEquals("你收到新的评论", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("乙：好看", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent target = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(BlumCommentActivity.class.getName(), target.getComponent().getClassName());
		// The notice's pid 5 comes back as the intent's cid extra and its cid 1 as lid.
		assertEquals(5, target.getIntExtra("cid", 0));
		assertEquals(1, target.getIntExtra("lid", 0));

		TextView badge = (TextView) ((View) main.findViewById(R.id.btn_conversation).getParent())
				.findViewById(R.id.unread_msg_number);
		// One stored notice gives a badge of 1.
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		View tab = ChatAllHistoryFragment.instance.getView();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ic_msg_state).getVisibility());
		// The pushed notice's id 7 is what is kept under max_imgid1.
		assertEquals(7, main.getSharedPreferences("client_preferences", 0).getInt("max_imgid1", 0));
		main.findViewById(R.id.rbtn_notify).performClick();
		ListView list = (ListView) tab.findViewById(R.id.list_notify);
		// Wait until the list reports 3 rows and has drawn at least two, since the notice's text
		// is read from the second drawn row.
		waitFor(() -> list.getCount() == 3 && list.getChildCount() > 1);
		assertEquals("好看", ((TextView) list.getChildAt(1).findViewById(R.id.content)).getText().toString());

		assertEquals(View.GONE, main.findViewById(R.id.iv_new_trend).getVisibility());
		push("{\"type\":5,\"createTime\":0,\"uName\":\"乙\"}");
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_new_trend).getVisibility());
		// The createTime 0 notice raised no notification, so the count is still the one from the
		// first notice.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		push("{\"id\":8,\"type\":3,\"uid\":2,\"uName\":\"乙\",\"noticeText\":\"真好看\",\"createTime\":"
				+ System.currentTimeMillis() + ",\"pid\":6,\"cid\":1,\"imgUrl\":\"chat/user/1/q.jpg\"}");
		// Read at index 0, the notification now carries the second notice's text, and its pid 6 is
		// the cid the tap opens.
		n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("乙：真好看", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(6, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("cid", 0));
	}
}
