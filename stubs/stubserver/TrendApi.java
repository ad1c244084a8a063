// Stands in for the app's backend trends ("任性") and photo comments and likes: chat/wayward/* and chat/picture/* (api.md §5.E, §5.F).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TrendApi {

	private static final int PAGE_SIZE = 10;

	private static int lastTrendId;
	private static int lastCommentId;
	private static int lastLikeId;
	/** trend id -> {id, userId, imgUrl, imgDesc, createTime}; the author's name and header come from his account */
	private static final Map<Integer, JSONObject> trends = new LinkedHashMap<Integer, JSONObject>();
	/** comments on trends (with rxId) and on photos (with cid), oldest first */
	private static final List<JSONObject> trendComments = new ArrayList<JSONObject>();
	private static final List<JSONObject> photoComments = new ArrayList<JSONObject>();
	/** LikeItems of trends and of photos (rxId = the trend or photo id), oldest first */
	private static final List<JSONObject> trendLikes = new ArrayList<JSONObject>();
	private static final List<JSONObject> photoLikes = new ArrayList<JSONObject>();
	/** user -> trends he took part in (commented or liked) */
	private static final Map<Integer, Set<Integer>> joined = new HashMap<Integer, Set<Integer>>();

	private TrendApi() {
	}

	static void routes(StubServer s, Map<String, StubServer.Handler> routes) {
		routes.put("/chat/wayward/page", p -> feed(s, p, false));
		routes.put("/chat/wayward/heWayWard/page", p -> feed(s, p, true));
		routes.put("/chat/wayward/myWayWard/page", p -> myTrends(s, p));
		routes.put("/chat/wayward/intoWayWard/page", p -> joinedTrends(s, p));
		routes.put("/chat/wayward/add", p -> addTrend(s, p));
		routes.put("/chat/wayward/delRx", p -> delTrend(p));
		routes.put("/chat/wayward/intoWayWard/del", p -> delJoined(p));
		routes.put("/chat/wayward/detail", p -> trendDetail(s, p));
		routes.put("/chat/wayward/comment/page", p -> trendCommentPage(p));
		routes.put("/chat/wayward/comment/add", p -> addTrendComment(s, p));
		routes.put("/chat/wayward/del", p -> delComment(trendComments, StubServer.intParam(p, "dataId")));
		routes.put("/chat/wayward/like/add", p -> likeTrend(s, p));
		routes.put("/chat/wayward/like/page", p -> likePage(trendLikes, StubServer.intParam(p, "rxId"),
				StubServer.intParam(p, "minId")));
		routes.put("/chat/picture/detail", p -> photoDetail(s, p));
		routes.put("/chat/picture/comment/add", p -> addPhotoComment(s, p));
		// datatype 2 (a notice) belongs to the notices' handler when it is already there
		StubServer.Handler other = routes.get("/chat/picture/del");
		routes.put("/chat/picture/del", p -> "2".equals(p.get("datatype")) && other != null ? other.handle(p)
				: delPhotoComment(s, p));
		routes.put("/chat/picture/islike", p -> StubServer.ok(findLike(photoLikes, StubServer.intParam(p, "pid"),
				StubServer.intParam(p, "uid")) != null ? "1" : "0"));
		routes.put("/chat/picture/like/add", p -> likePhoto(s, p));
		routes.put("/chat/picture/like/page", p -> likePage(photoLikes, StubServer.intParam(p, "pid"),
				StubServer.intParam(p, "maxid")));
	}

	static void reset() {
		lastTrendId = 0;
		lastCommentId = 0;
		lastLikeId = 0;
		trends.clear();
		trendComments.clear();
		photoComments.clear();
		trendLikes.clear();
		photoLikes.clear();
		joined.clear();
	}

	// ---- trends ----

	/** The card feed: every trend (his = false) or those of the users I follow (his = true), older than markId. */
	private static JSONObject feed(StubServer s, Map<String, String> p, boolean his) {
		int me = StubServer.intParam(p, "userId");
		Set<Integer> following = s.followsOf(me);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject t : trends.values()) {
			if (!his || following.contains(t.getIntValue("userId"))) {
				list.add(t);
			}
		}
		return StubServer.ok(trendPage(s, list, StubServer.intParam(p, "markId"), me));
	}

	private static JSONObject myTrends(StubServer s, Map<String, String> p) {
		int userId = StubServer.intParam(p, "userId");
		if (!s.users.containsKey(userId)) {
			return StubServer.fail("用户不存在");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject t : trends.values()) {
			if (t.getIntValue("userId") == userId) {
				list.add(t);
			}
		}
		return StubServer.ok(trendPage(s, list, StubServer.intParam(p, "markId"), userId));
	}

	private static JSONObject joinedTrends(StubServer s, Map<String, String> p) {
		int userId = StubServer.intParam(p, "userId");
		if (!s.users.containsKey(userId)) {
			return StubServer.fail("用户不存在");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		Set<Integer> ids = joined.get(userId);
		for (JSONObject t : trends.values()) {
			if (ids != null && ids.contains(t.getIntValue("id"))) {
				list.add(t);
			}
		}
		return StubServer.ok(trendPage(s, list, StubServer.intParam(p, "markId"), userId));
	}

	/** Newest first, the ones older than the cursor (0 = from the newest), at most a page. */
	private static JSONArray trendPage(StubServer s, List<JSONObject> oldestFirst, int markId, int viewer) {
		JSONArray page = new JSONArray();
		for (int i = oldestFirst.size() - 1; i >= 0 && page.size() < PAGE_SIZE; i--) {
			JSONObject t = oldestFirst.get(i);
			if (markId <= 0 || t.getIntValue("id") < markId) {
				page.add(trend(s, t, viewer));
			}
		}
		return page;
	}

	private static JSONObject addTrend(StubServer s, Map<String, String> p) {
		StubServer.Account a = s.users.get(StubServer.intParam(p, "userId"));
		String imgDesc = StubServer.str(p, "imgDesc");
		if (a == null || StubServer.str(p, "imgUrl") == null) {
			return StubServer.fail("发布失败");
		}
		if (imgDesc == null || imgDesc.length() < 3) {
			return StubServer.fail("内容应不少于3个字符");
		}
		JSONObject t = new JSONObject();
		t.put("id", ++lastTrendId);
		t.put("userId", a.id);
		t.put("imgUrl", StubServer.str(p, "imgUrl"));
		t.put("imgDesc", imgDesc);
		t.put("createTime", System.currentTimeMillis());
		trends.put(lastTrendId, t);
		return StubServer.envelope(1, "发布成功", lastTrendId);
	}

	private static JSONObject delTrend(Map<String, String> p) {
		int rxId = StubServer.intParam(p, "rxId");
		if (trends.remove(rxId) == null) {
			return StubServer.fail("该任性不存在");
		}
		for (Iterator<JSONObject> it = trendComments.iterator(); it.hasNext();) {
			if (it.next().getIntValue("rxId") == rxId) {
				it.remove();
			}
		}
		for (Iterator<JSONObject> it = trendLikes.iterator(); it.hasNext();) {
			if (it.next().getIntValue("rxId") == rxId) {
				it.remove();
			}
		}
		return StubServer.envelope(1, "删除成功", null);
	}

	private static JSONObject delJoined(Map<String, String> p) {
		Set<Integer> ids = joined.get(StubServer.intParam(p, "userId"));
		if (ids == null || !ids.remove(StubServer.intParam(p, "rxId"))) {
			return StubServer.fail("该任性不存在");
		}
		return StubServer.envelope(1, "删除成功", null);
	}

	/** WaywardCommentDeatil: the trend as I see it and the first page of its comments; no data once it is deleted. */
	private static JSONObject trendDetail(StubServer s, Map<String, String> p) {
		JSONObject t = trends.get(StubServer.intParam(p, "rxId"));
		if (t == null) {
			return StubServer.fail("该任性已被用户删除");
		}
		JSONObject data = new JSONObject();
		data.put("wayWard", trend(s, t, StubServer.intParam(p, "userId")));
		data.put("listRxComment", page(trendComments, "rxId", t.getIntValue("id"), 0));
		return StubServer.ok(data);
	}

	private static JSONObject trendCommentPage(Map<String, String> p) {
		int rxId = StubServer.intParam(p, "rxId");
		if (!trends.containsKey(rxId)) {
			return StubServer.ok("rxisdel");
		}
		return StubServer.ok(page(trendComments, "rxId", rxId, StubServer.intParam(p, "minId")));
	}

	private static JSONObject addTrendComment(StubServer s, Map<String, String> p) {
		int rxId = StubServer.intParam(p, "rxId");
		JSONObject t = trends.get(rxId);
		if (t == null) {
			return StubServer.envelope(2, "该任性已被用户删除", null);
		}
		JSONObject c = comment(s, p, t.getIntValue("userId"), p.get("commentText"));
		if (c == null) {
			return StubServer.envelope(2, "评论内容不能为空", null);
		}
		c.put("rxId", rxId);
		c.put("isDelete", false);
		trendComments.add(c);
		join(c.getIntValue("uid"), rxId);
		notify(s, c, true, t);
		return StubServer.ok(page(trendComments, "rxId", rxId, -1));
	}

	private static JSONObject likeTrend(StubServer s, Map<String, String> p) {
		int rxId = StubServer.intParam(p, "rxId");
		int uid = StubServer.intParam(p, "uid");
		JSONObject t = trends.get(rxId);
		if (t == null) {
			return StubServer.fail("该任性已被用户删除");
		}
		boolean isNew = findLike(trendLikes, rxId, uid) == null;
		JSONObject like = like(s, trendLikes, rxId, uid, t.getIntValue("userId"), StubServer.intParam(p, "opt"));
		if (like == null) {
			return StubServer.fail("用户不存在");
		}
		if (StubServer.intParam(p, "opt") == 1 && isNew) {
			join(uid, rxId);
			notify(s, like, true, t);
		}
		return StubServer.envelope(1, "成功", null);
	}

	private static void join(int userId, int rxId) {
		if (!joined.containsKey(userId)) {
			joined.put(userId, new LinkedHashSet<Integer>());
		}
		joined.get(userId).add(rxId);
	}

	/** A Trend as the viewer sees it: the author's current name and header, his remark, friendship and like. */
	private static JSONObject trend(StubServer s, JSONObject t, int viewer) {
		int id = t.getIntValue("id");
		StubServer.Account a = s.users.get(t.getIntValue("userId"));
		JSONObject o = new JSONObject();
		o.put("id", id);
		o.put("userId", a.id);
		o.put("imgUrl", t.getString("imgUrl"));
		o.put("imgDesc", t.getString("imgDesc"));
		o.put("createTime", t.getLongValue("createTime"));
		o.put("uHeader", a.header);
		o.put("nikeName", a.nikename);
		o.put("emId", a.emId);
		Map<Integer, String> remarks = s.remarks.get(viewer);
		o.put("markName", remarks == null ? null : remarks.get(a.id));
		boolean friend = s.followsOf(viewer).contains(a.id) && s.followsOf(a.id).contains(viewer);
		o.put("isFriend", friend ? 1 : 0);
		o.put("isLike", findLike(trendLikes, id, viewer) != null ? 1 : 0);
		o.put("likeCount", count(trendLikes, "rxId", id));
		o.put("commentCount", count(trendComments, "rxId", id));
		return o;
	}

	// ---- photos ----

	/** PictureDetail: the photo as I see it and a page of its comments; "imgisdel" once it is deleted. */
	private static JSONObject photoDetail(StubServer s, Map<String, String> p) {
		int pid = StubServer.intParam(p, "pid");
		JSONObject picture = s.pictures.get(pid);
		if (picture == null) {
			return StubServer.ok("imgisdel");
		}
		JSONObject pic = new JSONObject();
		pic.put("id", pid);
		pic.put("userId", picture.getIntValue("userId"));
		pic.put("imgUrl", picture.getString("imgUrl"));
		pic.put("likeCount", count(photoLikes, "rxId", pid));
		pic.put("commentCount", count(photoComments, "cid", pid));
		pic.put("alreadyLike", findLike(photoLikes, pid, StubServer.intParam(p, "uid")) != null);
		JSONObject data = new JSONObject();
		data.put("pic", pic);
		data.put("listImgComment", page(photoComments, "cid", pid, StubServer.intParam(p, "maxid")));
		return StubServer.ok(data);
	}

	private static JSONObject addPhotoComment(StubServer s, Map<String, String> p) {
		int pid = StubServer.intParam(p, "cid");
		JSONObject picture = s.pictures.get(pid);
		if (picture == null) {
			return StubServer.envelope(2, "该照片已被用户删除", null);
		}
		JSONObject c = comment(s, p, picture.getIntValue("userId"), p.get("commenttext"));
		if (c == null) {
			return StubServer.envelope(2, "评论内容不能为空", null);
		}
		c.put("cid", pid);
		photoComments.add(c);
		picture.put("commentCount", count(photoComments, "cid", pid));
		notify(s, c, false, picture);
		return StubServer.ok(page(photoComments, "cid", pid, -1));
	}

	private static JSONObject delPhotoComment(StubServer s, Map<String, String> p) {
		JSONObject c = find(photoComments, StubServer.intParam(p, "dataid"));
		JSONObject answer = delComment(photoComments, StubServer.intParam(p, "dataid"));
		JSONObject picture = c == null ? null : s.pictures.get(c.getIntValue("cid"));
		if (picture != null) {
			picture.put("commentCount", count(photoComments, "cid", c.getIntValue("cid")));
		}
		return answer;
	}

	private static JSONObject likePhoto(StubServer s, Map<String, String> p) {
		int pid = StubServer.intParam(p, "cid");
		JSONObject picture = s.pictures.get(pid);
		if (picture == null) {
			return StubServer.fail("该照片已被用户删除");
		}
		boolean isNew = findLike(photoLikes, pid, StubServer.intParam(p, "uid")) == null;
		JSONObject like = like(s, photoLikes, pid, StubServer.intParam(p, "uid"), picture.getIntValue("userId"),
				StubServer.intParam(p, "opt"));
		if (like == null) {
			return StubServer.fail("用户不存在");
		}
		picture.put("likeCount", count(photoLikes, "rxId", pid));
		if (StubServer.intParam(p, "opt") == 1 && isNew) {
			notify(s, like, false, picture);
		}
		return StubServer.envelope(1, "成功", null);
	}

	// ---- comments, likes and notices of both ----

	/** A new comment by uid (a reply when replyUid is given) on an item of owner; null without text or user. */
	private static JSONObject comment(StubServer s, Map<String, String> p, int owner, String text) {
		StubServer.Account a = s.users.get(StubServer.intParam(p, "uid"));
		if (a == null || text == null || text.trim().isEmpty()) {
			return null;
		}
		JSONObject c = new JSONObject();
		c.put("id", ++lastCommentId);
		c.put("lid", owner);
		c.put("uid", a.id);
		c.put("uname", a.nikename);
		c.put("uheader", a.header);
		StubServer.Account reply = s.users.get(StubServer.intParam(p, "replyUid"));
		if (reply != null) {
			c.put("replyUid", reply.id);
			c.put("replyUname", reply.nikename);
			c.put("replyUheader", reply.header);
		}
		c.put("commentText", text);
		c.put("createTime", System.currentTimeMillis());
		return c;
	}

	/** Comments of one item, newest first, older than the cursor (0 = from the newest); cursor -1 = all of them. */
	private static JSONArray page(List<JSONObject> comments, String key, int itemId, int cursor) {
		JSONArray page = new JSONArray();
		for (int i = comments.size() - 1; i >= 0 && (cursor < 0 || page.size() < PAGE_SIZE); i--) {
			JSONObject c = comments.get(i);
			if (c.getIntValue(key) == itemId && (cursor <= 0 || c.getIntValue("id") < cursor)) {
				page.add(c);
			}
		}
		return page;
	}

	private static JSONObject delComment(List<JSONObject> comments, int dataId) {
		JSONObject c = find(comments, dataId);
		if (c == null) {
			return StubServer.envelope(2, "该评论已被删除", null);
		}
		comments.remove(c);
		return StubServer.envelope(1, "删除成功", null);
	}

	private static JSONObject find(List<JSONObject> items, int id) {
		for (JSONObject o : items) {
			if (o.getIntValue("id") == id) {
				return o;
			}
		}
		return null;
	}

	/** opt 1 keeps uid's like of the item (once), opt 2 drops it; answers the LikeItem, null for an unknown user. */
	private static JSONObject like(StubServer s, List<JSONObject> likes, int itemId, int uid, int owner, int opt) {
		StubServer.Account a = s.users.get(uid);
		if (a == null) {
			return null;
		}
		JSONObject like = findLike(likes, itemId, uid);
		if (opt == 2) {
			likes.remove(like);
			return new JSONObject();
		}
		if (like == null) {
			like = new JSONObject();
			like.put("id", ++lastLikeId);
			like.put("lid", owner);
			like.put("rxId", itemId);
			like.put("createTime", System.currentTimeMillis());
			like.put("isDelete", "0");
			like.put("uid", a.id);
			like.put("uName", a.nikename);
			like.put("uHeader", a.header);
			like.put("sex", a.sex);
			like.put("title", a.title);
			like.put("birthday", a.birthday);
			likes.add(like);
		}
		return like;
	}

	static boolean likesPhoto(int photoId, int uid) {
		return findLike(photoLikes, photoId, uid) != null;
	}

	private static JSONObject findLike(List<JSONObject> likes, int itemId, int uid) {
		for (JSONObject like : likes) {
			if (like.getIntValue("rxId") == itemId && like.getIntValue("uid") == uid) {
				return like;
			}
		}
		return null;
	}

	/** LikeItems of one item, newest first, older than the cursor (0 = from the newest). */
	private static JSONObject likePage(List<JSONObject> likes, int itemId, int cursor) {
		JSONArray page = new JSONArray();
		for (int i = likes.size() - 1; i >= 0 && page.size() < 2 * PAGE_SIZE; i--) {
			JSONObject like = likes.get(i);
			if (like.getIntValue("rxId") == itemId && (cursor <= 0 || like.getIntValue("id") < cursor)) {
				page.add(like);
			}
		}
		return StubServer.ok(page);
	}

	private static int count(List<JSONObject> items, String key, int itemId) {
		int n = 0;
		for (JSONObject o : items) {
			if (o.getIntValue(key) == itemId) {
				n++;
			}
		}
		return n;
	}

	/**
	 * The notices of a like (it has no commentText), comment or reply on a trend (wayward) or photo: the owner hears
	 * of it, and the one replied to hears of a reply; nobody hears of his own doing.
	 */
	private static void notify(StubServer s, JSONObject what, boolean wayward, JSONObject item) {
		int from = what.getIntValue("uid");
		int owner = item.getIntValue("userId");
		boolean isLike = !what.containsKey("commentText");
		Integer replied = what.getInteger("replyUid");
		if (replied != null && replied != from) {
			NoticeApi.add(s, replied, wayward, notice(s, what, wayward, item, 4, replied));
		}
		if (owner != from && (replied == null || replied != owner)) {
			NoticeApi.add(s, owner, wayward, notice(s, what, wayward, item, isLike ? 2 : 3, owner));
		}
	}

	/** A NotifyItem for the recipient: type 1-4 (photo) or 5-8 (trend). */
	private static JSONObject notice(StubServer s, JSONObject what, boolean wayward, JSONObject item, int type,
			int recipient) {
		JSONObject n = new JSONObject();
		n.put("type", wayward ? type + 4 : type);
		n.put("uid", what.getIntValue("uid"));
		n.put("uName", what.containsKey("uName") ? what.getString("uName") : what.getString("uname"));
		n.put("uHeader", what.containsKey("uHeader") ? what.getString("uHeader") : what.getString("uheader"));
		n.put("noticeText", type == 2 ? "对你心动" : what.getString("commentText"));
		n.put("createTime", what.getLongValue("createTime"));
		n.put("isRead", "1");
		n.put("lid", item.getIntValue("userId"));
		if (wayward) {
			n.put("rxId", item.getIntValue("id"));
			n.put("rx", trend(s, item, recipient));
		} else {
			n.put("pid", item.getIntValue("id"));
			n.put("cid", item.getIntValue("userId"));
			n.put("imgUrl", item.getString("imgUrl"));
			n.put("likeCount", count(photoLikes, "rxId", item.getIntValue("id")));
			n.put("commentCount", count(photoComments, "cid", item.getIntValue("id")));
		}
		return n;
	}
}
