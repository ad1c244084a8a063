package com.dalvovel.chat.task;

/**
 * Three result hooks that each receive a status code.
 */
public interface CommonCallBack {
	public void onCallBack0(int statues);
	public void onCallBack1(int statues);
	public void onCallBack2(int statues);
}
