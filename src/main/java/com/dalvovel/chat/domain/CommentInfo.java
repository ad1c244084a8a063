/*
 * Mutable bean for one comment: its id and the owner id as strings, the commenter and the
 * replied-to user with names and headers, the text, and a floor number for display. It extends
 * SlideItem and has no logic apart from formatting the floor.
 */
package com.dalvovel.chat.domain;

import com.dalvovel.chat.bean.SlideItem;

/**
 * 评论信息（图片评论与动态评论共用的部分）。
 */
public class CommentInfo extends SlideItem {
	/**
	 * Ids are kept as strings, so compare them with equals rather than as numbers.
	 */
	private String id;
	/** 被评论内容的主人id */
	private String lid;
	/** 评论人 */
	private String uid;
	private String uname;
	private String uheader;
	/** 被回复的人 */
	private String replyUid;
	private String replyUname;
	private String replyUheader;
	private String commentText;
	/** 楼层，列表显示时计算 */
	private int floor;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLid() {
		return lid;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUheader() {
		return uheader;
	}

	public void setUHeader(String uheader) {
		this.uheader = uheader;
	}

	public String getReplyUid() {
		return replyUid;
	}

	public void setReplyUid(String replyUid) {
		this.replyUid = replyUid;
	}

	public String getReplyUname() {
		return replyUname;
	}

	public void setReplyUname(String replyUname) {
		this.replyUname = replyUname;
	}

	/**
	 * Only a setter exists for the replied-to user's header; no getter reads it back.
	 */
	public void setReplyUheader(String replyUheader) {
		this.replyUheader = replyUheader;
	}

	public String getCommentText() {
		return commentText;
	}

	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}

	/** 显示用的楼层文字，如 "3楼" */
	public String getFloor() {
		// Returns display text rather than the number; floor 3 gives "3楼", and a floor never set
		// gives "0楼".
		return floor + "楼";
	}

	/**
	 * The setter takes the number while getFloor returns text, so the value cannot be read back as
	 * an int.
	 */
	public void setFloor(int floor) {
		this.floor = floor;
	}
}
