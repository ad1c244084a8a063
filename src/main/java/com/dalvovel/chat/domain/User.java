/*
 * Plain holder for one chat contact: username, nick and a header letter; UserDao fills only
 * username and nick from the uers table.
 */
package com.dalvovel.chat.domain;

/**
 * 聊天联系人（表 uers）。
 */
public class User {
	private String username;
	private String nick;
	/** 通讯录分组用的首字母 */
	private String header;

	public User() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
