package com.dalvovel.chat.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The big image of the image screen: a tap on it reaches the OnPhotoTapListener.
 */
public class PhotoView extends ImageView {
	private final PhotoViewAttacher mAttacher;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttacher = new PhotoViewAttacher(this);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mAttacher.setOnPhotoTapListener(listener);
	}

	/**
	 * The attacher always returns true, so ImageView's own click and long-click handling never
	 * sees a touch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mAttacher.onTouch(event);
	}
}
