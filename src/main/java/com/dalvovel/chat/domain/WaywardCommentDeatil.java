/*
 * Serializable pairing of one Trend with its list of WaywardCommentInfo comments. The getters and
 * setters store and return the same references without copying.
 */
package com.dalvovel.chat.domain;

import com.dalvovel.chat.bean.Trend;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 心动网评论Item
 * 
 */
public class WaywardCommentDeatil implements Serializable {
	private Trend wayWard;
	/**
	 * Stays null until setListRxComment is called; callers that change the returned list change
	 * this object's list.
	 */
	private ArrayList<WaywardCommentInfo> listRxComment;

	public Trend getWayWard() {
		return wayWard;
	}

	public void setWayWard(Trend wayWard) {
		this.wayWard = wayWard;
	}

	public ArrayList<WaywardCommentInfo> getListRxComment() {
		return listRxComment;
	}

	public void setListRxComment(ArrayList<WaywardCommentInfo> listRxComment) {
		this.listRxComment = listRxComment;
	}
}
