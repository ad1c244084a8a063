/*
 * The header is a FrameLayout holding a small spinner, and it starts at height 0 above the
 * content. onInterceptTouchEvent takes a gesture from the content once it is a downward drag past
 * the touch slop, steeper than it is wide, with the content at its top. onTouchEvent then sizes
 * the header from the drag and, on release, parks it at the loading height until closeZoomView.
 */
package com.dalvovel.chat.widget.pullzoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A zoom header over a content view. Dragging down while the content is at its top opens the
 * header with the finger (onPullZooming with the header's height); the release leaves it at a
 * loading height with a spinner (onPullZoomEnd) until the subclass closes it.
 */
public abstract class PullToZoomBase<T extends View> extends LinearLayout {

	public interface OnPullZoomListener {
		void onPullZooming(int newScrollValue);

		void onPullZoomEnd();
	}

	/** finger distance per pixel of header */
	private static final int RATIO = 2;

	protected final T mContentView;
	private final FrameLayout mZoomView;
	private final int mLoadingHeight;
	private final int mTouchSlop;
	private OnPullZoomListener mOnPullZoomListener;
	private boolean mZooming;
	private float mDownX;
	private float mDownY;

	public PullToZoomBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		// 48 dp: 96 pixels at density 2.
		mLoadingHeight = (int) (48 * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mZoomView = new FrameLayout(context);
		int size = (int) (20 * density);
		mZoomView.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall),
				new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
		addView(mZoomView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mContentView = createContentView(context);
		// Weight 1 gives the content all the remaining height.
		addView(mContentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createContentView(Context context);

	/** Whether the content is scrolled to its top, so a drag down pulls the header. */
	protected abstract boolean isReadyForPullStart();

	public void setOnPullZoomListener(OnPullZoomListener onPullZoomListener) {
		mOnPullZoomListener = onPullZoomListener;
	}

	/** Closes the header. */
	protected void closeZoomView() {
		setZoomHeight(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mZooming = false;
			// Never intercepts the press, so the content still gets it for taps and scrolling.
			return false;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			// Only downward: dy must exceed both the slop and the horizontal distance.
			if (!mZooming && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX)
					&& isReadyForPullStart()) {
				mZooming = true;
				pullTo(ev.getY());
			}
			// Once true, the rest of the gesture goes to onTouchEvent, still measured from this
			// press.
			return mZooming;
		default:
			return mZooming;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mZooming = false;
			// Claiming the press lets this view get the gesture when no child took it.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Unlike the intercept path, sideways movement does not stop the pull here.
			if (!mZooming && ev.getY() - mDownY > mTouchSlop && isReadyForPullStart()) {
				mZooming = true;
			}
			if (mZooming) {
				pullTo(ev.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mZooming) {
				mZooming = false;
				// Any release of a pull, however short, leaves the header at the loading height,
				// not at 0 or at the pulled size.
				setZoomHeight(mLoadingHeight);
				if (mOnPullZoomListener != null) {
					mOnPullZoomListener.onPullZoomEnd();
				}
			}
			return true;
		default:
			return true;
		}
	}

	private void pullTo(float y) {
		// A 200-pixel drag gives a 100-pixel header; a drag back above the press is clamped to 0.
		int height = Math.max(0, (int) ((y - mDownY) / RATIO));
		setZoomHeight(height);
		if (mOnPullZoomListener != null) {
			mOnPullZoomListener.onPullZooming(height);
		}
	}

	private void setZoomHeight(int height) {
		// The cast holds because the header was added with LinearLayout.LayoutParams.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mZoomView.getLayoutParams();
		params.height = height;
		mZoomView.setLayoutParams(params);
	}
}
