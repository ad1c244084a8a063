package com.dalvovel.chat.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvovel.chat.R;

/**
 * A list row whose content slides left to show a button (R.id.holder) at its right edge. A
 * horizontal drag moves it; on release it opens fully when more than half of the button shows,
 * otherwise it closes. The listener hears 1 when a drag starts, 2 when the row opens and 0 when
 * a drag closes it. A PullRefreshListView hands the drags on rows to it.
 */
public class SlideView extends LinearLayout {

	public interface OnSlideListener {
		/** status: 0 closed, 1 drag started, 2 fully open */
		void onSlide(View view, int status);
	}

	private LinearLayout mViewContent;
	private RelativeLayout mHolder;
	private TextView mButton;
	private OnSlideListener mOnSlideListener;
	private int mTouchSlop;
	private boolean mOpen;
	private boolean mDragging;
	private float mDownX;
	private float mDownY;
	private int mStartScrollX;

	public SlideView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		// The merged layout must contain view_content, holder and delete.
		View.inflate(context, R.layout.slide_view_merge, this);
		mViewContent = (LinearLayout) findViewById(R.id.view_content);
		mHolder = (RelativeLayout) findViewById(R.id.holder);
		mButton = (TextView) findViewById(R.id.delete);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContentView(View view) {
		mViewContent.removeAllViews();
		mViewContent.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setButtonText(CharSequence text) {
		mButton.setText(text);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/** Closes the row at once, without telling the listener. */
	public void shrink() {
		mDragging = false;
		mOpen = false;
		scrollTo(0, 0);
	}

	public boolean isOpen() {
		return mOpen;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs before the children on every event, so the row sees a drag even when a child
		// consumes the touches.
		boolean sliding = onSlideTouch(ev);
		return super.dispatchTouchEvent(ev) || sliding;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting while dragging sends the children a CANCEL, so their press or click does
		// not fire.
		return mDragging || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev) || mDragging;
	}

	/**
	 * Follows one gesture (its own, or one the list hands on). Returns true while the gesture is
	 * a horizontal slide of this row, up to and including the event that ends it.
	 */
	boolean onSlideTouch(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mDragging = false;
			mStartScrollX = getScrollX();
			// DOWN is never claimed, so taps still reach the content.
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = x - mDownX;
			if (!mDragging) {
				// A drag starts only when horizontal travel exceeds both the slop and the vertical
				// travel; otherwise the list keeps its vertical scroll.
				if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(y - mDownY)) {
					return false;
				}
				mDragging = true;
				ViewParent parent = getParent();
				if (parent != null) {
					// Keeps the parent list from intercepting the rest of this gesture.
					parent.requestDisallowInterceptTouchEvent(true);
				}
				report(1);
			}
			// Measured from the scroll at DOWN, so dragging an open row continues from open;
			// clamped to 0..button width. An open row (button 120) dragged right 50 px sits at 70.
			int scrollX = mStartScrollX - (int) dx;
			scrollTo(Math.max(0, Math.min(scrollX, getButtonWidth())), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging) {
				return false;
			}
			mDragging = false;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP
					&& getScrollX() * 2 > getButtonWidth()) {
				mOpen = true;
				scrollTo(getButtonWidth(), 0);
				report(2);
			} else {
				mOpen = false;
				scrollTo(0, 0);
				report(0);
			}
			return true;
		default:
			// Other actions, such as a second pointer, are claimed only during a drag.
			return mDragging;
		}
	}

	/** Whether a point in this view's coordinates falls on the shown button. */
	boolean isOnButton(float x, float y) {
		// The holder's left edge in the content, minus the scroll, is where the button starts on
		// screen.
		float left = mHolder.getLeft() - getScrollX();
		return x >= left && x < left + mHolder.getWidth() && y >= 0 && y < getHeight();
	}

	private int getButtonWidth() {
		int width = mHolder.getWidth();
		if (width == 0) {
			// Before layout the width is 0, so the width from the layout params is used.
			width = mHolder.getLayoutParams().width;
		}
		return width;
	}

	private void report(int status) {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status);
		}
	}
}
