/*
 * Keeps a local copy of the user's relations (friend, followed, fan, blocked) in my_friends_info,
 * one row per person, with a state column holding one of the four constants. addMyInfo
 * bulk-inserts three lists. addPeople inserts, updates or deletes a single person after checking
 * by userid whether a row exists. The query methods read lists, counts and states back by state,
 * userid or emId. All written rows are built by getContentValuesByState, so the set of columns
 * written comes from one place. All work goes through the shared DbOpenHelper singleton.
 */
package com.dalvovel.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvovel.chat.bean.MyInfo;
import com.dalvovel.chat.bean.People;

import java.util.ArrayList;

public class MyInfoDao {
    private final String LOG_TAG = "MyInfoDao";
    /**
     * Also serves as the lock object in addMyInfo.
     */
    private DbOpenHelper dbHelper;

    public static final String TABLE_NAME = "my_friends_info";
    /**客户表单*/
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_USER_ID = "userid";
    public static final String COLUMN_NAME_CHAT_CODE = "chatcode";
    public static final String COLUMN_NAME_IS_SYSTEM = "issystem";
    public static final String COLUMN_NAME_SYSTEM_USERID = "systemuserId";
    public static final String COLUMN_NAME_ADD_DATE = "addDate";
    public static final String COLUMN_NAME_NIKENAME = "nikename";
    public static final String COLUMN_NAME_USERNAME = "username";
    public static final String COLUMN_NAME_EMID = "emId";
    public static final String COLUMN_NAME_REMARK_NAME = "remarkName";
    public static final String  COLUMN_NAME_HEADER = "header";
    public static final String  COLUMN_NAME_SEX = "sex";
    public static final String  COLUMN_NAME_BIRTHDAY = "birthday";
    public static final String  COLUMN_NAME_LONGITUDE = "longitude";
    public static final String  COLUMN_NAME_LATITUDE = "latitude";
    public static final String  COLUMN_NAME_TITLE = "title";
    public static final String  COLUMN_NAME_LAST_LOGIN_DATE = "lastLoginDate";
    public static final String  COLUMN_NAME_DISTENCE = "distence";
    public static final String COLUMN_NAME_CITY = "city";
    public static final String COLUMN_NAME_DETAIL_PLACE = "detailPlace";
    /**客户表单state字段的状态*/
    public static final int MY_FRIEND_STATE = 1;
    public static final int MY_ATTENTION_STATE = 2;
    public static final int MY_FAN_STATE = 3;
    public static final int MY_BLACKLIST_STATE = 4;
    /**
     * Holds 1 to 4 from the constants above; -1 is never stored, but getUserState returns it for
     * an absent user and addPeople reads it as a request to delete.
     */
    public static final String  COLUMN_NAME_STATE = "state";

    public MyInfoDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * 把客户数据一次性按照状态添加到数据库,先添加关注用户，再添加粉丝，再添加好友
     * @param myInfo
     */
    public void addMyInfo(MyInfo myInfo){
        // A null argument returns silently with nothing written.
        if(myInfo == null) return;
        // Locks on the shared helper, so only other code that also synchronizes on that object
        // waits; the other methods in this class take no lock.
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Inserts run without an existence check, so calling this twice doubles the rows. A
            // person in two lists gets two rows with different states. Lists are written in order:
            // followed, fans, friends.
            if(myInfo.attentionList != null && myInfo.attentionList.size()>0) {//关注的人
                for (People people : myInfo.attentionList) {
                    ContentValues contentVal = getContentValuesByState(people,MY_ATTENTION_STATE);
                    db.insert(TABLE_NAME, null, contentVal);
                }
            }
            if(myInfo.fansList != null && myInfo.fansList.size()>0) {//粉丝
                for (People people : myInfo.fansList) {
                    ContentValues contentVal = getContentValuesByState(people,MY_FAN_STATE);
                   db.insert(TABLE_NAME, null, contentVal);
                }
            }
            if(myInfo.friendList != null && myInfo.friendList.size()>0) {//好友
                for (People people : myInfo.friendList) {
                    ContentValues contentVal = getContentValuesByState(people,MY_FRIEND_STATE);
                    db.insert(TABLE_NAME, null, contentVal);
                }
            }
        }
    }

    /**
     * 根据用户状态动态修改
     * @param people
     * @param myInfoState 如果state = -1  删除该人
     */
    public void addPeople(People people,int myInfoState){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // -1 deletes every row with this userid and returns; the existence check just skips the
        // delete when no row is found.
        if(myInfoState == -1) {
            if(isExistUser(people.getUserId() + ""))
            db.delete(TABLE_NAME,
                    COLUMN_NAME_USER_ID + "=?", new String[]{people.getUserId() + ""});
            return;
        }
        ContentValues contentVal = getContentValuesByState(people, myInfoState);
        // If a row exists, update rewrites every row with this userid, state included. Moving a
        // fan (3) to friend (1) changes the row in place, and the fan count drops by one while the
        // friend count rises by one.
        if(!isExistUser(people.getUserId() + "")){
            db.insert(TABLE_NAME, null, contentVal);
        }else {
            db.update(TABLE_NAME, contentVal,
                    COLUMN_NAME_USER_ID + "=?", new String[]{people.getUserId() + ""});
        }
    }

    /**
     * Copies every People field this table stores and sets state from the argument rather than
     * from the People object.
     */
    private ContentValues getContentValuesByState(People people,int myInfoState){
        ContentValues contentVal = new ContentValues();

        contentVal.put(COLUMN_NAME_USER_ID, people.getUserId());
        contentVal.put(COLUMN_NAME_CHAT_CODE, people.getChatCode());
        contentVal.put(COLUMN_NAME_IS_SYSTEM, people.getIsSystem());
        contentVal.put(COLUMN_NAME_SYSTEM_USERID, people.getSystemUserId());
        contentVal.put(COLUMN_NAME_ADD_DATE, people.getAddDate());
        contentVal.put(COLUMN_NAME_USERNAME, people.getUsername());
        contentVal.put(COLUMN_NAME_NIKENAME, people.getNikename());
        contentVal.put(COLUMN_NAME_EMID, people.getEmId());
        contentVal.put(COLUMN_NAME_REMARK_NAME, people.getRemarkName());
        contentVal.put(COLUMN_NAME_HEADER, people.getHeader());
        contentVal.put(COLUMN_NAME_SEX, people.getSex());
        contentVal.put(COLUMN_NAME_BIRTHDAY, people.getBirthday());
        contentVal.put(COLUMN_NAME_LONGITUDE, people.getLongitude());
        contentVal.put(COLUMN_NAME_LATITUDE, people.getLatitude());
        contentVal.put(COLUMN_NAME_TITLE, people.getTitle());
        contentVal.put(COLUMN_NAME_LAST_LOGIN_DATE, people.getLastLoginDate());
        contentVal.put(COLUMN_NAME_DISTENCE, people.getDistence());
        contentVal.put(COLUMN_NAME_DETAIL_PLACE, people.getDetailPlace());
        contentVal.put(COLUMN_NAME_CITY, people.getCity());
        contentVal.put(COLUMN_NAME_STATE, myInfoState);
        return contentVal;
    }

    /**
     * 根据用户状态获取好友  !!现在含有经纬度，所以要求赋值时要赋上经纬度
     * @param friendState
     * @return 该状态下的用户列表
     */
    public ArrayList<People> getMyFriendListByState(int friendState){
        // Only twelve columns are read back; fields such as chatcode, emId, city and addDate stay
        // unset on the returned People.
        ArrayList<People> friendList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = new String[]{
                COLUMN_NAME_USER_ID,COLUMN_NAME_LONGITUDE,COLUMN_NAME_LATITUDE,COLUMN_NAME_NIKENAME,
                COLUMN_NAME_SEX,COLUMN_NAME_TITLE,COLUMN_NAME_BIRTHDAY,COLUMN_NAME_DISTENCE,
                COLUMN_NAME_HEADER,COLUMN_NAME_LAST_LOGIN_DATE,COLUMN_NAME_USERNAME,COLUMN_NAME_REMARK_NAME
        };
        // state is an INTEGER column, so the bound string "1" matches a stored 1 numerically.
        Cursor cursor = db.query(TABLE_NAME, columns,
                COLUMN_NAME_STATE + "=?",
                new String[]{friendState + ""}, null, null, null);
        while (cursor.moveToNext()){
            People friend = new People();

            int userId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_USER_ID));
            friend.setUserId(userId);
            String longitude = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LONGITUDE));
            friend.setLongitude(longitude);
            String latitude = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LATITUDE));
            friend.setLatitude(latitude);
            String nikename = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NIKENAME));
            friend.setNikename(nikename);
            String sex = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SEX));
            friend.setSex(sex);
            String title = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TITLE));
            friend.setTitle(title);
            String birthday = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BIRTHDAY));
            friend.setBirthday(birthday);
            String distence = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DISTENCE));
            friend.setDistence(distence);
            String header = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEADER));
            friend.setHeader(header);
            String loginDate = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LAST_LOGIN_DATE));
            friend.setLastLoginDate(loginDate);
            String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USERNAME));
            friend.setUsername(username);
            String remarkname = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REMARK_NAME));
            friend.setRemarkName(remarkname);
            friendList.add(friend);
        }
        cursor.close();
        return friendList;
    }

    /**
     * count(id) over rows in the given state. The aggregate always yields one row, so an empty
     * state gives 0, and duplicate rows for one person are each counted.
     */
    private int calculateFriendCountByState(int friendState){
        int count = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{"count(" + COLUMN_NAME_ID + ")"},
                COLUMN_NAME_STATE + "=?",
                new String[]{friendState + ""}, null, null, null);
        if(cursor.moveToFirst()){
           count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * 计算好友数量
     * @return 好友数量文本
     */
    public String getFriendText(){
        int count = calculateFriendCountByState(MY_FRIEND_STATE);
        // With five friend rows this returns "好友(5)".
        return "好友" + "(" + count + ")";
    }

    /**
     * 计算关注人数
     * @return 关注人数文本
     */
    public String getAttentionText(){
        int count = calculateFriendCountByState(MY_ATTENTION_STATE);
        return "关注" + "(" + count + ")";
    }

    /**
     * 计算粉丝数量
     * @return 粉丝数量文本
     */
    public String getFanText(){
        int count = calculateFriendCountByState(MY_FAN_STATE);
        return "粉丝" + "(" + count + ")";
    }

    /**
     * 清除全部数据
     */
    public void clearAllData() {
        // Removes rows of every state, not just one list.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * 某人是否存在  1-好友，2-关注  ，3-粉丝 4-黑名单，-1代表不存在
     * @param userid
     * @return 是否存在
     */
    public boolean isExistUser(String userid) {   	
        // Any stored state counts as existing, including 4 (blocked).
        int userState = getUserState(userid);
        return userState == -1 ? false : true;
    }
    
    /**
     * 通过emId判断是否是客户
     * @param emId
     * @return 是否存在
     */
    public boolean isExistUserByEmID(String emId) {   	
        int userState = getUserStateByEmID(emId);
        return userState == -1 ? false : true;
    }
    
    /**
     * 判断用户是什么状态  通过userid
     * @param userid
     * @return -1代表不存在
     */
    public int getUserState(String userid) {   	
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(TABLE_NAME, new String[] { COLUMN_NAME_STATE },
                COLUMN_NAME_USER_ID + "=?", new String[] { userid }, null,
                null, null);
        // Without an ORDER BY, a userid with several rows yields whichever matching row SQLite
        // returns first.
        boolean isHasValue = c.moveToNext();
        if (isHasValue) {
        	int state = c.getInt(c.getColumnIndex(COLUMN_NAME_STATE));
        	c.close();
        	return state;
		}else {
			c.close();
			return -1;
		}
    }
    
    /**
     * 通过em_ID判断是什么状态
     * @param emId
     * @return  -1代表不存在
     */
    public int getUserStateByEmID(String emId) {   	
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Same lookup as getUserState but keyed on the emId column, which addMyInfo and addPeople
        // fill from People.getEmId.
        Cursor c = db.query(TABLE_NAME, new String[] { COLUMN_NAME_STATE },
                COLUMN_NAME_EMID + "=?", new String[] { emId }, null,
                null, null);
        boolean isHasValue = c.moveToNext();
        if (isHasValue) {
        	int state = c.getInt(c.getColumnIndex(COLUMN_NAME_STATE));
        	c.close();
        	return state;
		}else {
			c.close();
			return -1;
		}
    }

    /**
     * 根据userid更新备注名
     * @param userid
     * @param remarkName
     */
    public void updateRemarkNameByUserId(String userid,String remarkName){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NAME_REMARK_NAME,remarkName);
        // Changes the remark name on every row with this userid; if no row exists, nothing is
        // inserted and the call has no effect.
        db.update(TABLE_NAME, cv, COLUMN_NAME_USER_ID + "=?", new String[]{userid});
    }
}
