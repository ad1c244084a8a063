/*
 * Holds one blacklist row: the blocked user as a public People field, plus an id and an add date
 * on top of SlideItem.
 */
package com.dalvovel.chat.bean;

/**
 * 黑名单中的一条记录。
 */
public class BlackInfo extends SlideItem
{
	/** 被拉黑的用户 */
	public People bUser;

	private int id;
	private String addDate;

	public BlackInfo()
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

	public String getAddDate()
	{
		return addDate;
	}

	public void setAddDate(String addDate)
	{
		this.addDate = addDate;
	}
}
