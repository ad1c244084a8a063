/*
 * Plain fields of one like record: the liker's uid, name, avatar, sex, title and birthday, plus
 * record ids and creation time.
 */
package com.dalvovel.chat.bean;

/**
 * 点赞列表item 各图片、动态之间点赞列表相同
 */
public class LikeItem
{

	public int id;

	public long lid;

	public long rxId;

	public long createTime;

	public String isDelete;

	public int uid;

	public String uName;

	public String uHeader;

	public String sex;

	public String title;

	public String birthday;
}
