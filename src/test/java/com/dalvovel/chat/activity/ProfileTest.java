/*
 * Robolectric tests of the profile screen and the Me tab, run against a stub server. Each test
 * gets a fresh server, a fixed location, mounted external storage and two new users. It sets up
 * server state directly with relay calls, then drives the activities by clicking views and feeding
 * results back through Robolectric's shadows. Asynchronous results are awaited with waitFor, and
 * homeInfo reads the server's view of a user to check what was saved.
 */
package com.dalvovel.chat.activity;

import static com.dalvovel.chat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.TestSupport;
import com.dalvovel.chat.bean.ImgItem;
import com.dalvovel.chat.bean.People;
import com.dalvovel.chat.db.BlackInfoDao;
import com.dalvovel.chat.db.MyInfoDao;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.TextMessageBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.Period;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import stubserver.StubServer;

/** Profiles and the Me tab (J22-J32, J36). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends TestSupport {

	/**
	 * JSON for the two users created in setUp. Their "id", "emId", "chatCode" and "header" fields
	 * are read throughout the tests.
	 */
	private JSONObject me, other;

	@Before
	public void setUp() {
		freshServer();
		// In otherProfileShowsServerData the other user reports 31.24 against this 31.23. That is
		// 0.01° of latitude, about 1.11 km, which is the distance the profile must show.
		setLocation(31.23, 121.47);
		// picture() writes its JPEG under external storage, and the app reads it from there, so
		// the storage must look mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		me = newUser("13800000061", "甲");
		other = newUser("13800000062", "乙");
	}

	/** The app's database helper outlives a test: logging out empties its tables (black list, friends). */
	@After
	public void tearDown() {
		AppContext.getInstance().logout();
	}

	// J22, J24: a followed user is listed under follows, and under friends once both follow; the follow sends the IM note
	@Test
	public void meTabListsFollowsAndFriends() throws Exception {
		relay("/chat/attention/adddel", "userid", other.getString("id"), "opt", "1", "buserid", me.getString("id"));
		JSONObject third = newUser("13800000063", "丙");
		Intent toMain = login("13800000061");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		boolean guide = false; // J36: the tab's first-use guide shows when the tab first opens, not at the start
		// Drains every activity started by setup. None of them may be the Me tab's guide, which is
		// the one with index 1.
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null;) {
			guide |= i.getIntExtra("index", -1) == 1;
		}
		assertFalse(guide);
		main.findViewById(R.id.btn_my).performClick();
		waitFor(() -> true);
		// After the tab opens, the guide must appear with index 1 and the shared-preference key
		// is_first_in_2.
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null;) {
			guide |= i.getIntExtra("index", -1) == 1 && "is_first_in_2".equals(i.getStringExtra("sp_key"));
		}
		assertTrue(guide);
		waitFor(() -> "粉丝(1)".equals(text(main, R.id.rbtn_fans))); // the tab loads its lists when first opened

		// Following the third user hides the follow button, shows the "more" button and sends him
		// an IM text note.
		DetailInfoActicity followed = profile(third);
		followed.findViewById(R.id.btn0).performClick();
		waitFor(() -> followed.findViewById(R.id.more).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, followed.findViewById(R.id.btn0).getVisibility());
		TextMessageBody note = (TextMessageBody) EMChatManager.getInstance().getConversation(third.getString("emId"))
				.getLastMessage().getBody();
		assertTrue(note.getMessage().startsWith("我已经关注了你"));

		// The fan list's first row is the other user, and clicking it starts his profile.
		main.findViewById(R.id.rbtn_fans).performClick();
		ListView list = list(main);
		assertEquals("乙", ((People) list.getAdapter().getItem(0)).getNikename());
		list.performItemClick(null, 0, 0);
		Intent toProfile = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailInfoActicity.class.getName(), toProfile.getComponent().getClassName());
		DetailInfoActicity fan = Robolectric.buildActivity(DetailInfoActicity.class, toProfile).setup().get();
		waitFor(() -> fan.findViewById(R.id.btn0).getVisibility() == View.VISIBLE);
		assertEquals(other.getString("chatCode"), text(fan, R.id.tv_touch_id));
		// Following the fan back makes the follow mutual. Result code 100 sent back to the tab
		// makes it reload. The other user moves from fans to friends, so fans drop to 0, and
		// follows counts only the third user.
		fan.findViewById(R.id.btn0).performClick();
		waitFor(() -> fan.findViewById(R.id.more).getVisibility() == View.VISIBLE);
		fan.findViewById(R.id.back).performClick();
		shadowOf(main).receiveResult(toProfile, 100, null);
		waitFor(() -> "好友(1)".equals(text(main, R.id.rbtn_friend)));
		assertEquals("关注(1)", text(main, R.id.rbtn_follow));
		assertEquals("粉丝(0)", text(main, R.id.rbtn_fans));
		main.findViewById(R.id.rbtn_friend).performClick();
		assertEquals("乙", ((People) list.getAdapter().getItem(0)).getNikename());
		main.findViewById(R.id.rbtn_follow).performClick();
		assertEquals("丙", ((People) list.getAdapter().getItem(0)).getNikename());
		// My own avatar on the tab opens my profile, passing my numeric id as userId.
		main.findViewById(R.id.iv_face).performClick();
		assertEquals(me.getIntValue("id"), shadowOf(main).getNextStartedActivity().getIntExtra("userId", 0));
	}

	// J23: another user's profile shows what the server holds: name, age, chat code, distance, photos
	@Test
	public void otherProfileShowsServerData() throws Exception {
		String id = other.getString("id");
		// Logs the other user in 0.01° north of me, which gives the 1.11 km distance.
		relay("/chat/user/auto/login", "userid", id, "latitude", "31.24", "longitude", "121.47");
		String birthday = "1993-07-08 00:00:00";
		relay("/chat/user/updateinfo", "userid", id, "title", "你好", "hometown", "上海", "birthday", birthday, "updatetype", "2");
		relay("/chat/img/addimg", "userid", id, "imgurl", "chat/user/" + id + "/a.jpg");
		relay("/chat/img/addimg", "userid", id, "imgurl", "chat/user/" + id + "/b.jpg");
		login("13800000061");
		DetailInfoActicity p = profile(other);
		assertEquals("乙", text(p, R.id.tv_username));
		// The expected age is computed like the app's: whole years from the birthday's date part
		// to today.
		assertEquals(String.valueOf(Period.between(LocalDate.parse(birthday.substring(0, 10)), LocalDate.now()).getYears()), text(p, R.id.tv_age));
		assertEquals(other.getString("chatCode"), text(p, R.id.tv_touch_id));
		assertTrue(text(p, R.id.tv_distence_time), text(p, R.id.tv_distence_time).startsWith("1.11km"));
		assertEquals("你好", text(p, R.id.tv_intro));
		assertEquals("上海", text(p, R.id.tv_home));
		// No profession was set, so the work row stays hidden.
		assertEquals(View.GONE, p.findViewById(R.id.llyt_work).getVisibility());
		// Another user's grid has no add cell, so its count equals his two photos. My own grid
		// holds one more cell.
		assertEquals(2, grid(p).getAdapter().getCount());
		assertEquals(View.VISIBLE, p.findViewById(R.id.btn0).getVisibility());
	}

	// J25, J24: a remark name for a followed user, then unfollow (which clears it)
	@Test
	public void remarkThenUnfollow() throws Exception {
		relay("/chat/attention/adddel", "userid", me.getString("id"), "opt", "1", "buserid", other.getString("id"));
		login("13800000061");
		DetailInfoActicity p = profile(other);
		assertEquals(View.VISIBLE, p.findViewById(R.id.more).getVisibility());
		p.findViewById(R.id.more).performClick();
		// The popup's third button opens the remark dialog. Its positive button saves the name to
		// the server, and the profile then shows it in place of the nickname.
		popup().getContentView().findViewById(R.id.button3).performClick();
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.etname)).setText("小乙");
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "小乙".equals(homeInfo(me, other).getString("remarkName")));
		assertEquals("小乙", text(p, R.id.tv_username));

		p.findViewById(R.id.more).performClick();
		// The popup's second button, confirmed, unfollows. The server then drops the remark name
		// and sets attention to 0.
		popup().getContentView().findViewById(R.id.button2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		waitFor(() -> p.findViewById(R.id.btn0).getVisibility() == View.VISIBLE
				&& homeInfo(me, other).getString("remarkName") == null);
		assertEquals(0, homeInfo(me, other).getIntValue("attention"));
	}

	// J26: block a user; the server keeps him, the local black list too, and the profile refuses to follow
	@Test
	public void blockUser() throws Exception {
		login("13800000061");
		DetailInfoActicity p = profile(other);
		// The block button opens a choice dialog, then a confirmation. The block lands both on the
		// server and in the local BlackInfoDao.
		p.findViewById(R.id.btn2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		waitFor(() -> new BlackInfoDao(p).isExistUser(other.getString("id")));
		assertEquals("已加入黑名单", lastToast());
		// Asking the server again for the same block is refused with its "already blocked"
		// message, so the first block was stored.
		JSONObject again = relay("/chat/black/adddel", "userid", me.getString("id"), "opt", "1", "addtype", "1",
				"buserid", other.getString("id"));
		assertEquals("该用户已在黑名单中", again.getString("message"));

		DetailInfoActicity later = profile(other);
		// A later profile of the blocked user refuses to follow and shows a toast instead.
		later.findViewById(R.id.btn0).performClick();
		assertEquals("该用户已被拉黑", lastToast());
	}

	// J29, J28: I add a photo, see it in my grid and full screen, and delete it
	@Test
	public void addViewAndDeletePhoto() throws Exception {
		login("13800000061");
		DetailInfoActicity p = profile(me);
		// With no photos, my grid holds only the add cell at position 0.
		assertEquals(1, grid(p).getAdapter().getCount());
		cell(p, 0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_local).performClick();
		Intent pick = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = picture("dalvovel/t.jpg");
		// Answers the gallery pick with a file Uri. The app then starts the crop, which is
		// answered with no data.
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(p).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null);
		assertEquals(2, grid(p).getAdapter().getCount());
		// Draws the new cell. As in the next test, drawing it starts its upload.
		cell(p, 1);
		waitFor(() -> homeInfo(me, me).getJSONArray("imglist").size() == 1);
		String key = homeInfo(me, me).getJSONArray("imglist").getJSONObject(0).getString("imgUrl");
		// The server stores the uploaded photo under a key in my user folder.
		assertTrue(key, key.startsWith("chat/user/" + me.getString("id") + "/"));

		// A second photo is added on the server, so a fresh profile shows the add cell plus two
		// photos.
		relay("/chat/img/addimg", "userid", me.getString("id"), "imgurl", "chat/user/" + me.getString("id") + "/b.jpg");
		DetailInfoActicity again = profile(me);
		assertEquals(3, grid(again).getAdapter().getCount());
		// Cell 2 is the second photo. The viewer opens on it as "2/2".
		cell(again, 2).performClick();
		Intent show = shadowOf(again).getNextStartedActivity();
		assertEquals(ImageShowActivity.class.getName(), show.getComponent().getClassName());
		ImageShowActivity big = Robolectric.buildActivity(ImageShowActivity.class, show).setup().get();
		assertEquals("2/2", text(big, R.id.tv_cur));
		big.findViewById(R.id.del).performClick(); // the last photo of two: the viewer stays on the one left
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		waitFor(() -> homeInfo(me, me).getJSONArray("imglist").size() == 1);
		waitFor(() -> "1/1".equals(text(big, R.id.tv_cur)));
		// Deleting the only photo left ends the viewer.
		big.findViewById(R.id.del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		waitFor(big::isFinishing);
		assertEquals(0, homeInfo(me, me).getJSONArray("imglist").size());
		// The viewer's result tells the profile of the deletions, which leaves only the add cell.
		shadowOf(again).receiveResult(show, shadowOf(big).getResultCode(), shadowOf(big).getResultIntent());
		assertEquals(1, grid(again).getAdapter().getCount());
	}

	// J29: a second photo added while the first is still uploading: each photo gets its own key from the server
	@Test
	public void addsSecondPhotoWhileFirstUploads() throws Exception {
		login("13800000061");
		DetailInfoActicity p = profile(me);
		// Adds two photos in a row. Each is inserted at position 1, ahead of the one still
		// uploading, so cell(p, 1) is always the newest photo.
		for (int i = 0; i < 2; i++) {
			cell(p, 0).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_local).performClick();
			Intent pick = shadowOf(p).getNextStartedActivity();
			shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("dalvovel/t.jpg"))));
			shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_OK, null);
			cell(p, 1); // its upload starts; the next photo goes in front of it
		}
		waitFor(() -> homeInfo(me, me).getJSONArray("imglist").size() == 2);
		// Every photo in the grid must carry the same id and key the server lists for it. This
		// shows that no two local photos took the same server answer.
		waitFor(() -> keys(p).equals(new HashSet<Object>(homeInfo(me, me).getJSONArray("imglist").stream()
				.map(o -> ((JSONObject) o).getString("id") + " " + ((JSONObject) o).getString("imgUrl")).collect(Collectors.toSet()))));
	}

	// J22, J1: the Me tab, opened before a resumed session's friend sync ended, shows the synced list when the app comes back
	@Test
	public void meTabShowsSyncedListOnReturn() throws Exception {
		// The other user follows me before login, so the login's sync stores one entry under state
		// 3 in the local friend table.
		relay("/chat/attention/adddel", "userid", other.getString("id"), "opt", "1", "buserid", me.getString("id"));
		login("13800000061");
		MyInfoDao dao = new MyInfoDao(AppContext.getInstance());
		waitFor(() -> dao.getMyFriendListByState(3).size() == 1);
		// He then unfollows on the server, so a later sync must empty that local list.
		relay("/chat/attention/adddel", "userid", other.getString("id"), "opt", "0", "buserid", me.getString("id"));
		// Only create() runs here, so the Me tab can be clicked before the activity starts.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity main = app.get();
		main.findViewById(R.id.btn_my).performClick(); // at once, as the app opens
		app.start().postCreate(null).resume().visible();
		// At first the fan list shows the stale local entry.
		main.findViewById(R.id.rbtn_fans).performClick();
		ListView list = list(main);
		waitFor(() -> list.getCount() == 1);
		waitFor(() -> dao.getMyFriendListByState(3).isEmpty()); // the resumed session's sync (J1) saved the fans
		// Leaving and coming back must refresh the open tab from the synced table. Both the
		// adapter and the ListView must report zero rows.
		app.pause().stop().restart().start().resume();
		waitFor(() -> true);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, list.getCount()); // the list view was told of it
	}

	// J30: I change my avatar through the gallery and the crop; an avatar the server refuses is not kept
	@Test
	public void changeAvatar() throws Exception {
		login("13800000061");
		DetailInfoActicity p = profile(me);
		p.findViewById(R.id.face).performClick();
		Dialog choose = ShadowDialog.getLatestDialog();
		// The choose dialog's "show" view is visible for the avatar.
		assertEquals(View.VISIBLE, choose.findViewById(R.id.show).getVisibility());
		choose.findViewById(R.id.btn_local).performClick();
		Intent pick = shadowOf(p).getNextStartedActivity();
		File picked = picture("dalvovel/t.jpg");
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(p).getNextStartedActivity();
		// The avatar crop asks for an output 300 pixels wide.
		assertEquals(300, crop.getIntExtra("outputX", 0));
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null);
		String old = me.getString("header");
		// Waits until the uploaded avatar replaces the cached header. It must then equal the
		// header the server returns.
		waitFor(() -> !old.equals(AppContext.getInstance().getHeader()));
		String header = homeInfo(me, me).getJSONObject("user").getString("header");
		assertEquals(header, AppContext.getInstance().getHeader());
		// The face view is clickable again once the upload is done.
		assertTrue(p.findViewById(R.id.face).isClickable());

		StubServer.reset(); // the server no longer knows the account and refuses the new avatar
		p.findViewById(R.id.face).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_local).performClick();
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_OK, null);
		// The refused upload makes the face clickable again and shows the error toast. The cached
		// header keeps the last accepted value.
		waitFor(() -> p.findViewById(R.id.face).isClickable());
		assertEquals("数据错误", lastToast());
		assertEquals(header, AppContext.getInstance().getHeader());
	}

	// J31: I edit my signature; an empty one is refused
	@Test
	public void editSignature() throws Exception {
		login("13800000061");
		DetailInfoActicity p = profile(me);
		p.findViewById(R.id.tv_intro).performClick();
		Intent edit = shadowOf(p).getNextStartedActivity();
		assertEquals("个性签名", edit.getStringExtra("title"));
		// Builds the editor from the very Intent the profile started, so its extras are the real
		// ones.
		EditTextActivity e = Robolectric.buildActivity(EditTextActivity.class, edit).setup().get();
		type(e, R.id.et_content, "");
		e.findViewById(R.id.save).performClick();
		assertEquals("签名不能为空", lastToast());
		// An empty signature keeps the editor open.
		assertFalse(e.isFinishing());
		type(e, R.id.et_content, "今天很好");
		e.findViewById(R.id.save).performClick();
		waitFor(e::isFinishing);
		assertEquals("今天很好", homeInfo(me, me).getJSONObject("user").getString("title"));
		// Feeding the editor's result back updates the open profile without a reload.
		shadowOf(p).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals("今天很好", text(p, R.id.tv_intro));
		waitFor(() -> homeInfo(me, me).getIntValue("charmvalue") == 1); // charm type 4
		// A fresh profile reads the signature back from the server.
		assertEquals("今天很好", text(profile(me), R.id.tv_intro));
	}

	// J32: I edit my profile and record a voice intro; the form answers 1002 and the profile shows it
	@Test
	public void editProfile() throws Exception {
		login("13800000061");
		// Keeps the controller so the profile can be paused before editing and resumed afterwards,
		// as happens when another screen covers it.
		ActivityController<DetailInfoActicity> c = Robolectric.buildActivity(DetailInfoActicity.class,
				new Intent(AppContext.getInstance(), DetailInfoActicity.class).putExtra("userId", me.getIntValue("id"))).setup();
		DetailInfoActicity p = c.get();
		waitFor(() -> text(p, R.id.tv_touch_id).length() > 0);
		// The fill-in prompt shows while my profile is incomplete.
		assertEquals(View.VISIBLE, p.findViewById(R.id.propmt_user_fill_in_info).getVisibility());
		c.pause();
		p.findViewById(R.id.tv_set).performClick();
		Intent edit = shadowOf(p).getNextStartedActivity();
		DetailInfoEditActicity e = Robolectric.buildActivity(DetailInfoEditActicity.class, edit).setup().get();
		assertEquals("甲", ((TextView) e.findViewById(R.id.et_nickname)).getText().toString());
		// A birthday with slashes is refused. The form wants yyyy-MM-dd.
		type(e, R.id.et_birthday, "1990/05/01");
		e.findViewById(R.id.save).performClick();
		assertEquals("生日格式为yyyy-MM-dd", lastToast());
		type(e, R.id.et_birthday, "1991-02-03");
		type(e, R.id.et_title, "签名");
		type(e, R.id.et_sexual, "异性");
		type(e, R.id.et_interest, "读书");
		type(e, R.id.et_profession, "工程师");
		type(e, R.id.et_hometown, "杭州");
		// The first click starts recording and the second stops it. The saved file path goes to
		// user_preferences under voicePath.
		e.findViewById(R.id.btn_record).performClick();
		e.findViewById(R.id.btn_record).performClick();
		e.findViewById(R.id.save).performClick();
		waitFor(e::isFinishing);
		// The editor finishes with result code 1002 and reports the profile complete.
		assertEquals(1002, shadowOf(e).getResultCode());
		assertTrue(shadowOf(e).getResultIntent().getBooleanExtra("isCurrentUserInfoComplete", false));
		String voice = p.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString("voicePath", null);
		assertTrue(new File(voice).length() > 0);
		JSONObject user = homeInfo(me, me).getJSONObject("user");
		assertEquals("杭州", user.getString("hometown"));
		// The server stores the birthday with a midnight time appended.
		assertEquals("1991-02-03 00:00:00", user.getString("birthday"));

		// The result fills the open profile's home, work and voice views. Resuming hides the
		// fill-in prompt.
		shadowOf(p).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals("杭州", text(p, R.id.tv_home));
		assertEquals("工程师", text(p, R.id.tv_work));
		assertEquals(View.VISIBLE, p.findViewById(R.id.voice).getVisibility());
		c.resume();
		assertEquals(View.GONE, p.findViewById(R.id.propmt_user_fill_in_info).getVisibility());
		assertEquals("读书", text(profile(me), R.id.tv_like));
	}

	// J23: in a chat, the other user's avatar opens his profile, whose chat button goes back to the chat
	@Test
	public void chatAvatarOpensProfile() throws Exception {
		login("13800000061");
		// Logs the other user into the stub IM service and sends me one text message, so the chat
		// has a row whose avatar belongs to him.
		String session = relay("/im/login", "username", other.getString("emId"), "password", other.getString("emPassword"))
				.getString("session");
		relay("/im/send", "session", session, "to", me.getString("emId"), "msg", "{\"msgId\":\"m1\",\"type\":\"TXT\","
				+ "\"from\":\"" + other.getString("emId") + "\",\"to\":\"" + me.getString("emId") + "\",\"msgTime\":1,"
				+ "\"body\":{\"type\":\"txt\",\"message\":\"在吗\"}}");
		waitFor(() -> EMChatManager.getInstance().getUnreadMsgsCount() == 1);
		Intent toChat = new Intent(AppContext.getInstance(), ChatActivity.class).putExtra("userId", other.getString("emId"))
				.putExtra("chatUserId", other.getIntValue("id")).putExtra("chatNikeName", "乙");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.list);
		// Renders the first message row and clicks its avatar, which opens his profile marked
		// fromChat.
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_userhead).performClick();
		Intent toProfile = shadowOf(chat).getNextStartedActivity();
		assertTrue(toProfile.getBooleanExtra("fromChat", false));
		assertEquals(other.getIntValue("id"), toProfile.getIntExtra("userId", 0));
		DetailInfoActicity p = Robolectric.buildActivity(DetailInfoActicity.class, toProfile).setup().get();
		waitFor(() -> text(p, R.id.tv_touch_id).length() > 0);
		// The chat button only finishes the profile. It starts no second ChatActivity, so the user
		// returns to the chat below.
		p.findViewById(R.id.speakUser).performClick();
		assertTrue(p.isFinishing());
		for (Intent started; (started = shadowOf(p).getNextStartedActivity()) != null;) {
			assertNotEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
		}
	}

	// J36: the first visit of my profile and of another's opens their guide once
	@Test
	public void guidesShowOnce() throws Exception {
		login("13800000061");
		DetailInfoActicity p = profile(other);
		// The first visit to another's profile starts the guide with index 3. A touch ends it.
		Intent guide = shadowOf(p).getNextStartedActivity();
		assertEquals(ContentGuideActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(3, guide.getIntExtra("index", -1));
		ContentGuideActivity g = Robolectric.buildActivity(ContentGuideActivity.class, guide).setup().get();
		g.onTouchEvent(null);
		assertTrue(g.isFinishing());
		// A second visit to his profile starts nothing. My own profile's guide, index 2, is
		// tracked separately.
		assertNull(shadowOf(profile(other)).getNextStartedActivity());
		assertEquals(2, shadowOf(profile(me)).getNextStartedActivity().getIntExtra("index", -1));
	}

	// ---- helpers ----

	/** A profile opened as a list would open it, once chat/user/homeinfo has answered. */
	private static DetailInfoActicity profile(JSONObject user) {
		// Gives the same extras a list row would: the numeric user id and the nickname.
		Intent intent = new Intent(AppContext.getInstance(), DetailInfoActicity.class)
				.putExtra("userId", user.getIntValue("id")).putExtra("userName", user.getString("nikename"));
		DetailInfoActicity p = Robolectric.buildActivity(DetailInfoActicity.class, intent).setup().get();
		// The chat-code view is filled only from the homeinfo answer, so waiting on it waits for
		// the load.
		waitFor(() -> text(p, R.id.tv_touch_id).length() > 0);
		return p;
	}

	/**
	 * Asks the server for the owner's home info as the viewer sees it and returns its "data"
	 * object. Checked exceptions become AssertionError, so this can be used inside waitFor
	 * lambdas.
	 */
	private static JSONObject homeInfo(JSONObject viewer, JSONObject owner) {
		try {
			return relay("/chat/user/homeinfo", "userid", viewer.getString("id"), "buserid", owner.getString("id"))
					.getJSONObject("data");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static ListView list(MainActivity main) {
		// The Me tab's list is the second child of my_lv.
		return (ListView) ((android.view.ViewGroup) main.findViewById(R.id.my_lv)).getChildAt(1);
	}

	private static GridView grid(DetailInfoActicity p) {
		ViewPager pager = (ViewPager) p.findViewById(R.id.pager_photo);
		// The photo grid is the pager's first page.
		return (GridView) pager.getChildAt(0);
	}

	/** The grid cell at position, as the grid draws it. */
	private static View cell(DetailInfoActicity p, int position) {
		GridView grid = grid(p);
		// Passing no view to reuse makes the adapter build and bind a fresh cell. That runs the
		// same code as on screen, including any click listener it sets.
		return grid.getAdapter().getView(position, null, grid);
	}

	/** The id and key of each photo in my grid after the add cell. */
	private static Set<Object> keys(DetailInfoActicity p) {
		Set<Object> keys = new HashSet<Object>();
		// Starts at 1 to skip the add cell at position 0.
		for (int i = 1; i < grid(p).getAdapter().getCount(); i++) {
			ImgItem item = (ImgItem) grid(p).getAdapter().getItem(i);
			keys.add(item.getId() + " " + item.getImgUrl());
		}
		return keys;
	}

	private static PopupWindow popup() {
		// The latest popup shown anywhere in the app, not tied to one activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** A picture written where the camera or the crop leaves it (a path under external storage). */
	private static File picture(String path) throws Exception {
		// Creates the parent folders first, because the file goes under a subfolder of external
		// storage.
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		// A 200x200 bitmap filled with one colour and saved as a quality-90 JPEG, enough for the
		// app to decode and upload.
		Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}
}
