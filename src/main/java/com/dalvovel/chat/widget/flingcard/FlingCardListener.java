package com.dalvovel.chat.widget.flingcard;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Touch listener of the top card: the card follows the finger; released more than a quarter of
 * the stack's width to one side, it leaves on that side; released near where it was pressed, it
 * is a click; otherwise it goes back. selectLeft()/selectRight() send it out at once.
 */
public class FlingCardListener implements View.OnTouchListener {

	/** What the stack hears from its top card. */
	interface FlingListener {
		void leftExit(Object dataObject);

		void rightExit(Object dataObject);

		void onClick(Object dataObject);
	}

	private final View mFrame;
	private final Object mDataObject;
	private final FlingListener mFlingListener;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mMoved;
	private boolean mExited;

	FlingCardListener(View frame, Object dataObject, FlingListener flingListener) {
		mFrame = frame;
		mDataObject = dataObject;
		mFlingListener = flingListener;
		mTouchSlop = ViewConfiguration.get(frame.getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// After an exit every later event is swallowed, so one card can leave or click only once.
		if (mExited) {
			return true;
		}
		// Raw screen coordinates are used because the card moves under the finger; view-local
		// coordinates would shift with its own translation. On ACTION_DOWN these deltas still use
		// the previous press and are not read.
		float dx = event.getRawX() - mDownX;
		float dy = event.getRawY() - mDownY;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getRawX();
			mDownY = event.getRawY();
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
				mMoved = true;
			}
			mFrame.setTranslationX(dx);
			mFrame.setTranslationY(dy);
			// The tilt follows the horizontal drag: half the stack width gives 7.5 degrees, the
			// full width 15.
			mFrame.setRotation(15f * dx / getStackWidth());
			break;
		case MotionEvent.ACTION_UP:
			// With a 1080 px stack, a release more than 270 px to the right exits right and more
			// than 270 px to the left exits left.
			if (dx > getStackWidth() / 4f) {
				exit(false);
			} else if (dx < -getStackWidth() / 4f) {
				exit(true);
			} else {
				reset();
				// reset() runs before the click too. The click fires only if no move went past the
				// touch slop, even when the finger came back.
				if (!mMoved) {
					mFlingListener.onClick(mDataObject);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			reset();
			break;
		default:
			break;
		}
		return true;
	}

	public void selectLeft() {
		exit(true);
	}

	public void selectRight() {
		exit(false);
	}

	private void exit(boolean left) {
		if (mExited) {
			return;
		}
		// This is set before the callbacks, so a selectLeft()/selectRight() reached from inside
		// them does nothing.
		mExited = true;
		// Twice the stack width puts the card fully off screen, with no animation.
		float distance = getStackWidth() * 2f;
		mFrame.setTranslationX(left ? -distance : distance);
		if (left) {
			mFlingListener.leftExit(mDataObject);
		} else {
			mFlingListener.rightExit(mDataObject);
		}
	}

	private void reset() {
		mFrame.setTranslationX(0);
		mFrame.setTranslationY(0);
		mFrame.setRotation(0);
	}

	private int getStackWidth() {
		ViewGroup parent = (ViewGroup) mFrame.getParent();
		// When nothing is laid out yet, 360 dp is used instead, e.g. 1080 px at density 3. This
		// also keeps the rotation from dividing by zero.
		int width = parent != null ? parent.getWidth() : mFrame.getWidth();
		if (width <= 0) {
			width = (int) (360 * mFrame.getResources().getDisplayMetrics().density);
		}
		return width;
	}
}
