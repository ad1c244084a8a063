package com.dalvovel.chat.activity;

import static com.dalvovel.chat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The start: launcher, login, auto-login, the IM conflict (J1, J3, J4). */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {

	@Before
	public void setUp() {
		freshServer();
		setLocation(31.23, 121.47);
	}

	// J3: a first start asks for login; a user of the server logs in and lands on the tabs
	@Test
	public void firstStartLogsIn() {
		// No session is stored yet, so creating the tabs already finishes them and starts login.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		int userId = newUser("13800000001", "甲").getIntValue("id");
		Intent toMain = login("13800000001");
		assertEquals("甲", AppContext.getInstance().getNikename());
		MainActivity tabs = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		// Binding happens in the background after the tabs start.
		waitFor(() -> StubServer.getPushClient(userId) != null); // J5: the push client is bound to the user
		assertFalse(tabs.isFinishing());
		assertEquals(View.GONE, tabs.findViewById(R.id.rl_cover).getVisibility());
		tabs.findViewById(R.id.btn_my).performClick();
		assertTrue(tabs.findViewById(R.id.btn_my).isSelected());
		assertFalse(tabs.findViewById(R.id.btn_nearby).isSelected());
		AppContext.getInstance().logout();
		// Logout unbinds the push client on the server.
		assertNull(StubServer.getPushClient(userId));
	}

	// J3: the login screen checks the phone and password as StringUtils does, and the server's answer
	@Test
	public void loginRefusesBadInput() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An empty phone fails the same format check as a short one.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("号码格式错误，重新输入", lastToast());
		type(login, R.id.et_phone, "12345");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("号码格式错误，重新输入", lastToast());
		type(login, R.id.et_phone, "13800000002");
		type(login, R.id.et_password, "abc");
		login.findViewById(R.id.btn_login).performClick();
		// Six characters is the minimum, so "abc" is refused before any request is sent.
		assertEquals("密码：6-16字母或数字", lastToast());
		type(login, R.id.et_password, "abc123");
		login.findViewById(R.id.btn_login).performClick();
		// Well-formed input for a phone that no user has reaches the server, which refuses it.
		waitFor(() -> "手机号或密码错误".equals(lastToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	// J1: a second start resumes the session through auto-login; an account the server no longer knows is logged out
	@Test
	public void secondStartAutoLogsIn() {
		newUser("13800000003", "乙");
		login("13800000003");
		// Built without the login intent: the stored session alone has to carry the start.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(main.isFinishing());
		waitFor(() -> AppContext.getInstance().getLatLon() != null);
		for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null;) {
			assertEquals(ContentGuideActivity.class.getName(), started.getComponent().getClassName()); // first-use guides only
		}

		// The stored account is no longer on the server, so auto-login must fail.
		StubServer.reset();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).create().get();
		waitFor(() -> !AppContext.getInstance().hasUerInfo());
		boolean toLogin = false;
		// The login screen may come after other started screens; any position counts.
		for (Intent started; (started = shadowOf(again).getNextStartedActivity()) != null;) {
			toLogin |= LoginActivity.class.getName().equals(started.getComponent().getClassName());
		}
		assertTrue(toLogin);
	}

	// J4: the same account logged in on another client ends this one on the login screen
	@Test
	public void conflictEndsSession() throws Exception {
		newUser("13800000004", "丙");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000004")).setup().get();
		String emId = AppContext.getInstance().getEmId();
		// The preference file and key names must match what login stores.
		String pwd = main.getSharedPreferences("user_preferences", 0).getString("emPassword", null);
		// Logging the same IM account in elsewhere is what raises the conflict.
		relay("/im/login", "username", emId, "password", pwd);
		waitFor(() -> {
			// Peeked, not taken, so the intent is still there to hand to the tabs below.
			Intent next = shadowOf(AppContext.getInstance()).peekNextStartedActivity();
			return next != null && next.getBooleanExtra("conflict", false);
		});
		// The intent was started from the application, so it is handed to the open tabs by hand.
		main.onNewIntent(shadowOf(AppContext.getInstance()).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(main::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(AppContext.getInstance().hasUerInfo());
	}
}
