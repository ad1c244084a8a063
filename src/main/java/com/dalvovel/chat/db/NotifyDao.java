/*
 * Persists notifications in notify_table and the trends they carry in trend_table, linked by the
 * rxid column, and keeps an unread count and an unread flag in the user SharedPreferences. Each
 * write goes through replaceNotice, which first upserts the attached trend and then the notice
 * row. getNoticeList reads the notices back without the locally deleted ones, newest first, and
 * attaches the stored trend to those of type above 4. The count and the flag are separate values;
 * changing one does not touch the other.
 */
package com.dalvovel.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvovel.chat.Constant;
import com.dalvovel.chat.bean.NotifyItem;
import com.dalvovel.chat.bean.Trend;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知数据库操作。动态通知（type > 4）带的动态存在 trend_table 中，以 rxid 关联。
 * 未读通知数和未读标记存在用户的 SharedPreferences 中。
 */
public class NotifyDao {
	public static final String TABLE_NAME = "notify_table";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_CID = "cid";
	public static final String COLUMN_NAME_CREATE_TIME = "create_time";
	public static final String COLUMN_NAME_HEADER = "header";
	public static final String COLUMN_NAME_IS_DELETE = "isDelete";
	public static final String COLUMN_NAME_LID = "lid";
	public static final String COLUMN_NAME_NOTICE_TEXT = "notice_text";
	public static final String COLUMN_NAME_PID = "pid";
	public static final String COLUMN_NAME_TYPE = "type";
	public static final String COLUMN_NAME_UID = "uid";
	public static final String COLUMN_NAME_RXID = "rxid";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_IS_READ = "isRead";
	public static final String COLUMN_NAME_IMG_URL = "imgUrl";
	public static final String COLUMN_NAME_LIKE_COUNT = "likeCount";
	public static final String COLUMN_NAME_COMMENT_COUNT = "commentCount";

	public static final String TREND_TABLE_NAME = "trend_table";

	/** 本地删除的通知 isDelete 为 "0"（ORNotifyAdapter） */
	private static final String DELETED = "0";

	/**
	 * Comes from DbOpenHelper.getInstance.
	 */
	private DbOpenHelper dbHelper;
	private SharedPreferences sp;

	public NotifyDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
		sp = context.getSharedPreferences(Constant.USER_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * 保存一条通知，id 相同则覆盖
	 */
	public void saveNotice(NotifyItem item) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// If the database is not open the notice is dropped without any error.
		if (db.isOpen()) {
			replaceNotice(db, item);
		}
	}

	/**
	 * cover 为 false 时先清空表，为 true 时合并（id 相同则覆盖）
	 */
	public void saveNoticeList(List<NotifyItem> items, boolean cover) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Without cover every notice row is deleted before the list is written, so the list
			// replaces the table; trend_table is not cleared here.
			if (!cover) {
				db.delete(TABLE_NAME, null, null);
			}
			for (NotifyItem item : items) {
				// Null entries are skipped rather than failing the whole batch.
				if (item != null) {
					replaceNotice(db, item);
				}
			}
		}
	}

	private void replaceNotice(SQLiteDatabase db, NotifyItem item) {
		// When the notice has no rxId but carries a trend, the trend's own id is stored instead;
		// for example rxId 0 with rx.getId() 57 stores rxid 57, which is what lets getNoticeList
		// find the trend again.
		long rxId = item.rxId;
		if (item.rx != null) {
			if (rxId == 0) {
				rxId = item.rx.getId();
			}
			// Each save rewrites the trend row, so the latest like and comment counts replace
			// those stored before.
			db.replace(TREND_TABLE_NAME, null, getTrendValues(item.rx));
		}
		// Each column written here has a matching read in getNoticeList; a new column must be
		// added in both places.
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, item.id);
		values.put(COLUMN_NAME_CID, item.cid);
		values.put(COLUMN_NAME_CREATE_TIME, item.createTime);
		values.put(COLUMN_NAME_HEADER, item.uHeader);
		values.put(COLUMN_NAME_IS_DELETE, item.isDelete);
		values.put(COLUMN_NAME_LID, item.lid);
		values.put(COLUMN_NAME_NOTICE_TEXT, item.noticeText);
		values.put(COLUMN_NAME_PID, item.pid);
		values.put(COLUMN_NAME_TYPE, item.type);
		values.put(COLUMN_NAME_UID, item.uid);
		values.put(COLUMN_NAME_RXID, rxId);
		values.put(COLUMN_NAME_NAME, item.uName);
		values.put(COLUMN_NAME_IS_READ, item.isRead);
		values.put(COLUMN_NAME_IMG_URL, item.imgUrl);
		values.put(COLUMN_NAME_LIKE_COUNT, item.likeCount);
		values.put(COLUMN_NAME_COMMENT_COUNT, item.commentCount);
		// replace lets a notice whose key already exists be rewritten instead of failing.
		db.replace(TABLE_NAME, null, values);
	}

	/**
	 * These column names are repeated as literals in getTrend and must match it exactly; nikeName
	 * is not written.
	 */
	private ContentValues getTrendValues(Trend trend) {
		ContentValues values = new ContentValues();
		values.put("id", trend.getId());
		values.put("commentCount", trend.getCommentCount());
		values.put("create_time", trend.getCreateTime());
		values.put("emId", trend.getEmId());
		values.put("uHeader", trend.getUheader());
		values.put("imgDesc", trend.getImgDesc());
		values.put("imgUrl", trend.getImgUrl());
		values.put("isFriend", trend.getIsFriend());
		values.put("isLike", trend.getIsLike());
		values.put("likeCount", trend.getLikeCount());
		values.put("markName", trend.getMarkName());
		values.put("userId", trend.getUserId());
		return values;
	}

	/**
	 * 未删除的通知，最新的在前
	 */
	public ArrayList<NotifyItem> getNoticeList() {
		ArrayList<NotifyItem> items = new ArrayList<NotifyItem>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			// In SQL, NULL != '0' is not true, so the explicit "is null" branch is needed to keep
			// rows that never had isDelete set; for example "1" and null are kept, "0" is dropped.
			// Ties on create_time fall back to id, newest first.
			Cursor cursor = db.query(TABLE_NAME, null,
					COLUMN_NAME_IS_DELETE + " is null or " + COLUMN_NAME_IS_DELETE + " != ?",
					new String[] { DELETED }, null, null,
					COLUMN_NAME_CREATE_TIME + " desc, " + COLUMN_NAME_ID + " desc");
			while (cursor.moveToNext()) {
				NotifyItem item = new NotifyItem();
				item.id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
				item.cid = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CID));
				item.createTime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_CREATE_TIME));
				item.uHeader = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEADER));
				item.isDelete = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IS_DELETE));
				item.lid = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_LID));
				item.noticeText = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NOTICE_TEXT));
				item.pid = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_PID));
				item.type = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TYPE));
				item.uid = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_UID));
				item.rxId = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_RXID));
				item.uName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
				item.isRead = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IS_READ));
				item.imgUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IMG_URL));
				item.likeCount = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_LIKE_COUNT));
				item.commentCount = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_COMMENT_COUNT));
				// Only notices above type 4 with a non-zero rxid get a trend; others keep rx null,
				// and rx also stays null if trend_table has no matching row.
				if (item.type > 4 && item.rxId != 0) {
					item.rx = getTrend(db, item.rxId);
				}
				items.add(item);
			}
			cursor.close();
		}
		return items;
	}

	private Trend getTrend(SQLiteDatabase db, long rxId) {
		Trend trend = null;
		// The id is bound as text and SQLite compares it against the stored id.
		Cursor cursor = db.query(TREND_TABLE_NAME, null, "id = ?",
				new String[] { String.valueOf(rxId) }, null, null, null);
		// Only the first matching row is read; no row leaves the result null.
		if (cursor.moveToFirst()) {
			trend = new Trend();
			trend.setId(cursor.getInt(cursor.getColumnIndex("id")));
			trend.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentCount")));
			trend.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
			trend.setEmId(cursor.getString(cursor.getColumnIndex("emId")));
			trend.setUheader(cursor.getString(cursor.getColumnIndex("uHeader")));
			trend.setImgDesc(cursor.getString(cursor.getColumnIndex("imgDesc")));
			trend.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
			trend.setIsFriend(cursor.getInt(cursor.getColumnIndex("isFriend")));
			trend.setIsLike(cursor.getInt(cursor.getColumnIndex("isLike")));
			trend.setLikeCount(cursor.getInt(cursor.getColumnIndex("likeCount")));
			trend.setMarkName(cursor.getString(cursor.getColumnIndex("markName")));
			trend.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
		}
		cursor.close();
		return trend;
	}

	/** 未读通知数加一 */
	public void addUnReadNotify() {
		// A missing count reads as 0, so the first call stores 1; commit writes synchronously
		// before returning.
		int count = sp.getInt(Constant.USER_UNREAD_NOTIFY, 0);
		sp.edit().putInt(Constant.USER_UNREAD_NOTIFY, count + 1).commit();
	}

	/** 未读通知数减一，不小于 0 */
	public void delOneUnReadNotify() {
		int count = sp.getInt(Constant.USER_UNREAD_NOTIFY, 0);
		// At 0 nothing is written, so the count never goes negative.
		if (count > 0) {
			sp.edit().putInt(Constant.USER_UNREAD_NOTIFY, count - 1).commit();
		}
	}

	/** 是否有新通知（消息页小红点） */
	public void setUnReadNotifyFlage(boolean flage) {
		sp.edit().putBoolean(Constant.USER_UNREAD_NOTIFY_FLAGE, flage).commit();
	}

	public boolean HasUnReadNotifyFlage() {
		// Defaults to false when the flag has never been stored.
		return sp.getBoolean(Constant.USER_UNREAD_NOTIFY_FLAGE, false);
	}
}
