package com.dalvovel.chat.activity;

import static com.dalvovel.chat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.TestSupport;
import com.dalvovel.chat.bean.URLs;
import com.dalvovel.chat.db.BlackInfoDao;
import com.dalvovel.chat.utils.PreferenceUtils;
import com.dalvovel.chat.widget.SlideView;
import com.easemob.chat.EMChatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import stubserver.StubServer;

/** Settings, black list, logout, event page, web page (J4, J27, J33, J34, J35). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TestSupport {

	/**
	 * The user every test here starts with; its id and chatCode are what the server lists and page
	 * URLs are checked against.
	 */
	private JSONObject me;

	@Before
	public void setUp() {
		// Dropped before and after each test so that no test reads preferences cached by the one
		// before.
		forgetPreferences();
		freshServer();
		setLocation(31.23, 121.47);
		me = newUser("13800000091", "甲");
	}

	@After
	public void tearDown() {
		forgetPreferences();
	}

	/** PreferenceUtils keeps its preferences in a static, as a process does until it ends. */
	private static void forgetPreferences() {
		// The name must match the static field in PreferenceUtils; if that field is renamed, this
		// fails at run time, not at compile time.
		ReflectionHelpers.setStaticField(PreferenceUtils.class, "instance", null);
	}

	private static SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/** Builds the screen of this type the activity started (passing over others it started, such as guides). */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent;
		// Intents without a component are passed over too; running out of started intents before a
		// match fails on assertNotNull rather than looping forever.
		do {
			intent = shadowOf(from).getNextStartedActivity();
			assertNotNull(intent);
		} while (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static boolean option(String name) {
		// Reads a private field of the IM options by name and unboxes it to boolean; a field
		// renamed in the library shows up here as a reflection error.
		return ReflectionHelpers.getField(EMChatManager.getInstance().getChatOptions(), name);
	}

	// J33: the settings are opened from 我; changed switches are read back by a new start into the IM options
	@Test
	public void switchesReachImOptions() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000091")).setup().get();
		main.findViewById(R.id.btn_my).performClick();
		// Gives the main looper a turn so the 我 tab is in place before its set button is clicked.
		waitFor(() -> true);
		main.findViewById(R.id.set).performClick();
		SettingsActivity set = next(main, SettingsActivity.class);
		set.findViewById(R.id.cb_notification).performClick();
		set.findViewById(R.id.cb_speaker).performClick();

		// Dropping the cached preferences and running onCreate again stands for a new start, which
		// must read the switches back from storage.
		forgetPreferences();
		AppContext.getInstance().onCreate();
		// Only the notification switch was turned off: the combined sound-and-vibrate flag follows
		// it, while the separate sound and vibrate flags stay on.
		assertFalse(option("notifyBySoundAndVibrate"));
		assertTrue(option("noticeBySound"));
		assertTrue(option("noticedByVibrate"));
		assertFalse(option("useSpeaker"));
		SettingsActivity again = settings();
		assertFalse(((CheckBox) again.findViewById(R.id.cb_notification)).isChecked());
		// The sound box keeps its own value under a switched-off notification.
		assertTrue(((CheckBox) again.findViewById(R.id.cb_sound)).isChecked());
	}

	// J33: the version check shows its dialog and ends it with "no update"
	@Test
	public void versionCheckSaysNoUpdate() {
		login("13800000091");
		settings().findViewById(R.id.tv_version).performClick();
		// Taken right after the click, while the check is still running.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> "当前已是最新版本".equals(lastToast()));
		assertFalse(progress.isShowing());
	}

	// J27: a user blocked from his profile is in the black list (local, and from the server once the local list is
	// cleared); a swipe and 移出黑名单 remove him on the server
	@Test
	public void blackListFromProfile() throws Exception {
		JSONObject other = newUser("13800000092", "乙");
		login("13800000091");
		DetailInfoActicity profile = Robolectric.buildActivity(DetailInfoActicity.class, new Intent()
				.putExtra("userId", other.getIntValue("id")).putExtra("emId", other.getString("emId"))
				.putExtra("userName", "乙")).setup().get();
		// The button shows only after the profile has loaded.
		waitFor(() -> profile.findViewById(R.id.btn2).getVisibility() == View.VISIBLE);
		profile.findViewById(R.id.btn2).performClick();
		// The btn_camera item of the options dialog opens a second, confirming dialog, so the
		// latest dialog is read again.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		waitFor(() -> "已加入黑名单".equals(lastToast()));

		BlacklistActivity0 list = openBlackList();
		assertEquals("乙", ((TextView) row(list).findViewById(R.id.tv_name)).getText().toString());

		// Logout empties the local black list, so the list opened next can only have come from the
		// server.
		AppContext.getInstance().logout();
		assertTrue(new BlackInfoDao(AppContext.getInstance()).getContactList().isEmpty());
		login("13800000091");
		BlacklistActivity0 fromServer = openBlackList();
		waitFor(() -> row(fromServer) != null);
		SlideView row = row(fromServer);
		assertEquals("乙", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		swipe(fromServer, row);
		assertTrue(row.isOpen());
		row.findViewById(R.id.holder).performClick();
		waitFor(() -> "已移出黑名单".equals(lastToast()));
		// Gone from the screen here and, as checked next, from the server's list.
		assertNull(row(fromServer));
		assertEquals(0, relay("/chat/black/list", "userid", me.getString("id"), "page.pn", "1")
				.getJSONObject("data").getJSONArray("content").size());
	}

	private static BlacklistActivity0 openBlackList() {
		SettingsActivity set = settings();
		set.findViewById(R.id.tv_black_list).performClick();
		return next(set, BlacklistActivity0.class);
	}

	/**
	 * Only SlideView children count as rows; null when none is shown.
	 */
	private static SlideView row(BlacklistActivity0 act) {
		ViewGroup lv = (ViewGroup) act.findViewById(R.id.list);
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (lv.getChildAt(i) instanceof SlideView) {
				return (SlideView) lv.getChildAt(i);
			}
		}
		return null;
	}

	private static void swipe(Activity act, View row) {
		swipeLeft(act.findViewById(R.id.list), row);
		// Runs a second of main-looper time so the row's slide finishes before isOpen is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	// J34: the event page loads with my chat code on it, shows the share button, and shares through the chooser
	@Test
	public void eventPageShares() throws Exception {
		login("13800000091");
		SettingsActivity set = settings();
		set.findViewById(R.id.tv_active).performClick();
		ActiveActivity active = next(set, ActiveActivity.class);
		String url = shadowOf((WebView) active.findViewById(R.id.web)).getLastLoadedUrl();
		assertEquals(URLs.ACTIVE_DETAIL + me.getString("chatCode"), url);
		// Robolectric's WebView loads nothing, so the page is fetched directly to check that the
		// server knows this chat code.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(me.getString("chatCode")));
		}
		View share = active.findViewById(R.id.share);
		// The share button shows only once a later answer arrives, not as soon as the page is
		// loaded.
		waitFor(() -> share.getVisibility() == View.VISIBLE);
		share.performClick();
		// The share goes through a chooser whose EXTRA_INTENT carries the actual send.
		Intent chooser = shadowOf(active).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("注册时填写邀请码" + me.getString("chatCode")));
	}

	// J34: the rank page has no share button; a chat code the server does not know gets no share text
	@Test
	public void rankPageAndUnknownCode() {
		login("13800000091");
		SettingsActivity set = settings();
		set.findViewById(R.id.tv_rank).performClick();
		ActiveActivity rank = next(set, ActiveActivity.class);
		assertEquals(URLs.ACTIVE_RANKING + me.getString("chatCode"),
				shadowOf((WebView) rank.findViewById(R.id.web)).getLastLoadedUrl());
		// Lets anything posted run, so a share button shown late would still be caught.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, rank.findViewById(R.id.share).getVisibility());

		// Empties the server, so the chat code it gave out is no longer known.
		StubServer.reset();
		set.findViewById(R.id.tv_active).performClick();
		ActiveActivity active = next(set, ActiveActivity.class);
		waitFor(() -> "邀请码不存在".equals(lastToast()));
		assertEquals(View.GONE, active.findViewById(R.id.share).getVisibility());
	}

	// J4: logout ends on the login screen, and a new start asks for login again
	@Test
	public void logoutEndsOnLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000091")).setup().get();
		SettingsActivity set = settings();
		set.findViewById(R.id.btn_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		assertTrue(set.isFinishing());
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertFalse(AppContext.getInstance().hasUerInfo());
		// create() alone: without a stored login, the screen already finishes and starts login
		// while being created.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).create().get();
		assertTrue(again.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	// J35: the web page screen loads the link it is given; a picture the image host does not have shows 加载失败
	@Test
	public void webPageShowsLink() {
		String link = "http://data.chatapp.example:8082/chat/invite/rank?chatcode=" + me.getString("chatCode");
		WebActivity web = Robolectric.buildActivity(WebActivity.class,
				new Intent().putExtra("url", link)).setup().get();
		assertEquals(link, shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
		assertEquals("网络地址", ((TextView) web.findViewById(R.id.message_title)).getText().toString());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WebActivity.goToThere(web, "chat/user/" + me.getString("id") + "/none.gif", true);
		WebActivity gif = Robolectric.buildActivity(WebActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
		TextView title = (TextView) gif.findViewById(R.id.message_title);
		// Waits for either title so that a loaded picture fails on the assertion instead of timing
		// out.
		waitFor(() -> "加载失败".equals(title.getText().toString()) || "图片".equals(title.getText().toString()));
		assertEquals("加载失败", title.getText().toString());
	}
}
