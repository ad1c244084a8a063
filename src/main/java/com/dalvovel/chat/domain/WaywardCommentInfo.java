/*
 * Extends CommentInfo with an rxId string and a deletion flag, both read and written through plain
 * accessors.
 */
package com.dalvovel.chat.domain;

/**
 * 心动网评论信息Item
 * 
 */
public class WaywardCommentInfo extends CommentInfo {
	private String rxId;
	private boolean isDelete;

	public String getRxId() {
		return rxId;
	}

	public void setRxId(String rxId) {
		this.rxId = rxId;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

}
