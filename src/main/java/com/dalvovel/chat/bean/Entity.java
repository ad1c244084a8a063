/*
 * Parses a server reply into a generic result holding code, state, message and a data payload that
 * may be a JSON object, a JSON array or a plain string. parse returns null for null, empty or
 * non-JSON input rather than throwing.
 */
package com.dalvovel.chat.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 公共实体类，用于处理公共的结果
 */
public class Entity extends Base
{
	public int actionCode;

	/**
	 * Returns null: this result type carries no request parameters or address of its own.
	 */
	@Override
	public Map<String, Object> getParams()
	{
		return null;
	}

	@Override
	public String getUrl()
	{
		return null;
	}

	public Entity()
	{
		super();
	}

	public Entity(int state, String message)
	{
		super(state, message);
	}

	public static Entity parse(String obj)
	{
		Entity entity = null;

		if (obj == null || obj.equals(""))
		{
			return entity;
		}

		JSONObject jsonObject = null;
		try
		{
			jsonObject = JSON.parseObject(obj);
		}
		catch (Exception e)
		{
			return entity;
		}

		entity = new Entity();
		entity.setCode(jsonObject.getString("code"));
		// A missing or non-numeric state makes Integer.parseInt throw out of parse, unlike
		// malformed JSON, which yields null.
		entity.setState(Integer.parseInt(jsonObject.getString("state")));
		entity.setMessage(jsonObject.getString("message"));
		// Each read that throws falls through to the next form, object first, then array, then the
		// raw string, so data keeps the first form that fits.
		try
		{
			entity.setData(jsonObject.getJSONObject("data"));
		}
		catch (Exception e)
		{
			try
			{
				entity.setData(jsonObject.getJSONArray("data"));
			}
			catch (Exception e1)
			{
				entity.setData(jsonObject.getString("data"));
			}
		}

		return entity;
	}

}
