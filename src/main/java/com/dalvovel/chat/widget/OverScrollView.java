/*
 * A ScrollView that passes each scroll offset change, new and old left and top, to one optional
 * listener.
 */
package com.dalvovel.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener each scroll change.
 */
public class OverScrollView extends ScrollView {

	public interface onScrollChangeListener {
		void onScrollChange(OverScrollView v, int l, int t, int oldl, int oldt);
	}

	private onScrollChangeListener mOnScrollChangeListener;

	public OverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(onScrollChangeListener onScrollChangeListener) {
		// Only one listener is kept. A later call replaces it, and null stops the callbacks.
		mOnScrollChangeListener = onScrollChangeListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The superclass runs first, so the view's own handling is done before the listener hears
		// of the change.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangeListener != null) {
			mOnScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
		}
	}
}
