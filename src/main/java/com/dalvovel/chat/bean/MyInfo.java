/*
 * Holds three People lists, for attention, fans and friends, with no logic of its own.
 */
package com.dalvovel.chat.bean;

import java.util.ArrayList;

public class MyInfo
{
	
	public ArrayList<People> attentionList;
	public ArrayList<People> fansList;
	public ArrayList<People> friendList;
}
