/*
 * Adapter changes, setAdapter and each card exit only set mDataChanged and request layout.
 * onLayout then rebuilds the child views and stacks them at one corner. Only item 0's view gets a
 * touch listener, and its exits and clicks return through mCardCallback to the app's listeners.
 */
package com.dalvovel.chat.widget.flingcard;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of cards: the first (at most) three adapter items, item 0 on top. The top card is
 * dragged or sent out through its FlingCardListener; when it leaves, the listener hears
 * onLeftCardExit/onRightCardExit, then removeFirstObjectInAdapter, then onAdapterAboutToEmpty(0)
 * if the adapter has no item left. The stack is rebuilt from the adapter when it changes.
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {

	public interface onFlingListener {
		void removeFirstObjectInAdapter();

		void onLeftCardExit(Object dataObject);

		void onRightCardExit(Object dataObject);

		void onAdapterAboutToEmpty(int itemsInAdapter);
	}

	public interface OnItemClickListener {
		void onItemClicked(int itemPosition, Object dataObject);
	}

	/**
	 * Caps the child views, not the items: with five items, count is min(5, 3) = 3, and items 3
	 * and 4 get no view yet.
	 */
	private static final int MAX_VISIBLE = 3;

	private Adapter mAdapter;
	private onFlingListener mFlingListener;
	private OnItemClickListener mOnItemClickListener;
	private View mTopCard;
	private FlingCardListener mTopCardListener;
	/**
	 * Cleared only by onLayout's rebuild, so several changes before one layout pass cost a single
	 * rebuild.
	 */
	private boolean mDataChanged;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	/**
	 * Each exit reaches the onFlingListener before afterExit; with none set, only the rebuild
	 * happens.
	 */
	private final FlingCardListener.FlingListener mCardCallback = new FlingCardListener.FlingListener() {
		@Override
		public void leftExit(Object dataObject) {
			if (mFlingListener != null) {
				mFlingListener.onLeftCardExit(dataObject);
			}
			afterExit();
		}

		@Override
		public void rightExit(Object dataObject) {
			if (mFlingListener != null) {
				mFlingListener.onRightCardExit(dataObject);
			}
			afterExit();
		}

		@Override
		public void onClick(Object dataObject) {
			if (mOnItemClickListener != null) {
				// Position is always 0: only the top card, item 0, has a FlingCardListener.
				mOnItemClickListener.onItemClicked(0, dataObject);
			}
		}
	};

	public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Unregistering stops the old adapter from flagging this view. A null adapter gives count
		// 0, so every card is removed.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mDataChanged = true;
		requestLayout();
	}

	public void setFlingListener(onFlingListener flingListener) {
		mFlingListener = flingListener;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	/** The top card's listener, or null when there is no card. */
	public FlingCardListener getTopCardListener() {
		return mTopCardListener;
	}

	@Override
	public View getSelectedView() {
		return mTopCard;
	}

	@Override
	public void setSelection(int position) {
	}

	private void afterExit() {
		if (mFlingListener != null) {
			mFlingListener.removeFirstObjectInAdapter();
			// getCount is read after the removal call, so with one item left, the exit removes it
			// and this fires.
			if (mAdapter != null && mAdapter.getCount() == 0) {
				mFlingListener.onAdapterAboutToEmpty(0);
			}
		}
		mDataChanged = true;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int count = mAdapter == null ? 0 : Math.min(mAdapter.getCount(), MAX_VISIBLE);
		if (mDataChanged || getChildCount() != count) {
			mDataChanged = false;
			List<View> old = new ArrayList<View>();
			for (int i = 0; i < getChildCount(); i++) {
				old.add(getChildAt(i));
			}
			removeAllViewsInLayout();
			mTopCard = null;
			mTopCardListener = null;
			// Item 0 is added last so it is drawn on top; with count 3, positions 2, 1, 0 become
			// children 0, 1, 2.
			for (int position = count - 1; position >= 0; position--) {
				// Old children are reused from the end, so each position gets the old child at the
				// same index.
				View convertView = old.isEmpty() ? null : old.remove(old.size() - 1);
				View card = mAdapter.getView(position, convertView, this);
				// A reused view may keep an exited card's offset of twice the stack width, its
				// rotation or its touch listener.
				card.setTranslationX(0);
				card.setTranslationY(0);
				card.setRotation(0);
				card.setOnTouchListener(null);
				ViewGroup.LayoutParams params = card.getLayoutParams();
				// The measuring loop casts to FrameLayout.LayoutParams; missing params become
				// MATCH_PARENT both ways.
				if (!checkLayoutParams(params)) {
					params = params == null ? generateDefaultLayoutParams() : generateLayoutParams(params);
				}
				addViewInLayout(card, -1, params, true);
				if (position == 0) {
					mTopCard = card;
					// Captures item 0's object now; only the next rebuild gives it a newer one.
					mTopCardListener = new FlingCardListener(card, mAdapter.getItem(0), mCardCallback);
					card.setOnTouchListener(mTopCardListener);
				}
			}
		}
		int width = right - left;
		int height = bottom - top;
		for (int i = 0; i < getChildCount(); i++) {
			View card = getChildAt(i);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) card.getLayoutParams();
			// A MATCH_PARENT card in a 480-pixel stack with 16 pixels of padding on each side and
			// no margins measures exactly 448 wide.
			int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getPaddingLeft() + getPaddingRight() + params.leftMargin + params.rightMargin,
					params.width);
			int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
					getPaddingTop() + getPaddingBottom() + params.topMargin + params.bottomMargin,
					params.height);
			card.measure(widthSpec, heightSpec);
			// Every card sits at the same corner, so the cards overlap.
			int cardLeft = getPaddingLeft() + params.leftMargin;
			int cardTop = getPaddingTop() + params.topMargin;
			card.layout(cardLeft, cardTop, cardLeft + card.getMeasuredWidth(),
					cardTop + card.getMeasuredHeight());
		}
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new FrameLayout.LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new FrameLayout.LayoutParams(p);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof FrameLayout.LayoutParams;
	}
}
