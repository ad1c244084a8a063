// Stand-in for the app backend's nearby, letter (bottle) and charm endpoints.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class NearbyApi {

	/** People per page of chat/near. */
	static final int PAGE_SIZE = 10;

	private static int lastBottleId;
	/** Letters not handed out yet, oldest first: id -> {id, userId, content, length, show, type, time}. */
	private static final Map<Integer, JSONObject> bottles = new LinkedHashMap<Integer, JSONObject>();

	static void routes(StubServer s, Map<String, StubServer.Handler> routes) {
		routes.put("/chat/near", p -> near(s, p));
		routes.put("/chat/bottle/send", p -> sendBottle(s, p));
		routes.put("/chat/bottle/get", p -> getBottle(s, p));
		routes.put("/chat/charm/add", p -> addCharm(s, p));
	}

	static void reset() {
		lastBottleId = 0;
		bottles.clear();
	}

	/**
	 * The caller's location is stored; the answer is page page.pn (1-based) of the other located users, nearest first,
	 * of the sex asked (1 or 2; none = all), leaving out those the caller blocked. PageData: number = page.pn.
	 */
	private static JSONObject near(StubServer s, Map<String, String> p) {
		StubServer.Account me = s.users.get(StubServer.intParam(p, "userid"));
		if (me == null) {
			return StubServer.fail("用户不存在");
		}
		String lat = StubServer.str(p, "latitude");
		String lon = StubServer.str(p, "longitude");
		if (lat != null && lon != null) {
			me.latitude = lat;
			me.longitude = lon;
		}
		String sex = StubServer.str(p, "sex");
		List<Integer> blocked = new ArrayList<Integer>();
		Map<Integer, JSONObject> rows = s.blacks.get(me.id);
		if (rows != null) {
			for (JSONObject row : rows.values()) {
				blocked.add(row.getIntValue("buserid"));
			}
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (StubServer.Account a : s.users.values()) {
			if (a.id == me.id || blocked.contains(a.id) || (sex != null && !sex.equals(a.sex))) {
				continue;
			}
			JSONObject people = s.people(a, me);
			if (people.getString("distence") != null) {
				found.add(people);
			}
		}
		found.sort((x, y) -> Long.compare(x.getLongValue("distence"), y.getLongValue("distence")));
		int pn = Math.max(1, StubServer.intParam(p, "page.pn"));
		int from = Math.min(found.size(), (pn - 1) * PAGE_SIZE);
		JSONObject data = new JSONObject();
		data.put("number", pn);
		data.put("content", new JSONArray(new ArrayList<Object>(found.subList(from, Math.min(found.size(), from + PAGE_SIZE)))));
		return StubServer.ok(data);
	}

	/** Stores a letter: type 0 text / 1 voice (content = the voice file as text), length in seconds, show 1 = anonymous. */
	private static JSONObject sendBottle(StubServer s, Map<String, String> p) {
		int userId = StubServer.intParam(p, "userid");
		String content = StubServer.str(p, "content");
		if (!s.users.containsKey(userId)) {
			return StubServer.fail("用户不存在");
		}
		if (content == null) {
			return StubServer.fail("信的内容不能为空");
		}
		JSONObject bottle = new JSONObject();
		bottle.put("id", ++lastBottleId);
		bottle.put("userId", userId);
		bottle.put("content", content);
		bottle.put("length", StubServer.intParam(p, "length"));
		bottle.put("show", StubServer.intParam(p, "show"));
		bottle.put("type", StubServer.intParam(p, "type"));
		bottle.put("time", System.currentTimeMillis());
		bottles.put(lastBottleId, bottle);
		return StubServer.envelope(1, "投递成功", null);
	}

	/** Hands out the oldest letter of another user, once; data null when there is none. */
	private static JSONObject getBottle(StubServer s, Map<String, String> p) {
		int userId = StubServer.intParam(p, "userid");
		if (!s.users.containsKey(userId)) {
			return StubServer.fail("用户不存在");
		}
		for (Iterator<JSONObject> it = bottles.values().iterator(); it.hasNext();) {
			JSONObject bottle = it.next();
			StubServer.Account writer = s.users.get(bottle.getIntValue("userId"));
			if (writer == null || writer.id == userId) {
				continue;
			}
			it.remove();
			JSONObject chatUser = new JSONObject();
			chatUser.put("id", writer.id);
			chatUser.put("nikename", writer.nikename);
			chatUser.put("header", writer.header);
			chatUser.put("sex", writer.sex);
			chatUser.put("emId", writer.emId);
			JSONObject envelope = new JSONObject(new LinkedHashMap<String, Object>(bottle));
			envelope.put("chatUser", chatUser);
			return StubServer.ok(envelope);
		}
		return StubServer.ok(null);
	}

	/** One charm point for the user (type: 3 profile completed, 4 signature, 5 photo, 8 letter sent). */
	private static JSONObject addCharm(StubServer s, Map<String, String> p) {
		int userId = StubServer.intParam(p, "userid");
		if (!s.users.containsKey(userId)) {
			return StubServer.fail("用户不存在");
		}
		Integer charm = s.charm.get(userId);
		s.charm.put(userId, (charm == null ? 0 : charm) + 1);
		return StubServer.ok(null);
	}
}
