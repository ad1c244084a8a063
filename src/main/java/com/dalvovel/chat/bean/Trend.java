/*
 * Serializable bean for one posted trend: its image, description, poster details, counts and two
 * int flags. NotifyDao writes most of these fields to trend_table and rebuilds a Trend from them
 * with these setters; nikeName is not among the stored columns, so a Trend read back from the
 * database has a null nikeName.
 */
package com.dalvovel.chat.bean;

import java.io.Serializable;

/**
 * 动态（任性）。
 */
public class Trend implements Serializable
{
	/**
	 * NotifyDao uses this value as the trend_table id and as the rxid it stores on a notification.
	 */
	private int id;
	/** 发布人id */
	private int userId;
	/** 发布人头像 */
	private String uheader;
	private String nikeName;
	/** 备注名 */
	private String markName;
	private String emId;
	/** 1 为好友 */
	private int isFriend;
	private String imgUrl;
	private String imgDesc;
	/**
	 * A long, stored in the create_time column by NotifyDao.
	 */
	private long createTime;
	/**
	 * Both counts are ints that default to 0 and are copied into and out of trend_table as they
	 * are.
	 */
	private int likeCount;
	private int commentCount;
	/** 1 为已心动 */
	private int isLike;

	public Trend()
	{
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getUserId()
	{
		return userId;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	public String getUheader()
	{
		return uheader;
	}

	public void setUheader(String uheader)
	{
		this.uheader = uheader;
	}

	public String getNikeName()
	{
		return nikeName;
	}

	public void setNikeName(String nikeName)
	{
		this.nikeName = nikeName;
	}

	public String getMarkName()
	{
		return markName;
	}

	public void setMarkName(String markName)
	{
		this.markName = markName;
	}

	public String getEmId()
	{
		return emId;
	}

	public void setEmId(String emId)
	{
		this.emId = emId;
	}

	/**
	 * An int flag rather than a boolean, so test it with == 1.
	 */
	public int getIsFriend()
	{
		return isFriend;
	}

	public void setIsFriend(int isFriend)
	{
		this.isFriend = isFriend;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}

	public String getImgDesc()
	{
		return imgDesc;
	}

	public void setImgDesc(String imgDesc)
	{
		this.imgDesc = imgDesc;
	}

	public long getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(long createTime)
	{
		this.createTime = createTime;
	}

	public int getLikeCount()
	{
		return likeCount;
	}

	public void setLikeCount(int likeCount)
	{
		this.likeCount = likeCount;
	}

	public int getCommentCount()
	{
		return commentCount;
	}

	public void setCommentCount(int commentCount)
	{
		this.commentCount = commentCount;
	}

	/**
	 * Also an int flag, so test it with == 1; a never-set Trend reads 0.
	 */
	public int getIsLike()
	{
		return isLike;
	}

	public void setIsLike(int isLike)
	{
		this.isLike = isLike;
	}
}
