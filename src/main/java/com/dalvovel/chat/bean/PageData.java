/*
 * Turns one page of a paged reply into its page number and the raw content text, leaving the
 * caller to parse the items in content.
 */
package com.dalvovel.chat.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 分页数据 {"number": 当前页, "content": [...]}。
 */
public class PageData
{
	private int number;
	/** 本页内容，JSON 数组文本 */
	private String content;

	public PageData()
	{
	}

	public static PageData parse(String json)
	{
		JSONObject object = JSON.parseObject(json);
		// A failed or empty parse yields a null PageData, so callers must check the result before
		// use.
		if (object == null)
		{
			return null;
		}
		PageData pageData = new PageData();
		// getIntValue gives 0 when "number" is missing, and getString returns the content array as
		// JSON text, or null when the key is absent.
		pageData.number = object.getIntValue("number");
		pageData.content = object.getString("content");
		return pageData;
	}

	public int getNumber()
	{
		return number;
	}

	public void setNumber(int number)
	{
		this.number = number;
	}

	public String getContent()
	{
		return content;
	}
}
