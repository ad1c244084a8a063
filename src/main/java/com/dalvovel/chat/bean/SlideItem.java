/*
 * Base for list entries that keep a reference to the SlideView showing them.
 */
package com.dalvovel.chat.bean;

import com.dalvovel.chat.widget.SlideView;

import java.io.Serializable;

public class SlideItem implements Serializable {
	public SlideView slideView;

}
