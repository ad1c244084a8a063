/*
 * Serializable holder for one album image: its id, URL, like and comment counts, and whether the
 * current user has already liked it. It has no behaviour beyond its constructors and accessors.
 */
package com.dalvovel.chat.bean;

import java.io.Serializable;

/**
 * 相册中的一张图片。id 为 -1 表示本地新选的、尚未上传的图片。
 */
public class ImgItem implements Serializable
{
	private int id;
	private String imgUrl;
	private int likeCount;
	private int commentCount;
	private boolean alreadyLike;

	public ImgItem()
	{
	}

	/**
	 * Like and comment counts start at 0 and alreadyLike starts false.
	 */
	public ImgItem(int id, String imgUrl)
	{
		this.id = id;
		this.imgUrl = imgUrl;
	}

	public ImgItem(int id, String imgUrl, int likeCount, int commentCount)
	{
		// Delegates id and URL to the two-argument constructor, so alreadyLike is still left false
		// here.
		this(id, imgUrl);
		this.likeCount = likeCount;
		this.commentCount = commentCount;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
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

	public boolean isAlreadyLike()
	{
		return alreadyLike;
	}

	public void setAlreadyLike(boolean alreadyLike)
	{
		this.alreadyLike = alreadyLike;
	}
}
