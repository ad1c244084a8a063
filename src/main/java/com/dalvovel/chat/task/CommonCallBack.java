/*
 * Callback with three status-reporting slots, each receiving an integer status.
 */
package com.dalvovel.chat.task;

public interface CommonCallBack {
	public void onCallBack0(int status);
	public void onCallBack1(int status);
	public void onCallBack2(int status);
}
