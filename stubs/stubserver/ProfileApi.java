// Stand-in for the app backend's profile endpoints: home page, follow, block, album photos.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

class ProfileApi {

	private static int lastPictureId;
	private static int lastBlackId;

	static void routes(StubServer s, Map<String, StubServer.Handler> routes) {
		routes.put("/chat/user/homeinfo", p -> homeInfo(s, p));
		routes.put("/chat/attention/adddel", p -> attention(s, p));
		routes.put("/chat/black/adddel", p -> black(s, p));
		routes.put("/chat/img/addimg", p -> addImage(s, p));
		routes.put("/chat/img/delimg", p -> delImage(s, p));
	}

	static void reset(StubServer s) {
		lastPictureId = 0;
		lastBlackId = 0;
		s.charm.clear();
		s.pictures.clear();
		s.blacks.clear();
	}

	/** HomeInfo: the owner as the viewer sees him, his photos (newest first), follow state, remark and charm. */
	private static JSONObject homeInfo(StubServer s, Map<String, String> p) {
		StubServer.Account viewer = s.users.get(StubServer.intParam(p, "userid"));
		StubServer.Account owner = s.users.get(StubServer.intParam(p, "buserid"));
		if (viewer == null || owner == null) {
			return StubServer.fail("用户不存在");
		}
		JSONArray imglist = new JSONArray();
		for (JSONObject picture : s.pictures.values()) {
			if (picture.getIntValue("userId") == owner.id) {
				JSONObject seen = (JSONObject) picture.clone();
				seen.put("alreadyLike", TrendApi.likesPhoto(picture.getIntValue("id"), viewer.id));
				imglist.add(0, seen);
			}
		}
		boolean iFollow = s.followsOf(viewer.id).contains(owner.id);
		boolean followsMe = s.followsOf(owner.id).contains(viewer.id);
		JSONObject data = new JSONObject();
		data.put("user", s.people(owner, viewer));
		data.put("imglist", imglist);
		data.put("attention", iFollow ? 1 : 0);
		data.put("friend", iFollow && followsMe ? 1 : 0);
		Integer charm = s.charm.get(owner.id);
		data.put("charmvalue", charm == null ? 0 : charm);
		data.put("remarkName", s.people(owner, viewer).getString("remarkName"));
		return StubServer.ok(data);
	}

	/** opt 1 follows buserid, opt 2 unfollows. */
	private static JSONObject attention(StubServer s, Map<String, String> p) {
		int userId = StubServer.intParam(p, "userid");
		int other = StubServer.intParam(p, "buserid");
		if (!s.users.containsKey(userId) || !s.users.containsKey(other) || userId == other) {
			return StubServer.fail("用户不存在");
		}
		if (!s.follows.containsKey(userId)) {
			s.follows.put(userId, new HashSet<Integer>());
		}
		if (StubServer.intParam(p, "opt") == 1) {
			s.follows.get(userId).add(other);
			return StubServer.envelope(1, "关注成功", null);
		}
		s.follows.get(userId).remove(other);
		return StubServer.envelope(1, "取消关注成功", null);
	}

	/** opt 1 adds buserid to my black list (addtype 1 block, 2 report, with reason); opt 2 removes row blackid. */
	private static JSONObject black(StubServer s, Map<String, String> p) {
		int userId = StubServer.intParam(p, "userid");
		if (!s.users.containsKey(userId)) {
			return StubServer.fail("用户不存在");
		}
		if (!s.blacks.containsKey(userId)) {
			s.blacks.put(userId, new HashMap<Integer, JSONObject>());
		}
		Map<Integer, JSONObject> rows = s.blacks.get(userId);
		if (StubServer.intParam(p, "opt") == 2) {
			if (rows.remove(StubServer.intParam(p, "blackid")) == null) {
				return StubServer.fail("黑名单中没有该用户");
			}
			return StubServer.envelope(1, "已移出黑名单", null);
		}
		int other = StubServer.intParam(p, "buserid");
		if (!s.users.containsKey(other) || other == userId) {
			return StubServer.fail("用户不存在");
		}
		for (JSONObject row : rows.values()) {
			if (row.getIntValue("buserid") == other) {
				return StubServer.fail("该用户已在黑名单中");
			}
		}
		JSONObject row = new JSONObject();
		row.put("id", ++lastBlackId);
		row.put("addDate", StubServer.now());
		row.put("buserid", other);
		row.put("addtype", StubServer.intParam(p, "addtype"));
		row.put("reason", StubServer.str(p, "reason"));
		rows.put(row.getIntValue("id"), row);
		JSONObject data = new JSONObject();
		data.put("id", row.get("id"));
		data.put("addDate", row.get("addDate"));
		return StubServer.envelope(1, StubServer.intParam(p, "addtype") == 2 ? "举报成功" : "已加入黑名单", data);
	}

	/** Adds the uploaded picture (its image-host key) to the user's album; answers the new ImgItem. */
	private static JSONObject addImage(StubServer s, Map<String, String> p) {
		int userId = StubServer.intParam(p, "userid");
		String key = StubServer.str(p, "imgurl");
		if (!s.users.containsKey(userId) || key == null) {
			return StubServer.fail("上传失败");
		}
		JSONObject picture = new JSONObject();
		picture.put("id", ++lastPictureId);
		picture.put("userId", userId);
		picture.put("imgUrl", key);
		picture.put("likeCount", 0);
		picture.put("commentCount", 0);
		s.pictures.put(lastPictureId, picture);
		return StubServer.envelope(1, "上传成功", picture);
	}

	private static JSONObject delImage(StubServer s, Map<String, String> p) {
		if (s.pictures.remove(StubServer.intParam(p, "id")) == null) {
			return StubServer.fail("图片不存在");
		}
		return StubServer.envelope(1, "删除成功", null);
	}
}
