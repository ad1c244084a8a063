/*
 * Adds a String cid to the shared CommentInfo fields; it has no other behaviour.
 */
package com.dalvovel.chat.domain;

/**
 * 图片评论信息
 */
public class BlumCommentInfo extends CommentInfo {
	/** 图片id */
	private String cid;

	public BlumCommentInfo() {
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}
}
