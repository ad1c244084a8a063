/*
 * Deletes invitation rows in new_friends_msgs sent by a given username, using the DbOpenHelper
 * instance returned by getInstance.
 */
package com.dalvovel.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 好友/群邀请消息表 new_friends_msgs
 */
public class InviteMessgeDao {
	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_FROM = "username";

	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 删除来自 username 的邀请消息
	 */
	public void deleteMessage(String username) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// When the database is not open the call does nothing and reports nothing.
		if (db.isOpen()) {
			// The bound argument removes every row from that sender; no match deletes nothing.
			db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[] { username });
		}
	}
}
