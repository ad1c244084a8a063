/*
 * Serializable bean for a user as shown in lists and on a profile page, with only a no-argument
 * constructor and one getter and setter per field. Most fields are Strings that default to null,
 * including values such as distance and coordinates, which keep the server's text and must be
 * parsed by the caller; only userId and systemUserId are ints that default to 0.
 */
package com.dalvovel.chat.bean;

import java.io.Serializable;

/**
 * 附近的人、好友、关注、粉丝以及主页里的用户信息。
 */
public class People implements Serializable
{
	/**
	 * As an int this reads 0 when never set, so 0 cannot be told apart from a missing id.
	 */
	private int userId;
	private String username;
	private String nikename;
	/** 备注名 */
	private String remarkName;
	/**
	 * Kept exactly as received; nothing here checks whether it is a URL, a path or empty.
	 */
	private String header;
	private String emId;
	/** "1" 男，其他为女 */
	private String sex;
	/** yyyy-MM-dd HH:mm:ss */
	private String birthday;
	/** 签名 */
	private String title;
	/**
	 * Kept as the server's text; no format is parsed or checked here.
	 */
	private String lastLoginDate;
	/** 距离（米） */
	private String distence;
	/**
	 * Longitude and latitude are strings, so any distance math must parse them first and handle
	 * null or non-numeric text.
	 */
	private String longitude;
	private String latitude;
	private String chatCode;
	/**
	 * isSystem is a String while systemUserId is an int, so test isSystem by string comparison
	 * rather than as a number or boolean.
	 */
	private String isSystem;
	private int systemUserId;
	/**
	 * Stored as received text, with no date parsing here.
	 */
	private String addDate;
	private String detailPlace;
	private String city;
	private String sexual;
	private String interest;
	private String profession;
	private String hometown;
	private String place;

	public People()
	{
	}

	public int getUserId()
	{
		return userId;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getNikename()
	{
		return nikename;
	}

	public void setNikename(String nikename)
	{
		this.nikename = nikename;
	}

	public String getRemarkName()
	{
		return remarkName;
	}

	public void setRemarkName(String remarkName)
	{
		this.remarkName = remarkName;
	}

	public String getHeader()
	{
		return header;
	}

	public void setHeader(String header)
	{
		this.header = header;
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
	 * Compare as a string, for example "1".equals(getSex()), so a null sex falls into the other
	 * case instead of throwing.
	 */
	public String getSex()
	{
		return sex;
	}

	public void setSex(String sex)
	{
		this.sex = sex;
	}

	/**
	 * In the documented format the month sits at characters 5 to 7 and the day at 8 to 10, which
	 * is what ConstellationUtils.calculateConstellation reads; a shorter or null value makes it
	 * return "".
	 */
	public String getBirthday()
	{
		return birthday;
	}

	public void setBirthday(String birthday)
	{
		this.birthday = birthday;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getLastLoginDate()
	{
		return lastLoginDate;
	}

	public void setLastLoginDate(String lastLoginDate)
	{
		this.lastLoginDate = lastLoginDate;
	}

	/**
	 * Returns the raw text; convert with a number parser and expect null when the server sent no
	 * distance.
	 */
	public String getDistence()
	{
		return distence;
	}

	public void setDistence(String distence)
	{
		this.distence = distence;
	}

	public String getLongitude()
	{
		return longitude;
	}

	public void setLongitude(String longitude)
	{
		this.longitude = longitude;
	}

	public String getLatitude()
	{
		return latitude;
	}

	public void setLatitude(String latitude)
	{
		this.latitude = latitude;
	}

	/**
	 * Passed through unchanged; this class gives the value no meaning of its own.
	 */
	public String getChatCode()
	{
		return chatCode;
	}

	public void setChatCode(String chatCode)
	{
		this.chatCode = chatCode;
	}

	public String getIsSystem()
	{
		return isSystem;
	}

	public void setIsSystem(String isSystem)
	{
		this.isSystem = isSystem;
	}

	public int getSystemUserId()
	{
		return systemUserId;
	}

	public void setSystemUserId(int systemUserId)
	{
		this.systemUserId = systemUserId;
	}

	public String getAddDate()
	{
		return addDate;
	}

	public void setAddDate(String addDate)
	{
		this.addDate = addDate;
	}

	public String getDetailPlace()
	{
		return detailPlace;
	}

	public void setDetailPlace(String detailPlace)
	{
		this.detailPlace = detailPlace;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getSexual()
	{
		return sexual;
	}

	public void setSexual(String sexual)
	{
		this.sexual = sexual;
	}

	public String getInterest()
	{
		return interest;
	}

	public void setInterest(String interest)
	{
		this.interest = interest;
	}

	public String getProfession()
	{
		return profession;
	}

	public void setProfession(String profession)
	{
		this.profession = profession;
	}

	public String getHometown()
	{
		return hometown;
	}

	public void setHometown(String hometown)
	{
		this.hometown = hometown;
	}

	public String getPlace()
	{
		return place;
	}

	public void setPlace(String place)
	{
		this.place = place;
	}
}
