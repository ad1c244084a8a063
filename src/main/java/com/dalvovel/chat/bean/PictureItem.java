/*
 * Fields of one picture: ids, image URL, like and comment counts, and whether it is already liked.
 */
package com.dalvovel.chat.bean;

import java.io.Serializable;

public class PictureItem implements Serializable{
	public long id;
	public long userId;
	public String imgUrl;
	public int likeCount;
	public int commentCount;
	public boolean alreadyLike;
}
