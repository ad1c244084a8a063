/*
 * Turns server JSON strings into bean objects and lists with fastjson. Each method parses the text
 * into a JSONObject or JSONArray, writes it back to a JSON string, and binds that string to the
 * target class. The first group rejects null or short input by returning null, and some list
 * parsers also return null when no array is produced.
 */
package com.dalvovel.chat.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvovel.chat.bean.BlackInfo;
import com.dalvovel.chat.bean.Envelope;
import com.dalvovel.chat.bean.HomeInfo;
import com.dalvovel.chat.bean.LikeItem;
import com.dalvovel.chat.bean.NotifyItem;
import com.dalvovel.chat.bean.People;
import com.dalvovel.chat.bean.PictureDetail;
import com.dalvovel.chat.bean.Trend;
import com.dalvovel.chat.bean.User;
import com.dalvovel.chat.domain.BlumCommentInfo;
import com.dalvovel.chat.domain.WaywardCommentDeatil;
import com.dalvovel.chat.domain.WaywardCommentInfo;

import java.util.ArrayList;

public class JsonUtils {
	
	/**
	 * Input under 10 characters yields null; a message carrying "RX":"newMsg" yields an empty
	 * NotifyItem without binding any fields.
	 */
	public static NotifyItem parseNotifyItem(String json) {
		if (json != null && json.length() >= 10) {
			if (json.contains("\"RX\":\"newMsg\"")) {
				return new NotifyItem();
			}

			JSONObject item = JSON.parseObject(json);
			return JSON.parseObject(item.toJSONString(), NotifyItem.class);
		}

		return null;
	}

	public static ArrayList<NotifyItem> parseNotifyList(String json) {
		// The length check means short inputs such as "[]", which has length 2, return null
		// instead of an empty list.
		if (json != null && json.length() >= 10) {
			JSONArray items = JSON.parseArray(json);
			return (ArrayList<NotifyItem>) JSON.parseArray(items.toJSONString(), NotifyItem.class);
		}

		return null;
	}

	public static ArrayList<Trend> parseTrendList(String json) {
		if (json != null && json.length() >= 10) {
			JSONArray items = JSON.parseArray(json);
			return (ArrayList<Trend>) JSON.parseArray(items.toJSONString(), Trend.class);
		}

		return null;
	}

	public static ArrayList<LikeItem> parseLikeList(String json) {
		if (json != null && json.length() >= 10) {
			JSONArray items = JSON.parseArray(json);
			return (ArrayList<LikeItem>) JSON.parseArray(items.toJSONString(), LikeItem.class);
		}

		return null;
	}

	public static Envelope parseEnvelope(String json) {
		if (json != null && json.length() >= 10) {
			JSONObject item = JSON.parseObject(json);
			return JSON.parseObject(item.toJSONString(), Envelope.class);
		}

		return null;
	}

	/**
	 * No length check here or in homeInfo, parseBlacklist, parsePictureDetail or
	 * trendCommentDetailInfo, so input fastjson cannot parse throws rather than returning null.
	 */
	public static User parseUser(String json) {
		JSONObject item = JSON.parseObject(json);
		return JSON.parseObject(item.toJSONString(), User.class);
	}

	public static HomeInfo homeInfo(String json) {
		JSONObject item = JSON.parseObject(json);
		return JSON.parseObject(item.toJSONString(), HomeInfo.class);
	}

	/**
	 * Returns null when fastjson produces no array; the same guard is used by parseTrends,
	 * parseComments and parseWayWardComments.
	 */
	public static ArrayList<People> parsePeoples(String json) {
		JSONArray items = JSON.parseArray(json);
		return items == null ? null : (ArrayList<People>) JSON.parseArray(items.toJSONString(), People.class);
	}

	public static ArrayList<BlackInfo> parseBlacklist(String json) {
		JSONArray items = JSON.parseArray(json);
		return (ArrayList<BlackInfo>) JSON.parseArray(items.toJSONString(), BlackInfo.class);
	}

	public static ArrayList<Trend> parseTrends(String json) {
		JSONArray items = JSON.parseArray(json);
		return items == null ? null : (ArrayList<Trend>) JSON.parseArray(items.toJSONString(), Trend.class);
	}

	public static PictureDetail parsePictureDetail(String json) {
		JSONObject item = JSON.parseObject(json);
		return JSON.parseObject(item.toJSONString(), PictureDetail.class);
	}

	public static ArrayList<BlumCommentInfo> parseComments(String json) {
		JSONArray items = JSON.parseArray(json);
		return items == null ? null : (ArrayList<BlumCommentInfo>) JSON.parseArray(items.toJSONString(), BlumCommentInfo.class);
	}

	public static WaywardCommentDeatil trendCommentDetailInfo(String json) {
		JSONObject item = JSON.parseObject(json);
		return JSON.parseObject(item.toJSONString(), WaywardCommentDeatil.class);
	}

	public static ArrayList<WaywardCommentInfo> parseWayWardComments(String json) {
		JSONArray items = JSON.parseArray(json);
		return items == null ? null : (ArrayList<WaywardCommentInfo>) JSON.parseArray(items.toJSONString(), WaywardCommentInfo.class);
	}
}
