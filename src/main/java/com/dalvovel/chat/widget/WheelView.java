/*
 * No state, drawing or touch handling; the constructor only passes the context on to View.
 */
package com.dalvovel.chat.widget;

import android.content.Context;
import android.view.View;

/**
 * 滚轮选择控件：只有 OnWheel*Listener 用到这个类型，没有界面使用滚轮
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
