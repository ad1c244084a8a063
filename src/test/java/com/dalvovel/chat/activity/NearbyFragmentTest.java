/*
 * Drives the nearby tab of MainActivity against the stub server, where each user is placed by
 * relaying a login call that reports a latitude. The helpers find the tab inside the fragment
 * container, read the list rows without their header and footer views, and drain started intents
 * until one names a wanted activity. The first test checks order by distance, paging by footer
 * clicks, the women-only filter and the profile intent. The second checks that a blocked user
 * drops out on refresh and that the cached page survives a failed load.
 */
package com.dalvovel.chat.activity;

import static com.dalvovel.chat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.Constant;
import com.dalvovel.chat.R;
import com.dalvovel.chat.TestSupport;
import com.dalvovel.chat.utils.FileUtils;
import com.dalvovel.chat.widget.PullRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The nearby tab (J6): people by distance, sex filter, load more, profile, cached list. */
@RunWith(RobolectricTestRunner.class)
public class NearbyFragmentTest extends TestSupport {

	@Before
	public void setUp() {
		freshServer();
		setLocation(31.23, 121.47);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A user of the server whose client reported a place k * 0.001 degrees north of 31.23, 121.47 (about 111 m each). */
	private static JSONObject place(String phone, String nikename, String sex, int k) throws Exception {
		JSONObject u = StubServer.createUser(phone, "abc123", nikename, sex, "1990-05-01 00:00:00", "h_" + phone);
		// Reports the place through the login call, as the client does; k = 3 gives latitude
		// 31.233.
		relay("/chat/user/auto/login", "userid", u.getString("id"), "latitude", String.valueOf(31.23 + k * 0.001),
				"longitude", "121.47");
		return u;
	}

	/** Twelve people p1..p12, created farthest first; odd ones are women (sex 2). */
	private static void placeTwelve() throws Exception {
		// Users are created farthest first, so a nearest-first list cannot simply follow creation
		// order; phones run from 13900000022 for p12 down to 13900000011 for p1.
		for (int k = 12; k >= 1; k--) {
			place("139000000" + (10 + k), "p" + k, k % 2 == 1 ? "2" : "1", k);
		}
	}

	private static MainActivity tabs(String phone) {
		newUser(phone, "我");
		return Robolectric.buildActivity(MainActivity.class, login(phone)).setup().get();
	}

	/** The nearby tab's view (the fragment container's child holding the list). */
	static View nearby(MainActivity main) {
		ViewGroup container = (ViewGroup) main.findViewById(R.id.fragment_container);
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i).findViewById(R.id.nearby_lv) != null) {
				return container.getChildAt(i);
			}
		}
		throw new AssertionError("no nearby tab");
	}

	/** The rows as "name distance-and-time". */
	private static List<String> rows(View tab) {
		PullRefreshListView lv = (PullRefreshListView) tab.findViewById(R.id.nearby_lv);
		ListAdapter adapter = lv.getAdapter();
		List<String> rows = new ArrayList<String>();
		// Skips the pull-refresh header and footer views so only data rows are read, and the
		// returned indices count from the first data row.
		for (int i = lv.getHeaderViewsCount(); i < adapter.getCount() - lv.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, lv);
			rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tv_time)).getText());
		}
		return rows;
	}

	private static List<String> names(View tab) {
		List<String> names = new ArrayList<String>();
		for (String row : rows(tab)) {
			// Cuts at the first space, so a name must hold no space.
			names.add(row.substring(0, row.indexOf(' ')));
		}
		return names;
	}

	private static Intent started(Class<?> cls) {
		// Every intent taken from the queue is consumed, matching or not, so a call also drops
		// earlier starts of other activities; it returns null once the queue is empty.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	// J6: nearest first with distances, load more, the sex filter, a tap opens the profile
	@Test
	public void browsesPeopleNearby() throws Exception {
		placeTwelve();
		MainActivity main = tabs("13800000100");
		View tab = nearby(main);
		boolean guide = false; // the first-use guide of this tab
		// Drains every started guide intent; the guide counts as shown if any of them has index 0.
		for (Intent i; (i = started(ContentGuideActivity.class)) != null;) {
			guide |= i.getIntExtra("index", -1) == 0;
		}
		assertTrue(guide);
		waitFor(() -> rows(tab).size() == 10);
		// 0.001 degrees of latitude is about 111 m, so p1 shows 0.11km, and p10, 0.01 degrees
		// away, shows 1.11km; the first page holds ten rows.
		assertTrue(rows(tab).get(0), rows(tab).get(0).startsWith("p1 0.11km | "));
		assertTrue(rows(tab).get(9), rows(tab).get(9).startsWith("p10 1.11km | "));
		assertEquals("[p1, p2, p3, p4, p5, p6, p7, p8, p9, p10]", names(tab).toString());

		TextView footer = (TextView) tab.findViewById(R.id.pull_refresh_footer_text);
		// Each footer click asks for the next page: this one brings p11 and p12, and the next
		// finds nothing more, so the footer reads 已加载全部.
		tab.findViewById(R.id.pull_refresh_footer).performClick();
		waitFor(() -> rows(tab).size() == 12);
		assertEquals("p12", names(tab).get(11));
		tab.findViewById(R.id.pull_refresh_footer).performClick();
		waitFor(() -> "已加载全部".equals(footer.getText().toString()));
		assertEquals(12, rows(tab).size());

		tab.findViewById(R.id.btn_screen).performClick();
		((RadioButton) tab.findViewById(R.id.rbtn_nv)).setChecked(true);
		tab.findViewById(R.id.btn_ok).performClick();
		// Odd k are women (sex 2), so the filter keeps p1, p3 and so on up to p11.
		waitFor(() -> names(tab).toString().equals("[p1, p3, p5, p7, p9, p11]"));

		PullRefreshListView lv = (PullRefreshListView) tab.findViewById(R.id.nearby_lv);
		// The click position includes header views; the assertions below expect it to land on p3,
		// the second filtered row.
		lv.performItemClick(null, 2, 0);
		Intent profile = started(DetailInfoActicity.class);
		assertEquals("p3", profile.getStringExtra("userName"));
		assertEquals("2", profile.getStringExtra("sex"));
		// p3 sits 0.003 degrees north, about 333.6 m, which is passed on as the rounded string
		// 334.
		assertEquals("334", profile.getStringExtra("distence"));
	}

	// J6: a refresh leaves out people the user blocked; a start passes over a cached page cut short; the next start
	// shows the cached page when the server fails
	@Test
	public void leavesOutBlockedAndKeepsCache() throws Exception {
		JSONObject near = place("13900000001", "近", "1", 1);
		place("13900000002", "远", "2", 2);
		View first = nearby(tabs("13800000100"));
		waitFor(() -> names(first).size() == 2);
		// Blocks the nearer user on the server for the logged-in user; the list changes only once
		// clickRefresh reloads it.
		relay("/chat/black/adddel", "userid", String.valueOf(AppContext.getInstance().getUserId()),
				"buserid", near.getString("id"), "opt", "1", "addtype", "1");
		((PullRefreshListView) first.findViewById(R.id.nearby_lv)).clickRefresh();
		waitFor(() -> names(first).toString().equals("[远]"));
		// Writes a cut-off JSON page into the cache file; the next start must still reach the
		// server and show [远] rather than fail on it.
		FileUtils.writeFile("[{\"nikename\":\"远\",\"distence\":".getBytes(), Constant.CLIENT_TXT_PATH, "near.txt");
		View cut = nearby(Robolectric.buildActivity(MainActivity.class).setup().get());
		waitFor(() -> names(cut).toString().equals("[远]"));

		// After the reset the server knows no user, so the load fails with 用户不存在, and the rows
		// shown can only come from the cache left by the previous start.
		StubServer.reset();
		View tab = nearby(Robolectric.buildActivity(MainActivity.class).setup().get());
		waitFor(() -> "用户不存在".equals(lastToast()));
		assertEquals("[远]", names(tab).toString());
	}
}
