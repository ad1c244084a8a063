package com.dalvovel.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvovel.chat.activity.LoginActivity;
import com.dalvovel.chat.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the tests share (their base class): the stub server, the main looper, a location, and a user logged in through the login screen. */
public class TestSupport {

	/**
	 * Every activity created during the test, in order, so endScreens can destroy them all.
	 */
	private final List<Activity> created = new ArrayList<Activity>();

	@Before
	public void trackActivities() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock shows today, as a phone's does
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
				created.add(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/**
	 * Ends the test's screens as the end of the process would: each is destroyed (which stops its threads) and its
	 * window removed, so nothing of them runs on the main looper while the next test's app starts.
	 */
	@After
	public void endScreens() {
		// Only screens not yet destroyed are destroyed, so no onDestroy runs twice.
		for (Activity activity : created) {
			if (!activity.isDestroyed()) {
				new Instrumentation().callActivityOnDestroy(activity);
			}
			// peekDecorView does not create a decor view for screens that never made one.
			View decor = activity.getWindow().peekDecorView();
			if (decor != null && decor.isAttachedToWindow()) {
				activity.getWindowManager().removeViewImmediate(decor);
			}
		}
		// Runs what the destroy calls posted before the next test starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the stub server once and forgets what an earlier test left there. */
	public static void freshServer() {
		StubServer.start();
		StubServer.reset();
	}

	/** Idles the main looper until the condition holds, while HTTP calls and IM polling run on their threads. */
	public static void waitFor(BooleanSupplier condition) {
		// After 15 seconds the wait fails the test instead of hanging it. waitFor(() -> true) is a
		// single looper pass.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// The looper is idled before each check, so posted work runs even when the condition
			// already holds.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The 20 ms pauses let the HTTP and polling threads make progress between looper
				// passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The device's position, as the location service would report it. */
	public static void setLocation(double lat, double lon) {
		LocationManager lm = (LocationManager) AppContext.getInstance().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
	}

	public static JSONObject newUser(String phone, String nikename) {
		// Every test user gets the password "abc123", which login() types.
		return StubServer.createUser(phone, "abc123", nikename, "1", "1990-05-01 00:00:00", "h_" + phone);
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static EditText type(Activity act, int id, String text) {
		EditText et = (EditText) act.findViewById(id);
		et.setText(text);
		return et;
	}

	/** Logs in through the login screen and waits until the IM login stored its flag; returns the main screen's intent. */
	public static Intent login(String phone) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, "abc123");
		login.findViewById(R.id.btn_login).performClick();
		// The first wait is for the login screen to start its next screen. The second is for the
		// IM login to store the user; only then does the main screen have a user.
		waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
		waitFor(() -> AppContext.getInstance().hasUerInfo());
		return new Intent(login, MainActivity.class).putExtra("execLetterEnterAnim", true);
	}

	/** Talks to the IM relay as another client of the same service would. */
	public static JSONObject relay(String path, String... params) throws IOException {
		StringBuilder body = new StringBuilder();
		// The params alternate between names and values, and only the values are encoded. For
		// example ("a", "1", "b", "x y") becomes "a=1&b=x+y". An odd count throws.
		for (int i = 0; i < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://data.chatapp.example:8082" + path).openConnection();
		// Turning on output makes the request a POST. An error status makes getInputStream throw
		// IOException.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return JSON.parseObject(out.toString("UTF-8"));
	}

	public static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The coordinates are local to v. The event is recycled right after dispatch, so receivers
		// must not keep it.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags a row of the list to the left, as a finger opens its delete button. */
	public static void swipeLeft(View list, View row) {
		// For a row with top 100 and height 80, the drag runs along y 140 in list coordinates.
		float y = row.getTop() + row.getHeight() / 2f;
		// The drag runs from x 300 to x 150, 150 px in three moves, the first of them 40 px.
		touch(list, MotionEvent.ACTION_DOWN, 300, y);
		touch(list, MotionEvent.ACTION_MOVE, 260, y);
		touch(list, MotionEvent.ACTION_MOVE, 200, y);
		touch(list, MotionEvent.ACTION_MOVE, 150, y);
		touch(list, MotionEvent.ACTION_UP, 150, y);
	}
}
