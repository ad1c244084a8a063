/*
 * Stores the block list in the black_list table of the per-user database shared through
 * DbOpenHelper, turning each BlackInfo and its nested People into one row keyed by the record id,
 * and back again. Every write goes through replace, so a row with an existing id is overwritten
 * rather than duplicated. The bulk save can first empty the table. Reads rebuild BlackInfo objects
 * with only the stored People fields set. isExistUser looks a person up by the blocked user's id
 * in b_id, not by the record id.
 */
package com.dalvovel.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvovel.chat.bean.BlackInfo;
import com.dalvovel.chat.bean.People;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单数据库操作
 */
public class BlackInfoDao {
	/**
	 * Comes from DbOpenHelper.getInstance, so this DAO writes to the same database file as
	 * MyInfoDao.
	 */
	private DbOpenHelper dbHelper;
	
	public static final String TABLE_NAME = "black_list";
	public static final String COLUMN_NAME_EM_ID="em_id";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_HEADER = "header";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_B_ID = "b_id";
	public static final String COLUMN_NAME_ADD_DATE = "add_date";

	public BlackInfoDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * Passes cover=false, which empties the table before inserting, so the given list replaces the
	 * whole stored block list.
	 */
	public void saveContactList(List<BlackInfo> contactList) {
		saveContactList(contactList, false);
	}
	public void saveContactList(List<BlackInfo> contactList, boolean cover) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// With cover=true the old rows stay and only rows whose id matches an incoming record
			// are replaced, so the call merges instead of replacing.
			if (!cover) {
				db.delete(TABLE_NAME, null, null);
			}
			for (BlackInfo blackInfo : contactList) {
				// Entries that are null or have a null bUser are skipped without error; a list of
				// three with one null bUser writes two rows.
				if(blackInfo==null||blackInfo.bUser==null) continue;
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ID, blackInfo.getId());
				values.put(COLUMN_NAME_ADD_DATE, blackInfo.getAddDate());
				People user = blackInfo.bUser;
				values.put(COLUMN_NAME_B_ID, user.getUserId());
				// The nickname wins and the username is only a fallback; getContactList reads this
				// value back into nikename, so the two cannot be told apart after a reload.
				String username = user.getNikename();
				if(username == null) username = user.getUsername();
				values.put(COLUMN_NAME_NAME, username);
				values.put(COLUMN_NAME_EM_ID,user.getEmId());
				values.put(COLUMN_NAME_HEADER, user.getHeader());
				// id is the table's primary key, so replace deletes any row with the same id and
				// inserts this one.
				db.replace(TABLE_NAME, null, values);
			}
		}
	}

	public ArrayList<BlackInfo> getContactList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<BlackInfo> contactList = new ArrayList<BlackInfo>();
		// If the database is not open, the result is an empty list rather than null.
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cursor.moveToNext()) {
				BlackInfo blackInfo = new BlackInfo();
				People user = new People();
				int id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
				blackInfo.setId(id);
				int b_id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_B_ID));
				user.setUserId(b_id);
				String add_date = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ADD_DATE));
				blackInfo.setAddDate(add_date);
				String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
				user.setNikename(username);
				String emId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EM_ID));
				user.setEmId(emId);
				String header = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEADER));
				user.setHeader(header);
				blackInfo.bUser=user;
				contactList.add(blackInfo);
			}
			cursor.close();
		}
		return contactList;
	}

	public void deleteContact(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// The int id is turned into a string bind argument for the where clause; a missing id
			// deletes nothing.
			db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[]{id+""});
		}
	}

	/**
	 * Has no null checks, unlike saveContactList, so the caller must pass a non-null blackInfo
	 * with a non-null bUser. The values are built before the isOpen check.
	 */
	public void saveContact(BlackInfo blackInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, blackInfo.getId());
		values.put(COLUMN_NAME_ADD_DATE, blackInfo.getAddDate());
		People user = blackInfo.bUser;
		values.put(COLUMN_NAME_B_ID, user.getUserId());
		String username = user.getNikename();
		if(username == null) username = user.getUsername();
		values.put(COLUMN_NAME_NAME, username);
		values.put(COLUMN_NAME_EM_ID,user.getEmId());
		values.put(COLUMN_NAME_HEADER, user.getHeader());
		if (db.isOpen()) {
			db.replace(TABLE_NAME, null, values);
		}
	}
	
	/**
	 * 判断用户是否在黑名单中  通过userid
	 * @param userid
	 * @return 是否存在
	 */
	public boolean isExistUser(String userid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// b_id is an INTEGER column, so SQLite compares the string argument numerically: "12"
		// matches a stored 12.
		Cursor c = db.query(TABLE_NAME, new String[] { COLUMN_NAME_B_ID },
				COLUMN_NAME_B_ID + "=?", new String[] { userid }, null,
				null, null);
		// True as soon as at least one row matches; the cursor is closed before returning.
		boolean isHasValue = c.moveToNext();
		c.close();
		return isHasValue;
	}	
	
	
}
