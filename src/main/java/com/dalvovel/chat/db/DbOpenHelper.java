/*
 * Owns the single SQLite database that every DAO shares, with one file per account named from the
 * current user in AppContext. getInstance lazily builds one helper from the application context.
 * closeDB closes the database and clears the instance, so the next getInstance opens the file for
 * whichever user is current then. onCreate builds six tables. onUpgrade either applies an
 * incremental change from version 2 or drops and rebuilds the tables. The black_list and
 * my_friends_info schemas are built from the DAO column constants, so the column names the DAOs
 * use match the table.
 */
package com.dalvovel.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.umeng.fb.util.Log;
import com.dalvovel.chat.AppContext;

public class DbOpenHelper extends SQLiteOpenHelper{
	   private final String LOG_TAG = "DbOpenHelper";
	   /**
	    * Raising this number makes SQLiteOpenHelper call onUpgrade with the old number when an
	    * existing file is opened.
	    */
	   private static final int DATABASE_VERSION = 3;
	   /**
	    * Null until the first getInstance and again after closeDB.
	    */
	   private static DbOpenHelper instance;
	   private static final String USERNAME_TABLE_CREATE =
		            "CREATE TABLE uers ("
		                + "nick TEXT, "
		                + "username TEXT PRIMARY KEY);";
	   private static final String INVITE_MESSAGE_TABLE_CREATE = 
		            "CREATE TABLE new_friends_msgs ("
		                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
					    + "username TEXT, "
		                + "groupid TEXT, "
		                + "groupname TEXT, "
		                + "reason TEXT, "
		                + "status INTEGER, "
		                + "isInviteFromMe INTEGER, "
		                + "time TEXT); ";
	   /**
	    * id is the primary key here, which is what lets BlackInfoDao's replace overwrite a record
	    * with the same id instead of adding a second row.
	    */
	   private static final String BLACK_TABLE_CREATE =
	            "CREATE TABLE " + BlackInfoDao.TABLE_NAME + " ("
	                + (BlackInfoDao.COLUMN_NAME_ADD_DATE + " TEXT, ")
	                + (BlackInfoDao.COLUMN_NAME_B_ID + " INTEGER, ")
	                + (BlackInfoDao.COLUMN_NAME_EM_ID + " TEXT, ")
                	+ (BlackInfoDao.COLUMN_NAME_HEADER + " TEXT, ")
                	+ (BlackInfoDao.COLUMN_NAME_NAME + " TEXT, ")
                	+ BlackInfoDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY);";
	   /**
	    * rxid is part of the fresh schema; databases created at version 2 get it through the alter
	    * table in onUpgrade.
	    */
	   private static final String NOTIFY_TABLE_CREATE = "CREATE TABLE notify_table ("
		   		+ "cid INTEGER, "
	            + "create_time LONG, "
	            + "header TEXT, "
	            + "isDelete TEXT, "
	            + "lid LONG, "
	            + "notice_text TEXT, "
	            + "pid LONG, "
	            + "type INTEGER, "
	            + "uid LONG, "
	            + "rxid LONG, "
	            + "name TEXT, "
	            + "isRead TEXT, "
	            + "imgUrl TEXT, "
	            + "likeCount INTEGER, "
	            + "commentCount INTEGER, "
	            + "id INTEGER PRIMARY KEY);";
	   private static final String TREND_TABLE_CREATE = "CREATE TABLE trend_table ("
		            + "commentCount INTEGER, "
			   		+ "create_time LONG, "
		            + "emId TEXT, "
		            + "uHeader TEXT, "
		            + "imgDesc TEXT, "
		            + "imgUrl TEXT, "
		            + "isFriend INTEGER, "
		            + "isLike INTEGER, "
		            + "likeCount INTEGER, "
		            + "markName TEXT, "
		            + "userId INTEGER, "
		            + "id INTEGER PRIMARY KEY);";
	   /**
	    * userid is neither unique nor a key, so one row per person holds only as long as callers
	    * go through addPeople's check before insert. addMyInfo inserts without that check.
	    */
	   private static final String MY_INFO_TABLE_CREATE = 
			      "CREATE TABLE " + MyInfoDao.TABLE_NAME + " ("
		            + (MyInfoDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ")
		            + (MyInfoDao.COLUMN_NAME_USER_ID + " INTEGER, ")
		            + (MyInfoDao.COLUMN_NAME_CHAT_CODE + " TEXT, ")
		            + (MyInfoDao.COLUMN_NAME_IS_SYSTEM + " TEXT, ")
	                + (MyInfoDao.COLUMN_NAME_SYSTEM_USERID + " INTEGER, ")
	                + (MyInfoDao.COLUMN_NAME_ADD_DATE + " TEXT, ")
	                + (MyInfoDao.COLUMN_NAME_USERNAME + " TEXT, ")
	                + (MyInfoDao.COLUMN_NAME_NIKENAME + " TEXT, ")
	                + (MyInfoDao.COLUMN_NAME_EMID + " TEXT, ")
	                + (MyInfoDao.COLUMN_NAME_REMARK_NAME + " TEXT, ")
	                + (MyInfoDao.COLUMN_NAME_HEADER + " TEXT, ")
	                + (MyInfoDao.COLUMN_NAME_SEX + " TEXT, ")
	                + (MyInfoDao.COLUMN_NAME_BIRTHDAY + " TEXT, ")
	                + (MyInfoDao.COLUMN_NAME_LONGITUDE + " TEXT, ")
	                + (MyInfoDao.COLUMN_NAME_LATITUDE + " TEXT, ")
	                + (MyInfoDao.COLUMN_NAME_TITLE + " TEXT, ")
	                + (MyInfoDao.COLUMN_NAME_LAST_LOGIN_DATE + " TEXT, ")
	                + (MyInfoDao.COLUMN_NAME_DISTENCE + " TEXT, ")
	                + (MyInfoDao.COLUMN_NAME_DETAIL_PLACE + " INTEGER, ")
	                + (MyInfoDao.COLUMN_NAME_CITY + " TEXT, ")
	                + (MyInfoDao.COLUMN_NAME_STATE + " INTEGER, ")
	                + "pre_column1 TEXT, "
	                + "pre_column2 TEXT); ";
	   private DbOpenHelper(Context context) {
	        // The file name is fixed when the helper is built; a later change of user name only
	        // takes effect after closeDB and a new getInstance.
	        super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	        Log.d(LOG_TAG, "数据库创建完成.");
	    }	   
	    public static DbOpenHelper getInstance(Context context) {
	        if (instance == null) {
	            // The application context is stored so the static singleton does not keep an
	            // Activity alive.
	            instance = new DbOpenHelper(context.getApplicationContext());
	        }
	        return instance;
	    }	   
	    private static String getUserDatabaseName() {
	        // For a user name "u1" the file is "u1_demo.db", so each account keeps separate
	        // tables.
	        return AppContext.getInstance().getUserName() + "_demo.db";
	    }	    
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	    	// SQLiteOpenHelper runs onCreate only for a new file, inside a transaction, and
	    	// onUpgrade calls it again after dropping tables.
	    	db.execSQL(BLACK_TABLE_CREATE);
	        db.execSQL(USERNAME_TABLE_CREATE);
		    db.execSQL(INVITE_MESSAGE_TABLE_CREATE);
		    db.execSQL(MY_INFO_TABLE_CREATE);
		    db.execSQL(NOTIFY_TABLE_CREATE);
		    db.execSQL(TREND_TABLE_CREATE);
	        Log.d(LOG_TAG, "数据库表创建完成.");
	    }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    	// Going from 2 to 3 keeps the existing data: it adds the rxid column and creates
	    	// trend_table, which version 2 lacked.
	    	if (oldVersion == 2) {
	    		db.execSQL("alter table notify_table add column rxid LONG");
	    		db.execSQL(TREND_TABLE_CREATE);
			}else {
		        // Drop older table if existed
		        db.execSQL("drop table uers");
		        // For any other old version the tables are dropped and rebuilt, so all data stored
		        // in them is lost.
		        db.execSQL("drop table new_friends_msgs");
		        db.execSQL("drop table " + MyInfoDao.TABLE_NAME);
		        db.execSQL("drop table " + BlackInfoDao.TABLE_NAME);
		        db.execSQL("drop table notify_table");
		        // Create tables again
		        onCreate(db);
			}
	    }	    
	    /**
	     * Opens the database if it is not yet open, closes it, prints and swallows any exception,
	     * and clears instance either way. DAOs built earlier still hold the old helper object.
	     */
	    public void closeDB() {
	        if (instance != null) {
	        	try {
	        		SQLiteDatabase db = instance.getWritableDatabase();
	        		db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
	            instance = null;
	        }
	    }

}
