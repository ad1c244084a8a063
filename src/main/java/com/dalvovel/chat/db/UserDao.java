/*
 * Reads the uers table into a map keyed by username, building domain User objects that carry only
 * username and nick; header is left null.
 */
package com.dalvovel.chat.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvovel.chat.domain.User;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天联系人表 uers
 */
public class UserDao {
	public static final String TABLE_NAME = "uers";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";

	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 所有联系人，以 username 为键
	 */
	public Map<String, User> getContactList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, User> users = new HashMap<String, User>();
		// A closed database gives an empty map, never null.
		if (db.isOpen()) {
			// Every column is selected, but only username and nick are read.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cursor.moveToNext()) {
				User user = new User();
				user.setUsername(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
				user.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK)));
				// A repeated username overwrites the earlier entry, so the map holds one contact
				// per username.
				users.put(user.getUsername(), user);
			}
			cursor.close();
		}
		return users;
	}
}
