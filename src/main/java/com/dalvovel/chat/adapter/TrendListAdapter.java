/*
 * Binds Trend posts to rows with a square image, description, counts, time and like and chat
 * buttons. Image boxes are sized once per inflated row from a width worked out in the constructor.
 * A like tap on the current user's own post opens HeartbeatListActivity. On anyone else's post it
 * plays an add or remove animation chosen by the current like state, then runs AddLikeAsy with the
 * row's views so the task can update them.
 */
package com.dalvovel.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.activity.BaseActivity;
import com.dalvovel.chat.activity.ChatActivity;
import com.dalvovel.chat.activity.HeartbeatListActivity;
import com.dalvovel.chat.bean.Trend;
import com.dalvovel.chat.task.AddLikeAsy;
import com.dalvovel.chat.utils.DownloadImageUtils;
import com.dalvovel.chat.utils.StringUtils;

import java.util.ArrayList;

public class TrendListAdapter extends BaseAdapter {

	private int mWidthPixels;
	/**
	 * Fixed at construction: when false, every row inflated hides its chat button.
	 */
	private boolean mShowChat = false;
	private ArrayList<Trend> trends;
	private LayoutInflater inflater;
	private DownloadImageUtils mDownloadImageUtils;
	/**
	 * Holds the last frame animation started, so the delayed stop in delPraiseAnimation acts on
	 * that drawable.
	 */
	private AnimationDrawable mDelPraiseAnimation;

	/**
	 * The context must be a BaseActivity, since its window manager is read to get the screen
	 * width.
	 */
	public TrendListAdapter(Context context, ArrayList<Trend> trends,
			boolean showChat) {
		this.trends = trends;
		this.inflater = LayoutInflater.from(context);
		mShowChat = showChat;
		mDownloadImageUtils = new DownloadImageUtils(context);

		DisplayMetrics outMetrics = new DisplayMetrics();
		((BaseActivity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		// Width is the screen width minus 24 times the density, and it is used as the image height
		// so the box is square. Example: 1080 px at density 3 gives 1008; density 1.5 takes off 36.
		mWidthPixels = outMetrics.widthPixels
				- (int) (context.getResources().getDisplayMetrics().density * 24);
	}

	@Override
	public int getCount() {
		return this.trends.size();
	}

	@Override
	public Object getItem(int position) {
		return this.trends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Holder holder;

		if (convertView == null) {
			holder = new Holder();

			convertView = inflater
					.inflate(R.layout.item_listview_trend, parent, false);

			View rlyt_content = convertView
					.findViewById(R.id.rlyt_content);
			// The height is set only when the row is inflated; recycled rows keep the square size
			// they already have.
			ViewGroup.LayoutParams params = rlyt_content.getLayoutParams();
			params.height = mWidthPixels;

			holder.ic_content = (ImageView) convertView
					.findViewById(R.id.blum_item);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_comment_count = (TextView) convertView
					.findViewById(R.id.tv_comment_count);
			holder.tv_heartbeat_count = (TextView) convertView
					.findViewById(R.id.tv_heartbeat_count);
			holder.ll_opt_praise = (LinearLayout) convertView
					.findViewById(R.id.ll_opt_praise);
			holder.ll_opt_chat = (LinearLayout) convertView
					.findViewById(R.id.ll_opt_chat);
			holder.ic_del_praise = (ImageView) convertView
					.findViewById(R.id.ic_del_praise);
			holder.ic_add_praise = (ImageView) convertView
					.findViewById(R.id.ic_add_praise);
			holder.ic_praise = (ImageView) convertView
					.findViewById(R.id.ic_praise);

			if (!mShowChat) {
				holder.ll_opt_chat.setVisibility(View.GONE);
			}

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final Trend trend = this.trends.get(position);

		String url = trend.getImgUrl();
		// The large image is loaded on every bind, so a recycled row's image view gets the new
		// post's URL.
		mDownloadImageUtils.loadBigImage(url, holder.ic_content, null);

		// A null description clears the recycled row's old text.
		if (trend.getImgDesc() != null) {
			holder.tv_content.setText(trend.getImgDesc());
		} else {
			holder.tv_content.setText("");
		}

		holder.tv_comment_count.setText("已有" + trend.getCommentCount() + "评论");
		// The count is joined to an empty string so setText receives text and not an int, which
		// TextView would read as a resource id.
		holder.tv_heartbeat_count.setText(trend.getLikeCount() + "");
		holder.tv_time.setText(StringUtils.friendlyShowTime(trend
				.getCreateTime()));

		// Only a value of 1 shows the liked icon; any other value shows the selector icon.
		if (trend.getIsLike() == 1) {
			holder.ic_praise.setImageResource(R.drawable.list_photo_praise_at);
		} else {
			holder.ic_praise
					.setImageResource(R.drawable.select_photo_comment_praise);
		}

		// Listeners are replaced on each bind, so the final trend and position they capture always
		// match the row's current item.
		holder.ll_opt_chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				ChatActivity.goToThere(inflater.getContext(),
						trend.getEmId(), trend.getUserId(),
						trend.getUheader(), trend.getMarkName(),
						trend.getIsFriend());

			}
		});

		holder.ll_opt_praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				clickPraise(position, holder.ll_opt_praise,
						holder.tv_heartbeat_count, holder.ic_praise,
						holder.ic_add_praise, holder.ic_del_praise);
			}
		});

		return convertView;
	}

	/**
	 * The set does not share one interpolator. Over 800 ms the icon moves down twice its own
	 * height. It fades from 0.3 to full over the first 400 ms and back to 0.3 over the last 400
	 * ms, then is hidden when the move ends.
	 */
	private void addPraiseAnimation(final View ic_add_praise) {

		ic_add_praise.setVisibility(View.VISIBLE);

		TranslateAnimation animation0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 2.0f);
		animation0.setDuration(800);
		animation0.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ic_add_praise.setVisibility(View.GONE);
			}
		});

		AlphaAnimation animation1 = new AlphaAnimation(0.3f, 1f);
		animation1.setDuration(400);

		AlphaAnimation animation2 = new AlphaAnimation(1f, 0.3f);
		animation2.setDuration(400);
		animation2.setStartOffset(400);

		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(animation0);
		animationSet.addAnimation(animation1);
		animationSet.addAnimation(animation2);
		ic_add_praise.startAnimation(animationSet);

	}

	/**
	 * The frame animation is taken from the row that was tapped.
	 */
	private void delPraiseAnimation(final ImageView ic_del_praise) {

		// The icon's drawable must be an AnimationDrawable or the cast fails.
		ic_del_praise.setVisibility(View.VISIBLE);

		mDelPraiseAnimation = (AnimationDrawable) ic_del_praise
				.getDrawable();
		mDelPraiseAnimation.start();

		Handler handler = new Handler();
		// After 850 ms the animation is stopped if it is still running and the icon is hidden
		// again.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mDelPraiseAnimation.isRunning()) {
					mDelPraiseAnimation.stop();
				}
				ic_del_praise.setVisibility(View.GONE);
			}
		}, 850);
	}

	/**
	 * cur indexes trends. The views are passed through to AddLikeAsy so the async result can
	 * update this row's count and icon.
	 */
	private void clickPraise(int cur, View llyt_praise, TextView tv_praise,
			ImageView ic_praise, ImageView ic_add_praise,
			ImageView ic_del_praise) {

		Trend item = trends.get(cur);

		// Equal user ids mean the post is the current user's, so the tap lists who liked it (cid
		// is the post id, type 1) and does not toggle a like.
		if (item.getUserId() == AppContext.getInstance().getUserId()) {
			Intent intent = new Intent(inflater.getContext(),
					HeartbeatListActivity.class);
			intent.putExtra("cid", item.getId());
			intent.putExtra("type", 1);
			inflater.getContext().startActivity(intent);
		} else {
			// The animation reflects the state before the toggle: an existing like plays the
			// remove animation, otherwise the add animation.
			if (item.getIsLike() == 1) {
				delPraiseAnimation(ic_del_praise);
			} else {
				addPraiseAnimation(ic_add_praise);
			}
			AddLikeAsy addLikeAsy = new AddLikeAsy(item, llyt_praise,
					tv_praise, ic_praise);
			addLikeAsy.execute();
		}
	}

	private static class Holder {

		ImageView ic_content;
		TextView tv_content;
		TextView tv_time;
		TextView tv_heartbeat_count;
		TextView tv_comment_count;

		LinearLayout ll_opt_praise;
		LinearLayout ll_opt_chat;

		ImageView ic_del_praise;
		ImageView ic_add_praise;
		ImageView ic_praise;
	}

}
