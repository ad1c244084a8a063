/*
 * Shows notification items as rows wrapped in a SlideView whose delete button asks for
 * confirmation before removing the item. A confirmed delete calls the server through DelDataAsy
 * and also saves the item back to NotifyDao with isDelete set to "0". Each bind stores the row's
 * SlideView on its NotifyItem, so the delete handler can shrink that exact row. Type codes above 4
 * are folded down by 4 before dealMessageByType chooses the icon or the coloured label.
 */
package com.dalvovel.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.util.ImageUtils;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.bean.Entity;
import com.dalvovel.chat.bean.NotifyItem;
import com.dalvovel.chat.db.NotifyDao;
import com.dalvovel.chat.task.BaseAsyncTask;
import com.dalvovel.chat.task.CommonCallBack;
import com.dalvovel.chat.utils.DownloadImageUtils;
import com.dalvovel.chat.utils.SmileUtils;
import com.dalvovel.chat.utils.StringUtils;
import com.dalvovel.chat.utils.UIHelper;
import com.dalvovel.chat.widget.SlideView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ORNotifyAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private DownloadImageUtils loadImage;// 加载图片
	private ArrayList<NotifyItem> list;
	private NotifyDao notifyDao;
	private SlideView.OnSlideListener onSlideListener;

	/**
	 * Leaves every field null; only the three-argument constructor makes the adapter usable.
	 */
	public ORNotifyAdapter() {
	}

	/**
	 * The context must be a FragmentActivity; the image loader and the delete dialog both cast it.
	 */
	public ORNotifyAdapter(Context context, ArrayList<NotifyItem> list,
			SlideView.OnSlideListener onSlideListener) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.onSlideListener = onSlideListener;
		loadImage = new DownloadImageUtils((FragmentActivity) context);
		notifyDao = new NotifyDao(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every row this adapter returns is a SlideView, so a recycled convertView can be cast
		// straight back.
		SlideView slideView = (SlideView) convertView;
		ViewHolder holder;
		if (slideView == null) {
			View itemView = inflater.inflate(R.layout.item_notify_list, parent,
					false);
			slideView = new SlideView(inflater.getContext());
			slideView.setContentView(itemView);
			slideView.setOnSlideListener(onSlideListener);
			holder = new ViewHolder(slideView);
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}
		// A reused row is shrunk first, so it does not appear already slid open for a different
		// item.
		slideView.shrink();

		final NotifyItem notifyItem = list.get(position);
		// The row's SlideView is stored on the item so the delete click can shrink it by position.
		list.get(position).slideView = slideView;

		int type = notifyItem.type;
		// Folds the higher type range down by one step: 6 becomes 2 and 7 becomes 3. A 9 only
		// becomes 5, which dealMessageByType matches with no label.
		if (type > 4) {
			type = type - 4;
		}
		dealMessageByType(type, holder.tv_type, holder.ic_type);
		if (type == 2) {
			// Type 2 always replaces the item's own notice text with this fixed phrase, and the
			// change is written onto the item itself.
			notifyItem.noticeText = "对你心动";
		}
		holder.content.setText(SmileUtils.getSmiledText(inflater.getContext(),
				notifyItem.noticeText));
		holder.name.setText(notifyItem.uName);
		// createTime is turned into a formatted date string because friendly_time works from that
		// text.
		holder.time.setText(StringUtils
				.friendly_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date(notifyItem.createTime))));

		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				list.get(position).slideView.shrink();
				UIHelper.showDialog((FragmentActivity) inflater.getContext(),
						"删除当前消息", "删除消息后将无法恢复，确定删除吗？", new CommonCallBack() {

							@Override
							public void onCallBack2(int actionCode) {
							}

							@Override
							public void onCallBack1(int actionCode) {
							}

							@Override
							public void onCallBack0(int actionCode) {
								// Action code 0 does nothing. Code 1 removes the item, deletes it
								// remotely, lowers the unread count if it was unread, stores it
								// locally with isDelete "0", and redraws the list.
								switch (actionCode) {
								case 0:
									break;
								case 1:
									NotifyItem notifyItem = list
											.remove(position);
									new DelDataAsy().execute(notifyItem.id);
									notifyItem.isDelete = "0";

									// The unread counter is lowered only when the removed item was
									// still unread ("1").
									if ("1".equals(notifyItem.isRead)) {
										notifyDao.delOneUnReadNotify();
									}

									notifyDao.saveNotice(notifyItem);
									notifyDataSetChanged();
									UIHelper.Toast(inflater.getContext(),
											"消息删除成功！");
									break;
								}
							}
						});
			}
		});

		Bitmap defaultBitmap = BitmapFactory.decodeResource(inflater
				.getContext().getResources(), R.drawable.default_avatar);
		Bitmap bitmap = ImageUtils.getRoundedCornerBitmap(defaultBitmap, 200);
		holder.avatar.setImageBitmap(bitmap);
		loadImage.loadSmallImage(notifyItem.uHeader, holder.avatar);

		// The unread marker follows isRead on every bind, so a recycled row never keeps the
		// previous item's state.
		if ("1".equals(notifyItem.isRead)) {// 未读
			holder.ic_msg_state.setVisibility(View.VISIBLE);
		} else {
			holder.ic_msg_state.setVisibility(View.GONE);
		}

		return slideView;
	}

	/**
	 * Looks up every child view once, inside the content view that the SlideView wraps.
	 */
	private static class ViewHolder {
		public TextView name;
		public TextView content;
		public TextView time;
		public TextView tv_type;
		public ImageView ic_type;
		public View ic_msg_state;
		public ViewGroup deleteHolder;
		public ImageView avatar;

		public ViewHolder(View itemView) {
			avatar = (ImageView) itemView.findViewById(R.id.avatar);
			ic_type = (ImageView) itemView.findViewById(R.id.ic_type);
			name = (TextView) itemView.findViewById(R.id.name);
			tv_type = (TextView) itemView.findViewById(R.id.tv_type);
			content = (TextView) itemView.findViewById(R.id.content);
			time = (TextView) itemView.findViewById(R.id.time);
			ic_msg_state = itemView.findViewById(R.id.ic_msg_state);
			deleteHolder = (ViewGroup) itemView.findViewById(R.id.holder);
		}
	}

	/**
	 * Type 2 shows only the icon with empty text. Types 1, 3 and 4 hide the icon and set a label
	 * with its own colour. Any other type leaves the label null with the default colour.
	 */
	public void dealMessageByType(int type, TextView tv, ImageView ic) {
		if (type == 2) {
			ic.setVisibility(View.VISIBLE);
			tv.setText("");
		} else {
			ic.setVisibility(View.GONE);
			String label = null;
			String color = "#F2665F";
			switch (type) {
			case 1:
				label = "[通知了你]";
				color = "#86DD14";
				break;
			case 3:
				label = "[评论了你]";
				color = "#F2665F";
				break;
			case 4:
				label = "[回复了你]";
				color = "#D87642";
				break;
			}
			tv.setText(label);
			tv.setTextColor(Color.parseColor(color));
		}
	}

	/**
	 * Sends the first id passed to execute to AppContext.delData together with the fixed arguments
	 * 2 and 0, in the background.
	 */
	public class DelDataAsy extends BaseAsyncTask<Integer, Void, Entity> {
		@Override
		protected Entity doInBackground(Integer... params) {
			return AppContext.getInstance().delData(params[0], 2, 0);
		}
	}
}
