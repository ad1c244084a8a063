package com.dalvovel.chat.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the big-image screen; a plain ViewPager.
 */
public class ImageViewPager extends ViewPager {

	/**
	 * Only the XML constructor exists, so it can be created only from layouts.
	 */
	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
