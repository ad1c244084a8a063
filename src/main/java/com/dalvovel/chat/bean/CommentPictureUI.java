/*
 * Holds a picture's comment and like counts next to the two TextViews that show them; callers
 * change commentNum or heartbeatNum, then call the matching setter to redraw the text.
 */
package com.dalvovel.chat.bean;

import android.widget.TextView;

public class CommentPictureUI
{
	public int cid;

	public int commentNum;//评论数量

	public int heartbeatNum;//喜欢数量

	public TextView tv_comment_count;

	public TextView tv_heartbeat_count;


	public CommentPictureUI(TextView tv_comment_count, TextView tv_heartbeat_count){
		this.tv_comment_count=tv_comment_count;
		this.tv_heartbeat_count=tv_heartbeat_count;
	}
	public void setCommentCount()
	{
		tv_comment_count.setText("已有"+commentNum+"条评论");
	}

	public void setHeartbeatNum()
	{
		// Appending an empty string passes a String; an int argument to setText would be read as a
		// string resource ID instead.
		tv_heartbeat_count.setText(heartbeatNum+"");
	}

}
