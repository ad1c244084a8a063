/*
 * Toggles a like on either an image item or a trend in the background. Once the server confirms,
 * it flips the local like flag, moves the count by one and updates the icon and count views. The
 * base task cancels it before sending when there is no network. The clicked view stays disabled
 * while the request runs. A null result shows a no-response toast, and a non-success state shows
 * the server's message.
 */
package com.dalvovel.chat.task;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.bean.Entity;
import com.dalvovel.chat.bean.ImgItem;
import com.dalvovel.chat.bean.Trend;
import com.dalvovel.chat.utils.UIHelper;

public class AddLikeAsy extends BaseAsyncTask<Integer, Void, Entity> {

	private ImgItem item;
	private View mClickView;
	private ImageView mIcLike;
	private TextView mTvCount;
	/**
	 * 0 for the image-item constructor and 1 for the trend constructor; it is also sent with the
	 * request.
	 */
	private int type;
	private Trend mTrend;

	public AddLikeAsy(Context context, ImgItem item, View mClickView,
			TextView mTvCount, ImageView mIcLike) {
		this.item = item;
		this.mClickView = mClickView;
		this.mIcLike = mIcLike;
		this.mTvCount = mTvCount;
		type = 0;
	}
	
	public AddLikeAsy(Trend trend, View mClickView,
			TextView mTvCount, ImageView mIcLike) {
		this.mTrend = trend;
		this.mClickView = mClickView;
		this.mIcLike = mIcLike;
		this.mTvCount = mTvCount;
		type = 1;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Clicks are blocked while the request is in flight to stop duplicate toggles; a task the
		// base class cancelled for want of network sends nothing, so the view stays clickable.
		if (mClickView != null && !isCancelled())
			mClickView.setClickable(false);
	}

	@Override
	protected Entity doInBackground(Integer... params) {
		// A trend takes precedence. The trend request uses the trend's own user id, while the
		// image-item request takes it from params[0], so that path needs one Integer passed to
		// execute().
		if(mTrend != null){
			return AppContext.getInstance().addLike(mTrend.getUserId(),
					mTrend.getId(), getOptByTrend(),type);
		}else if (item != null) {
			// Opt is 2 when the item is already liked and 1 when not.
			return AppContext
					.getInstance()
					.addLike(params[0], item.getId(),
							item.isAlreadyLike() ? 2 : 1, type);
		} else {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Entity result) {
		super.onPostExecute(result);
		if (mClickView != null)
			mClickView.setClickable(true);

		if (result == null) {
			UIHelper.Toast(AppContext.getInstance(), "服务器无响应");
			return;
		} else if (result.getState() == 1) {
			// Local state changes only after the server reports state 1, so a failed request
			// leaves flag, count and icon untouched. For example, a liked item with count 5
			// becomes unliked with count 4.
			if (type == 0) {
				item.setAlreadyLike(!item.isAlreadyLike());
				final int likeCount;
				if (item.isAlreadyLike()){
					likeCount = item.getLikeCount() + 1;
					if (mIcLike != null)
						mIcLike.setImageResource(R.drawable.list_photo_praise_at);
				}else{
					likeCount = item.getLikeCount() - 1;
					if (mIcLike != null)
						mIcLike.setImageResource(R.drawable.select_photo_praise);
				}
				item.setLikeCount(likeCount);
				if (mTvCount != null)
					mTvCount.setText(likeCount + "");
			}
			else if(type == 1){
				doLikeByTrend();
			}
		} else {
			UIHelper.Toast(AppContext.getInstance(), result.getMessage());
		}
	}

	/**
	 * Follows the same opt rule as image items: 2 when isLike is 1, otherwise 1.
	 */
	private int getOptByTrend(){
		return mTrend.getIsLike()==1?2:1;
	}
	
	/**
	 * Flips isLike between 1 and 0 and moves the count to match; any isLike other than 1 counts as
	 * not liked and becomes 1.
	 */
	private void doLikeByTrend(){
		mTrend.setIsLike(mTrend.getIsLike() == 1 ? 0 : 1);
		final int likeCount;
		if (mTrend.getIsLike() == 1){
			likeCount = mTrend.getLikeCount() + 1;
			if (mIcLike != null)
				mIcLike.setImageResource(R.drawable.list_photo_praise_at);
		}else{
			likeCount = mTrend.getLikeCount() - 1;
			if (mIcLike != null)
				mIcLike.setImageResource(R.drawable.select_photo_comment_praise);
		}
		mTrend.setLikeCount(likeCount);
		if (mTvCount != null)
			mTvCount.setText(likeCount + "");
	}
	
}
