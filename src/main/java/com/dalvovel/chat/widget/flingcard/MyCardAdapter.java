/*
 * Feeds a swipeable card stack with posts (Trend items) and records in the "DynamicID" preferences
 * how far the user has swiped. Two key sets are kept, chosen by isAllDynamic: one for the
 * all-posts feed and one for a single user's posts. addAll replaces the cards and resets or flags
 * the stored position. removeFirstObj drops the top card and saves its id. getView binds each card
 * and routes taps to the chat, profile, comment or like screens.
 */
package com.dalvovel.chat.widget.flingcard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.activity.ChatActivity;
import com.dalvovel.chat.activity.DetailInfoActicity;
import com.dalvovel.chat.activity.HeartbeatListActivity;
import com.dalvovel.chat.activity.WaywardCommentActivity;
import com.dalvovel.chat.bean.Trend;
import com.dalvovel.chat.utils.DownloadImageUtils;
import com.dalvovel.chat.utils.StringUtils;
import com.dalvovel.chat.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class MyCardAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private List<Trend> mlist = new ArrayList<Trend>();
	private DownloadImageUtils loadImageUtils;
	private SwipeFlingAdapterView flingContainer;
	private SharedPreferences sp;
	/**
	 * True selects the All* preference keys; false selects the His* keys and the HisEmty flag.
	 */
	private boolean isAllDynamic = true;

	public MyCardAdapter(Context context,
			SwipeFlingAdapterView flingContainer) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		loadImageUtils = new DownloadImageUtils(mContext, false);
		this.flingContainer = flingContainer;
		this.sp = mContext.getSharedPreferences("DynamicID", Context.MODE_PRIVATE);
	}

	public boolean isAllDynamic() {
		return isAllDynamic;
	}

	public void setAllDynamic(boolean isAllDynamic) {
		this.isAllDynamic = isAllDynamic;
	}

	/**
	 * A non-empty list replaces the cards, and an empty list resets the saved position for the
	 * current mode. A null list changes nothing, though the empty editor is still committed.
	 */
	public void addAll(List<Trend> list) {
		SharedPreferences.Editor editor = sp.edit();
		if (list != null && list.size() != 0) {
			mlist.clear();
			mlist.addAll(list);
			notifyDataSetChanged();
			if (!isAllDynamic) {
				editor.putBoolean("HisEmty", false);
			}
		} else if (list != null && list.size() == 0) {
			if (isAllDynamic) {
				editor.putInt("AllDynamicId", 0);
				editor.putInt("AllDynamic_maxId", 0);
			} else {
				// In the His mode, an empty result with no saved id means the user has no posts,
				// so HisEmty is set. With a saved id, only that id is reset to 0.
				if (sp.getInt("HisDynamicId", 0) == 0) {
					editor.putBoolean("HisEmty", true);
				} else {
					editor.putInt("HisDynamicId", 0);
				}
			}
		}
		editor.commit();
	}

	/**
	 * The removed card's id is saved as the last one swiped. For example, removing a card with id
	 * 42 in the all-posts mode stores AllDynamicId = 42.
	 */
	public void removeFirstObj() {
		SharedPreferences.Editor editor = sp.edit();
		if (mlist != null && mlist.size() != 0) {
			Trend trend = mlist.remove(0);
			int currentTrendId = trend.getId();
			notifyDataSetChanged();
			if (isAllDynamic) {
				editor.putInt("AllDynamicId", currentTrendId);
			} else {
				editor.putInt("HisDynamicId", currentTrendId);
			}
			editor.commit();
		}
	}

	public void clear() {
		mlist.clear();
	}

	@Override
	public int getCount() {
		return this.mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not post ids, so they shift whenever removeFirstObj drops the top
		// card.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// Views are recycled, and the ViewHolder kept in the tag spares repeated findViewById
		// calls. Every field below must therefore be rebound on each call.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.layout_card, parent, false);
			holder = new ViewHolder();
			holder.tv_send_time = (TextView) convertView.findViewById(R.id.tv_send_time);
			holder.tv_send_text = (TextView) convertView.findViewById(R.id.tv_send_text);
			holder.iv_image = (RoundImageView) convertView
					.findViewById(R.id.iv_image);
			holder.iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
			holder.ic_praise = (ImageView) convertView
					.findViewById(R.id.ic_praise);
			holder.llyt_active_hi = (LinearLayout) convertView
					.findViewById(R.id.llyt_active_hi);
			holder.llyt_active_diss = (LinearLayout) convertView
					.findViewById(R.id.llyt_active_diss);
			holder.llyt_praise = (LinearLayout) convertView
					.findViewById(R.id.llyt_praise);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Trend trend = mlist.get(position);
		holder.tv_send_time.setText(StringUtils.friendlyShowTime(trend
				.getCreateTime()));
		holder.tv_send_text.setText(trend.getImgDesc());
		loadImageUtils.fillImageView(holder.iv_face, trend.getUheader(), 2);
		loadImageUtils.loadImage(trend.getImgUrl(), false, holder.iv_image,
				null, 0, null, false);
		// Each clickable view gets the post as its tag, so the one shared listener can tell which
		// card was tapped.
		holder.llyt_active_hi.setOnClickListener(onClickListener);
		holder.llyt_active_hi.setTag(trend);
		holder.llyt_active_diss.setOnClickListener(onClickListener);
		holder.llyt_active_diss.setTag(trend);
		holder.iv_face.setOnClickListener(onClickListener);
		holder.iv_face.setTag(trend);
		// A new listener per bind captures this position, and clickPraise reads the post from the
		// list at click time.
		holder.llyt_praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPraise(position, v, null,
						holder.ic_praise, null, null);
			}
		});
		// The icon is set in both branches because a recycled view may still show the previous
		// card's state.
		if (trend.getIsLike() == 1) {
			holder.ic_praise.setImageResource(R.drawable.list_photo_praise_at);
		} else {
			holder.ic_praise.setImageResource(R.drawable.select_photo_comment_praise);
		}
		return convertView;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Trend tempTrend = (Trend) v.getTag();
			switch (v.getId()) {
			case R.id.llyt_active_hi: // 打招呼
				// The name falls back to the mark name when the nickname is null.
				ChatActivity.goToThere(mContext, tempTrend.getEmId(),
						tempTrend.getUserId(), tempTrend.getUheader(),
						tempTrend.getNikeName() == null ? tempTrend
								.getMarkName() : tempTrend
								.getNikeName(), tempTrend.getIsFriend());
				break;
			case R.id.iv_face: // 动态发布者头像
				Intent intentDetailInfo = new Intent(mContext,
						DetailInfoActicity.class);
				intentDetailInfo.putExtra("userId", tempTrend.getUserId());
				intentDetailInfo.putExtra("isCurrentUserInfoComplete", true);
				mContext.startActivity(intentDetailInfo);
				break;
			case R.id.llyt_active_diss:
				Intent intentBlumComment = new Intent(mContext,
						WaywardCommentActivity.class);
				intentBlumComment.putExtra("trend", tempTrend);
				mContext.startActivity(intentBlumComment);
				break;
			default:
				break;
			}
		}
	};

	static class ViewHolder {
		public TextView tv_send_time, tv_send_text;
		public RoundImageView iv_image;
		public ImageView iv_face;
		public ImageView ic_praise;
		LinearLayout llyt_active_hi, llyt_active_diss, llyt_praise;
	}

	/**
	 * Reads the post at cur from the list as it is when tapped, so cur must still index the same
	 * card. The like list is opened with the post id as cid and type 1.
	 */
	private void clickPraise(int cur, View llyt_praise,
			TextView tv_praise, ImageView ic_praise, ImageView ic_add_praise,
			ImageView ic_del_praise) {
		Trend item = mlist.get(cur);
		// own trend: show who liked it; otherwise swipe the card right
		if (item.getUserId() == AppContext.getInstance().getUserId()) {
			Intent intent = new Intent(inflater.getContext(),
					HeartbeatListActivity.class);
			intent.putExtra("cid", item.getId());
			intent.putExtra("type", 1);
			inflater.getContext().startActivity(intent);
		} else {
			flingContainer.getTopCardListener().selectRight();
		}
	}

	/**
	 * Swaps in an updated post for the top card. On an empty list, remove(0) throws
	 * IndexOutOfBoundsException.
	 */
	public void reFirstTrend(Trend trend) {
		mlist.remove(0);
		mlist.add(0, trend);
		notifyDataSetChanged();
	}
}
