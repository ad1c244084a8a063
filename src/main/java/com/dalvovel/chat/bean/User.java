/*
 * Serves as the request for registering or logging in, and afterwards as the holder of the user
 * details the server returns. The two static factories set actionCode, inherited from Entity, and
 * that code then decides both which keys getParams puts in the map and which URL getUrl returns.
 * The remaining fields are plain accessors with no checks.
 */
package com.dalvovel.chat.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前用户：注册/登录时作为请求实体，登录成功后为服务器返回的用户信息。
 * actionCode 为 0 时是注册（先上传头像），为 1 时是登录。
 */
public class User extends Entity
{
	/**
	 * Only the login value is named: registration uses a literal 0, and both getParams and getUrl
	 * treat every value other than 1 as registration.
	 */
	private static final int ACTION_LOGIN = 1;

	private int id;
	private String username;
	private String nikename;
	private String password;
	private String header;
	private String birthday;
	private String sex;
	private String title;
	private String emId;
	/**
	 * Filled from the server reply; it is never sent by getParams.
	 */
	private String emPassword;
	private String lastLoginDate;
	private String addDate;
	private String chatCode;
	private String sexual;
	private String interest;
	private String profession;
	private String hometown;
	private String place;
	/** 短信验证码，只用于注册请求 */
	private String smsCode;
	/** 邀请码，只用于注册请求 */
	private String invitationCode;

	public User()
	{
	}

	/**
	 * 注册实体，header 为本地头像文件路径，上传成功后由 setHeader 换成图片地址。
	 */
	public static User getRegisterEntity(String username, String nikename,
			String password, String sex, String birthday, String header,
			String code, String invitationCode)
	{
		// A fresh object per call, so a register entity and a login entity never share state.
		User user = new User();
		// 0 is not ACTION_LOGIN, so getParams adds the registration keys and getUrl picks
		// USER_REGISTER.
		user.actionCode = 0;
		user.username = username;
		user.nikename = nikename;
		user.password = password;
		user.sex = sex;
		user.birthday = birthday;
		user.header = header;
		// The code argument is held in smsCode and sent under the key "code".
		user.smsCode = code;
		user.invitationCode = invitationCode;
		return user;
	}

	/**
	 * 登录实体
	 */
	public static User getLoginEntity(String username, String password)
	{
		// Only username and password are set, and for this action getParams sends just those two
		// keys.
		User user = new User();
		user.actionCode = ACTION_LOGIN;
		user.username = username;
		user.password = password;
		return user;
	}

	@Override
	public Map<String, Object> getParams()
	{
		// A new map is built per call, so changing it does not change the entity.
		Map<String, Object> params = new HashMap<String, Object>();
		// Username and password go in for both actions, even when null, since HashMap accepts null
		// values.
		params.put("username", username);
		params.put("password", password);
		// Any actionCode but 1 takes this branch; for example a register entity with no invitation
		// code produces seven keys, and a login entity produces two.
		if (actionCode != ACTION_LOGIN)
		{
			params.put("nikename", nikename);
			params.put("sex", sex);
			params.put("birthday", birthday);
			params.put("header", header);
			params.put("code", smsCode);
			// The invitation code is optional and is left out when null, while the other
			// registration keys are put even when their values are null.
			if (invitationCode != null)
			{
				params.put("invitationCode", invitationCode);
			}
		}
		return params;
	}

	@Override
	public String getUrl()
	{
		// The same actionCode test as getParams, so the URL and the parameters always agree.
		return actionCode == ACTION_LOGIN ? URLs.USER_LOGIN : URLs.USER_REGISTER;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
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

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getHeader()
	{
		return header;
	}

	public void setHeader(String header)
	{
		this.header = header;
	}

	public String getBirthday()
	{
		return birthday;
	}

	public void setBirthday(String birthday)
	{
		this.birthday = birthday;
	}

	public String getSex()
	{
		return sex;
	}

	public void setSex(String sex)
	{
		this.sex = sex;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getEmId()
	{
		return emId;
	}

	public void setEmId(String emId)
	{
		this.emId = emId;
	}

	public String getEmPassword()
	{
		return emPassword;
	}

	public void setEmPassword(String emPassword)
	{
		this.emPassword = emPassword;
	}

	public String getLastLoginDate()
	{
		return lastLoginDate;
	}

	public void setLastLoginDate(String lastLoginDate)
	{
		this.lastLoginDate = lastLoginDate;
	}

	public String getAddDate()
	{
		return addDate;
	}

	public void setAddDate(String addDate)
	{
		this.addDate = addDate;
	}

	public String getChatCode()
	{
		return chatCode;
	}

	public void setChatCode(String chatCode)
	{
		this.chatCode = chatCode;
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
