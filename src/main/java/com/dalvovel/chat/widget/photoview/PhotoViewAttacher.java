package com.dalvovel.chat.widget.photoview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Watches the touches on an ImageView and reports a tap (a press released where it started)
 * to its OnPhotoTapListener, with the place as fractions (0..1) of the view's width and height.
 */
public class PhotoViewAttacher {

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private final int mTouchSlop;
	private OnPhotoTapListener mOnPhotoTapListener;
	private float mDownX;
	private float mDownY;
	private boolean mTap;

	PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mTouchSlop = ViewConfiguration.get(imageView.getContext()).getScaledTouchSlop();
	}

	void setOnPhotoTapListener(OnPhotoTapListener onPhotoTapListener) {
		mOnPhotoTapListener = onPhotoTapListener;
	}

	/** Returns true: the view keeps the whole gesture (a pager still takes horizontal drags). */
	boolean onTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTap = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once the finger passes the touch slop on either axis the tap is lost for the whole
			// gesture, even if the finger returns.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop
					|| Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mTap = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTap && mOnPhotoTapListener != null) {
				// Example: a tap at x 100 in a 400 px wide view reports 0.25. A view with zero
				// size reports 0 instead of dividing by zero.
				int width = mImageView.getWidth();
				int height = mImageView.getHeight();
				mOnPhotoTapListener.onPhotoTap(mImageView,
						width > 0 ? ev.getX() / width : 0f,
						height > 0 ? ev.getY() / height : 0f);
			}
			// Cleared after every release, so an ACTION_UP without a fresh ACTION_DOWN reports
			// nothing.
			mTap = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mTap = false;
			break;
		default:
			break;
		}
		return true;
	}
}
