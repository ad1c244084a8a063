/*
 * Opens PeopleInMapActivity with a list of People passed in its intent and checks the AMap it
 * draws. It expects one marker for the user's own place and one for each person with a place, a
 * profile intent when an info window is tapped, and a roam to a tapped spot. people() builds each
 * person and first uploads an avatar to the image host by HTTP PUT. The test logs in and waits for
 * the app's own position before starting the activity, so that the own place is known when the map
 * is built.
 */
package com.dalvovel.chat.activity;

import static com.dalvovel.chat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.TestSupport;
import com.dalvovel.chat.bean.People;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J7: the people on a map, and a tap on the map to roam there. */
@RunWith(RobolectricTestRunner.class)
public class PeopleInMapActivityTest extends TestSupport {

	/** Someone with an avatar on the image host, at the given place. */
	private static People people(int id, String nikename, String lat, String lon) throws IOException {
		People p = new People();
		p.setUserId(id);
		p.setNikename(nikename);
		p.setSex("2");
		p.setBirthday("1995-05-01 00:00:00");
		p.setHeader("chat/user/" + id + "/head.jpg");
		p.setLatitude(lat);
		p.setLongitude(lon);
		// Uploads the bundled default avatar under the header path; any status other than 200
		// fails the test at once.
		HttpURLConnection c = (HttpURLConnection) new URL("http://img.chatapp.example/" + p.getHeader()).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.getOutputStream().write(Files.readAllBytes(Paths.get("src/main/res/drawable/default_avatar.png")));
		assertEquals(200, c.getResponseCode());
		return p;
	}

	private static List<String> titles(AMap map) {
		List<String> titles = new ArrayList<String>();
		for (Marker m : map.getMarkers()) {
			titles.add(m.getTitle());
		}
		return titles;
	}

	// J7: the people given are markers; a tap on one opens the profile; a tap on the map and on its marker roams there
	@Test
	public void showsPeopleAndRoams() throws Exception {
		freshServer();
		setLocation(31.23, 121.47);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		newUser("13800000301", "我");
		login("13800000301");
		waitFor(() -> AppContext.getInstance().getLatLon() != null);
		ArrayList<People> peoples = new ArrayList<People>();
		peoples.add(people(7, "丙", "31.231", "121.47"));
		peoples.add(people(8, "丁", null, null));
		peoples.add(people(9, "戊", "31.24", "121.48"));
		PeopleInMapActivity act = Robolectric.buildActivity(PeopleInMapActivity.class,
				new Intent().putExtra("peoples", peoples)).setup().get();
		AMap map = ((MapView) act.findViewById(R.id.map)).getMap();
		// The three markers are the own place, 丙 and 戊; 丁 has null coordinates and gets no marker.
		waitFor(() -> map.getMarkers().size() == 3);
		assertNull(titles(map).get(0)); // one's own place
		// The other markers are titled by the person's index in the passed list: 丙 is 0 and 戊 is
		// 2.
		assertTrue(titles(map).containsAll(Arrays.asList("0", "2"))); // 丁 has no place
		Marker bing = map.getMarkers().get(titles(map).indexOf("0"));
		// Sex 2 shows as 女 in the snippet, right after the name.
		assertTrue(bing.getSnippet(), bing.getSnippet().startsWith("丙,女,"));
		map.getOnInfoWindowClickListener().onInfoWindowClick(bing);
		Intent profile = shadowOf(act).getNextStartedActivity();
		assertEquals(DetailInfoActicity.class.getName(), profile.getComponent().getClassName());
		assertEquals(7, profile.getIntExtra("userId", 0));

		// A map tap adds a fourth marker at the tapped point, and tapping that marker's info
		// window starts the roam.
		map.getOnMapClickListener().onMapClick(new LatLng(30.5, 114.3));
		Marker there = map.getMarkers().get(3);
		assertEquals("点击空降到这里", there.getSnippet());
		// A true return means the marker click is consumed.
		assertTrue(map.getOnMarkerClickListener().onMarkerClick(there));
		map.getOnInfoWindowClickListener().onInfoWindowClick(there);
		// Roaming stores the tapped point as "lat,lon", sets the roam flag in client_preferences
		// and finishes the screen.
		assertEquals("30.5,114.3", AppContext.getInstance().getLatLon());
		assertTrue(act.getSharedPreferences("client_preferences", 0).getBoolean("roam", false));
		assertTrue(act.isFinishing());
	}
}
