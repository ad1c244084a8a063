// Stands in for the app's backend notices ("通知"): the photo and trend notice pages and the notice delete (api.md §5.G, §5.E).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class NoticeApi {

	private static final int PAGE_SIZE = 20;

	private static int lastNoticeId;
	/** owner user id -> his notices, oldest first (one id sequence for photo and trend notices) */
	private static final Map<Integer, List<Notice>> notices = new HashMap<Integer, List<Notice>>();

	private static class Notice {
		boolean wayward; // a trend notice (chat/wayward/notice/page), else a photo notice
		JSONObject item;
	}

	private NoticeApi() {
	}

	static void routes(StubServer server, Map<String, StubServer.Handler> routes) {
		routes.put("/chat/picture/notice/page", p -> page(StubServer.intParam(p, "userid"), false,
				StubServer.intParam(p, "maxid"), p.get("opt")));
		routes.put("/chat/wayward/notice/page", p -> page(StubServer.intParam(p, "userId"), true,
				StubServer.intParam(p, "markId"), p.get("opt")));
		// the same path deletes a photo comment (datatype 1): that stays with the handler already there
		StubServer.Handler other = routes.get("/chat/picture/del");
		routes.put("/chat/picture/del", p -> "2".equals(p.get("datatype")) || other == null
				? delete(StubServer.intParam(p, "dataid")) : other.handle(p));
	}

	/**
	 * Keeps a notice for the owner of the photo (wayward false) or trend (wayward true) and gives it the next id.
	 * The notice carries the keys bean/NotifyItem reads (type, uid, uName, uHeader, noticeText, createTime, pid, cid,
	 * imgUrl, likeCount, commentCount, rx, rxId, lid).
	 */
	static void add(StubServer server, int ownerUserId, boolean wayward, JSONObject notice) {
		synchronized (server) {
			Notice n = new Notice();
			n.wayward = wayward;
			n.item = notice;
			notice.put("id", ++lastNoticeId);
			if (!notices.containsKey(ownerUserId)) {
				notices.put(ownerUserId, new ArrayList<Notice>());
			}
			notices.get(ownerUserId).add(n);
		}
	}

	static void reset() {
		lastNoticeId = 0;
		notices.clear();
	}

	/** opt "1": the notices newer than the cursor; opt "2": older ones (cursor 0 = no bound). Newest first. */
	private static JSONObject page(int userId, boolean wayward, int cursor, String opt) {
		List<Notice> own = notices.get(userId);
		JSONArray page = new JSONArray();
		if (own != null) {
			List<Notice> newestFirst = new ArrayList<Notice>(own);
			Collections.reverse(newestFirst);
			for (Notice n : newestFirst) {
				int id = n.item.getIntValue("id");
				boolean inRange = "2".equals(opt) ? cursor == 0 || id < cursor : id > cursor;
				if (n.wayward == wayward && inRange && page.size() < PAGE_SIZE) {
					page.add(n.item);
				}
			}
		}
		return StubServer.ok(page);
	}

	private static JSONObject delete(int noticeId) {
		for (List<Notice> own : notices.values()) {
			for (Notice n : own) {
				if (n.item.getIntValue("id") == noticeId) {
					own.remove(n);
					return StubServer.ok(null);
				}
			}
		}
		return StubServer.fail("通知不存在");
	}
}
