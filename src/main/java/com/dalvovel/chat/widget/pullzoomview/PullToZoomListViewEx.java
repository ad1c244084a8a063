/*
 * Every scroll callback recomputes whether the list is at its top and calls OnScrollTopListener
 * only when that changes. The same top test, or a missing or empty adapter, lets the base class
 * start a pull.
 */
package com.dalvovel.chat.widget.pullzoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView under a pull-to-zoom header. OnScrollTopListener hears true when the list leaves
 * its top and false when it is back there.
 */
public class PullToZoomListViewEx extends PullToZoomBase<ListView> {

	public interface OnScrollTopListener {
		void onShowStateChange(boolean isShowTopScreen);
	}

	private OnScrollTopListener mOnScrollTopListener;
	/**
	 * Starts false, as for a list at its top, so nothing is reported until the list first leaves
	 * its top.
	 */
	private boolean mShowTopScreen;

	public PullToZoomListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContentView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				boolean showTopScreen = !isAtTop();
				// Comparing with the last state keeps repeated scroll callbacks from repeating the
				// call.
				if (showTopScreen != mShowTopScreen) {
					mShowTopScreen = showTopScreen;
					if (mOnScrollTopListener != null) {
						mOnScrollTopListener.onShowStateChange(showTopScreen);
					}
				}
			}
		});
	}

	@Override
	protected ListView createContentView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListAdapter adapter = mContentView.getAdapter();
		return adapter == null || adapter.isEmpty() || isAtTop();
	}

	private boolean isAtTop() {
		if (mContentView.getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = mContentView.getChildAt(0);
		// The list is at its top when row 0 is first visible and its top is not above the padding;
		// a list with no child views counts as at its top.
		return first == null || first.getTop() >= mContentView.getPaddingTop();
	}

	public void setAdapter(ListAdapter adapter) {
		mContentView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mContentView.setOnItemClickListener(listener);
	}

	public void setOnScrollTopListener(OnScrollTopListener onScrollTopListener) {
		mOnScrollTopListener = onScrollTopListener;
	}

	/** Ends the reload started by a pull: the header closes. */
	public void onLoadingFinish() {
		// Sets the header's height back to 0.
		closeZoomView();
	}
}
