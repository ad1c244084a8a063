/*
 * Describes an album by its path, first child, size and list of child entries; toString returns
 * only path, so lists and logs show an album as its path.
 */
package com.dalvovel.chat.bean;

import java.util.ArrayList;

/**
 * 专辑。
 */
public class Album
{
	public String path;

	public String first_child;

	public int size;

	public ArrayList<String> childs;

	public Album()
	{

	}

	public Album(String path, String first_child, int size,ArrayList<String> childs)
	{
		this.path = path;
		this.first_child = first_child;
		this.size = size;
		this.childs = childs;
	}

	@Override
	public String toString()
	{
		return path;
	}
}
