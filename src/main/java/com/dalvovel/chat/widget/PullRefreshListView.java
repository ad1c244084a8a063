/*
 * Drives a pull-to-refresh header and a load-more footer from touch and scroll events, and passes
 * swipes to SlideView rows. dispatchTouchEvent first closes any open row and swallows that
 * gesture. onTouchEvent then lets a row claim a horizontal drag; otherwise it tracks the finger's
 * direction and the header pull. mState moves from DONE through PULL_TO_REFRESH and
 * RELEASE_TO_REFRESH to REFRESHING and back to DONE, while mLoading separately guards load-more.
 */
package com.dalvovel.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvovel.chat.R;

/**
 * A list with one header row (position 0) and one footer row. Dragging the list down from its
 * top pulls the header open; released past the header's height it refreshes (OnRefreshListener)
 * until onRefreshComplete(). The footer shows the end text; a tap on it, or (while load-more is
 * on) scrolling up to the end, loads more (OnLoadMoreListener) until onLoadMoreComplete().
 * Horizontal drags on SlideView rows are handed to the row.
 */
public class PullRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public interface OnSlideUpListener {
		void onSlidingUp();
	}

	public interface OnSlideDownListener {
		void onSlidingDown();
	}

	/**
	 * The header states kept in mState. PULL_TO_REFRESH means the header is pulled less than its
	 * height, and RELEASE_TO_REFRESH means at least that far.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** finger distance per pixel of header shown */
	private static final int RATIO = 2;

	private LinearLayout mHeaderRow;
	private View mRefreshHead;
	private TextView mRefreshText;
	private ProgressBar mRefreshProgress;
	private int mHeadHeight;
	private View mFooter;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;

	private OnRefreshListener mOnRefreshListener;
	private OnLoadMoreListener mOnLoadMoreListener;
	private OnSlideUpListener mOnSlideUpListener;
	private OnSlideDownListener mOnSlideDownListener;

	private int mState = DONE;
	private boolean mLoading;
	private boolean mCanLoadMore = true;
	private String mEndText = "加载更多";
	private int mTouchSlop;

	/**
	 * These are reset on each down. mDirection is 1 while the finger moves down, -1 up and 0
	 * before either. mDirectionY is where the current direction was last confirmed.
	 */
	private boolean mPulling;
	private float mPullStartY;
	private int mDirection;
	private float mDirectionY;
	private SlideView mSlideTarget;
	private boolean mSliding;
	private boolean mSwallow;

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderRow = (LinearLayout) View.inflate(context, R.layout.pull_refresh_header, null);
		mRefreshHead = mHeaderRow.findViewById(R.id.pull_refresh_head);
		mRefreshText = (TextView) mHeaderRow.findViewById(R.id.pull_refresh_text);
		mRefreshProgress = (ProgressBar) mHeaderRow.findViewById(R.id.pull_refresh_progress);
		// Unspecified specs give the head's natural height before any layout. If that is 0, 44 dp
		// is used.
		mRefreshHead.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mRefreshHead.getMeasuredHeight();
		if (mHeadHeight <= 0) {
			mHeadHeight = (int) (44 * getResources().getDisplayMetrics().density);
		}
		// A negative top padding equal to the height hides the head; padding 0 shows it fully.
		setHeadPadding(-mHeadHeight);
		addHeaderView(mHeaderRow, null, false);

		View footerRow = View.inflate(context, R.layout.pull_refresh_footer, null);
		mFooter = footerRow.findViewById(R.id.pull_refresh_footer);
		mFooterText = (TextView) footerRow.findViewById(R.id.pull_refresh_footer_text);
		mFooterProgress = (ProgressBar) footerRow.findViewById(R.id.pull_refresh_footer_progress);
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerRow, null, false);

		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// only a scroll towards the end (finger moving up) loads more by itself
				if (scrollState == SCROLL_STATE_IDLE && mCanLoadMore && mDirection == -1
						&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
						&& getLastVisiblePosition() == getCount() - 1) {
					// Runs when scrolling settles with the footer, the last position, in view, at
					// least one real row, and the last direction up. mDirection survives until the
					// next down, so a fling's direction still counts.
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/** The footer shows only on a list that can load more. */
	public void setOnLoadListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
		mFooter.setVisibility(onLoadMoreListener != null ? View.VISIBLE : View.GONE);
	}

	public void setOnSlideUpListener(OnSlideUpListener onSlideUpListener) {
		mOnSlideUpListener = onSlideUpListener;
	}

	public void setOnSlideDownListener(OnSlideDownListener onSlideDownListener) {
		mOnSlideDownListener = onSlideDownListener;
	}

	/** Whether reaching the end of the list loads more by itself (a footer tap always does). */
	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
	}

	public void setEndText(String text) {
		mEndText = text;
		// While loading, the footer keeps its loading text. The new text is shown by
		// onLoadMoreComplete.
		if (!mLoading) {
			mFooterText.setText(text);
		}
	}

	/** Adds a view to the header row, under the pull-to-refresh part. */
	public void addViewToHeaderView(View view) {
		mHeaderRow.addView(view);
	}

	/** Shows the refreshing header and refreshes, as a released pull does. */
	public void clickRefresh() {
		// Jumping to position 0 brings the header row on screen before it opens.
		setSelection(0);
		startRefresh();
	}

	public void onRefreshComplete() {
		mState = DONE;
		mRefreshProgress.setVisibility(View.GONE);
		mRefreshText.setText("下拉刷新");
		setHeadPadding(-mHeadHeight);
	}

	public void onLoadMoreComplete() {
		mLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(mEndText);
	}

	private void startRefresh() {
		mState = REFRESHING;
		// trackPull ignores moves while REFRESHING, so the header stays open until
		// onRefreshComplete.
		mPulling = false;
		mRefreshProgress.setVisibility(View.VISIBLE);
		mRefreshText.setText("正在刷新...");
		setHeadPadding(0);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Refuses a second load before onLoadMoreComplete, any load during a refresh, and taps
		// when no listener is set.
		if (mLoading || mState == REFRESHING || mOnLoadMoreListener == null) {
			return;
		}
		mLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText("正在加载...");
		mOnLoadMoreListener.onLoadMore();
	}

	private void setHeadPadding(int top) {
		mRefreshHead.setPadding(0, top, 0, 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mSwallow = false;
			mSlideTarget = null;
			mPulling = false;
			mPullStartY = ev.getY();
			mDirection = 0;
			mDirectionY = ev.getY();
			// While a row is open, a touch anywhere but on its button only closes it.
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child instanceof SlideView && ((SlideView) child).isOpen()) {
					SlideView open = (SlideView) child;
					// The touch point is moved into the row's coordinates. Every visible open row
					// not hit on its button is closed.
					if (!open.isOnButton(ev.getX() - child.getLeft(), ev.getY() - child.getTop())) {
						open.shrink();
						mSwallow = true;
					}
				}
			}
		}
		// A swallowed gesture returns true up to and including its up or cancel, without reaching
		// the list or its rows, so closing a row clicks nothing.
		if (mSwallow) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mSwallow = false;
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		float y = ev.getY();
		if (action == MotionEvent.ACTION_DOWN) {
			mSliding = false;
			mSlideTarget = null;
			int position = pointToPosition((int) ev.getX(), (int) y);
			if (position != INVALID_POSITION) {
				// Positions count headers too, so subtracting the first visible position gives the
				// child index.
				View child = getChildAt(position - getFirstVisiblePosition());
				if (child instanceof SlideView) {
					mSlideTarget = (SlideView) child;
				}
			}
			mPulling = false;
			mPullStartY = y;
			mDirection = 0;
			mDirectionY = y;
		}

		// The row sees every event. Once it claims a slide, the list gets one cancel to stop its
		// own press or scroll, and the rest of the gesture goes only to the row.
		if (mSlideTarget != null && mSlideTarget.onSlideTouch(ev)) {
			if (!mSliding) {
				mSliding = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		// mSliding lasts until the next down, so the list ignores later events of this gesture.
		if (mSliding) {
			return true;
		}

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			trackDirection(y);
			trackPull(y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a real release past the threshold refreshes. A cancel, or a release short of
			// it, hides the header again.
			if (mState == RELEASE_TO_REFRESH && action == MotionEvent.ACTION_UP) {
				startRefresh();
			} else if (mState == PULL_TO_REFRESH || mState == RELEASE_TO_REFRESH) {
				onRefreshComplete();
			}
			mPulling = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void trackDirection(float y) {
		// Direction changes only after the finger moves more than the touch slop from mDirectionY,
		// and each listener fires once per change. With slop 8, moving down from 100 to 110 fires
		// onSlidingDown.
		if (y - mDirectionY > mTouchSlop) {
			if (mDirection != 1 && mOnSlideDownListener != null) {
				mOnSlideDownListener.onSlidingDown();
			}
			mDirection = 1;
			mDirectionY = y;
		} else if (mDirectionY - y > mTouchSlop) {
			if (mDirection != -1 && mOnSlideUpListener != null) {
				mOnSlideUpListener.onSlidingUp();
			}
			mDirection = -1;
			mDirectionY = y;
		} else if (mDirection == 1 && y > mDirectionY || mDirection == -1 && y < mDirectionY) {
			// Moving further the same way advances the reference point, so a reversal is measured
			// from the farthest point. Going down to 200 and back to 190 fires onSlidingUp.
			mDirectionY = y;
		}
	}

	private void trackPull(float y) {
		if (mState == REFRESHING || mOnRefreshListener == null) {
			return;
		}
		if (!mPulling) {
			// A pull starts only with the list at its very top and the finger below the start.
			// Until then the start follows the finger.
			if (getFirstVisiblePosition() != 0 || y <= mPullStartY
					|| getChildCount() > 0 && getChildAt(0).getTop() < 0) {
				mPullStartY = y;
				return;
			}
			mPulling = true;
		}
		// The header shows half the finger distance. With a 100 px head, a 150 px pull shows 75 px
		// (padding -25), and 200 px reaches RELEASE_TO_REFRESH.
		int shown = (int) ((y - mPullStartY) / RATIO);
		// Moving back to or above the start ends the pull and hides the header.
		if (shown <= 0) {
			mPulling = false;
			mPullStartY = y;
			onRefreshComplete();
			return;
		}
		if (shown >= mHeadHeight) {
			mState = RELEASE_TO_REFRESH;
			mRefreshText.setText("松开刷新");
		} else {
			mState = PULL_TO_REFRESH;
			mRefreshText.setText("下拉刷新");
		}
		// Past the head height the padding turns positive, stretching the header further.
		setHeadPadding(shown - mHeadHeight);
	}
}
