/*
 * Pairs one PictureItem with its list of comments; as Serializable, both need to be serializable
 * too.
 */
package com.dalvovel.chat.bean;

import com.dalvovel.chat.domain.BlumCommentInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class PictureDetail implements Serializable
{

	public PictureItem pic;

	public ArrayList<BlumCommentInfo> listImgComment;

}
