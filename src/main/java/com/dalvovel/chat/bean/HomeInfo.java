/*
 * Holds a profile page's data: the user, their image list, attention and charm values, a remark
 * name and a friend flag (1 friend, 0 not). Being Serializable, it needs People and ImgItem to be
 * serializable too, or writing it throws NotSerializableException.
 */
package com.dalvovel.chat.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页个人详细信息 包含 用户信息和是否为好友和备注名等
 */
public class HomeInfo implements Serializable
{
	private People user;

	private ArrayList<ImgItem> imglist;

	private int attention;
	
	//魅力值
	private int charmvalue;
	/** 备注名 */
	private String remarkName;
	// 好友：1；非好友：0
	private int friend;

	public HomeInfo()
	{
		super();
	}

	public int getCharmvalue()
	{
		return charmvalue;
	}

	public void setCharmvalue(int charmvalue)
	{
		this.charmvalue = charmvalue;
	}

	public int getAttention()
	{
		return attention;
	}

	public void setAttention(int attention)
	{
		this.attention = attention;
	}

	public String getRemarkName()
	{
		return remarkName;
	}

	public void setRemarkName(String remarkName)
	{
		this.remarkName = remarkName;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show here.
	 */
	public ArrayList<ImgItem> getImglist()
	{
		return imglist;
	}

	public void setImglist(ArrayList<ImgItem> imglist)
	{
		this.imglist = imglist;
	}

	public People getUser()
	{
		return user;
	}

	public void setUser(People user)
	{
		this.user = user;
	}

	public void setFriend(int friend)
	{
		this.friend = friend;
	}

	public int getFriend()
	{
		return friend;
	}
}
