/*
 * One notification entry. NotifyList stores the id of the first or last entry as a paging cursor
 * and orders entries by createTime, newest first.
 */
package com.dalvovel.chat.bean;

/**
 * 消息里面的通知列表的Item。
 */
public class NotifyItem extends SlideItem
{

	public int id;

	/** 点赞人id */
	public long lid;

	public long rxId;

	public long createTime;

	/** 未读 0 已读 1 */
	public String isRead;

	/** 点赞人头像url */
	public String uHeader;

	public int uid;

	/** 点赞人的name */
	public String uName;

	/** 路过0 图片1 */
	public int type;

	public String noticeText;

	public Trend rx;

	public String imgUrl;

	public long pid;

	public String isDelete;

	public String remarkName;

	public int likeCount;

	public int commentCount;

	public int cid;

}
