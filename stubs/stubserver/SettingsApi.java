// Stand-in for the app backend's black-list page and its invitation event pages (activity, rank).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SettingsApi {

	private static final int PAGE_SIZE = 20;

	static void routes(StubServer s, Map<String, StubServer.Handler> routes) {
		routes.put("/chat/black/list", p -> blackList(s, p));
	}

	/** My black list, newest first: PageData {number (0-based), content: [{id, addDate, bUser}]} for page page.pn (1-based). */
	private static JSONObject blackList(StubServer s, Map<String, String> p) {
		StubServer.Account me = s.users.get(StubServer.intParam(p, "userid"));
		if (me == null) {
			return StubServer.fail("用户不存在");
		}
		int pn = Math.max(1, StubServer.intParam(p, "page.pn"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (s.blacks.containsKey(me.id)) {
			rows.addAll(s.blacks.get(me.id).values());
		}
		rows.sort((a, b) -> b.getIntValue("id") - a.getIntValue("id"));
		JSONArray content = new JSONArray();
		for (int i = (pn - 1) * PAGE_SIZE; i < rows.size() && content.size() < PAGE_SIZE; i++) {
			JSONObject row = rows.get(i);
			StubServer.Account other = s.users.get(row.getIntValue("buserid"));
			if (other == null) {
				continue;
			}
			JSONObject info = new JSONObject();
			info.put("id", row.get("id"));
			info.put("addDate", row.get("addDate"));
			info.put("bUser", s.people(other, me));
			content.add(info);
		}
		JSONObject data = new JSONObject();
		data.put("number", pn - 1);
		data.put("content", content);
		return StubServer.ok(data);
	}

	/** Serves the two event pages (GET, chatcode in the query); false for any other path. */
	static boolean page(StubServer s, HttpExchange ex, String path) throws IOException {
		boolean rank = path.equals("/chat/invite/rank");
		if (!rank && !path.equals("/chat/invite/activity")) {
			return false;
		}
		String chatCode = null;
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("chatcode=")) {
				chatCode = URLDecoder.decode(pair.substring(9), "UTF-8");
			}
		}
		StringBuilder body = new StringBuilder();
		synchronized (s) {
			StubServer.Account me = chatCode == null ? null : s.byChatCode(chatCode);
			if (me == null) {
				body.append("<p>邀请码不存在</p>");
			} else if (rank) {
				body.append("<p>我的邀请码：").append(me.chatCode).append("</p><ol>");
				List<StubServer.Account> all = new ArrayList<StubServer.Account>(s.users.values());
				all.sort((a, b) -> invited(s, b) - invited(s, a));
				for (StubServer.Account a : all) {
					body.append("<li>").append(a.nikename).append("：邀请").append(invited(s, a)).append("人</li>");
				}
				body.append("</ol>");
			} else {
				body.append("<p>邀请好友注册时填写你的邀请码：").append(me.chatCode).append("</p>");
				body.append("<p>已邀请").append(invited(s, me)).append("人</p>");
			}
		}
		String html = "<html><head><meta charset=\"UTF-8\"><title>" + (rank ? "邀请排行" : "邀请活动")
				+ "</title></head><body>" + body + "</body></html>";
		StubServer.send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		return true;
	}

	private static int invited(StubServer s, StubServer.Account a) {
		int n = 0;
		for (StubServer.Account other : s.users.values()) {
			if (a.chatCode.equals(other.invitationCode)) {
				n++;
			}
		}
		return n;
	}
}
