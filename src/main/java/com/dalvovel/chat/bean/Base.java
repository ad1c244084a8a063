/*
 * Holds the server's common reply (code, state, message, data) and declares the request parameters
 * and URL each subclass must supply, so one object both describes a request and receives its
 * reply. All fields are plain mutable state with no checks.
 */
package com.dalvovel.chat.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 服务器返回的公共信封 {"code","state","message","data"}，state 为 1 表示成功。
 */
public abstract class Base implements Serializable
{
	private String code;
	private int state;
	private String message;
	private Object data;

	public Base()
	{
	}

	/**
	 * Builds a reply locally with only a state and a message, so code and data stay null.
	 */
	public Base(int state, String message)
	{
		this.state = state;
		this.message = message;
	}

	/** 请求参数 */
	public abstract Map<String, Object> getParams();

	/** 请求地址 */
	public abstract String getUrl();

	public void setCode(String code)
	{
		this.code = code;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	/** JSONObject、JSONArray 或文本 */
	public Object getData()
	{
		return data;
	}

	public void setData(Object data)
	{
		this.data = data;
	}
}
