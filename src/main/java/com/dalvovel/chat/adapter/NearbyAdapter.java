/*
 * Binds a list of People to rows of item_listview_nearby, showing avatar, display name, age,
 * signature, distance with last login time, and a sex badge. getView reuses a ViewHolder kept in
 * each row's tag. Every bound row is animated unless its position falls inside the start..end
 * window set through notifyDataSetChanged(int, int). That window resets itself once its last row
 * has been bound.
 */
package com.dalvovel.chat.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.util.ImageUtils;
import com.dalvovel.chat.R;
import com.dalvovel.chat.bean.People;
import com.dalvovel.chat.utils.DownloadImageUtils;
import com.dalvovel.chat.utils.StringUtils;
import com.dalvovel.chat.utils.UIHelper;

import java.util.ArrayList;

public class NearbyAdapter extends BaseAdapter {

	/**
	 * start and end bound the positions that skip the entry animation; with the defaults 1 and 0
	 * only position 0 falls inside and skips it.
	 */
	public int start = 1;
	public int end;
	public int max;
	/**
	 * Chooses the entry animation: true gives a scale from half size, false gives a slide in from
	 * the left.
	 */
	public boolean scale = true;
	private ArrayList<People> peoples;
	private LayoutInflater inflater;

	private DownloadImageUtils loadImage;

	private Resources resources;

	/**
	 * The context must be a FragmentActivity, because the image loader is built with that cast.
	 */
	public NearbyAdapter(Context context, ArrayList<People> peoples) {
		this.inflater = LayoutInflater.from(context);
		this.resources = context.getResources();
		this.peoples = peoples;
		this.loadImage = new DownloadImageUtils((FragmentActivity) context);
	}

	@Override
	public int getCount() {
		return this.peoples.size();
	}

	@Override
	public Object getItem(int position) {
		return this.peoples.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = (RelativeLayout) inflater.inflate(
					R.layout.item_listview_nearby, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.tv_intro = (TextView) convertView
					.findViewById(R.id.tv_intro);
			holder.ic_face = (ImageView) convertView.findViewById(R.id.ic_face);
			holder.ic_sex = (ImageView) convertView.findViewById(R.id.ic_sex);
			holder.rlyt_age_sex = (RelativeLayout) convertView.findViewById(R.id.rlyt_age_sex);
			// The holder rides in the tag, so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		People people = this.peoples.get(position);

		/**
		 * 加载头像
		 */
		Bitmap defaultBitmap = BitmapFactory.decodeResource(resources, R.drawable.default_avatar);
		// The rounded default avatar is set before the async load starts, so a recycled row does
		// not keep the previous person's face while the new one downloads.
		Bitmap bitmap = ImageUtils.getRoundedCornerBitmap(defaultBitmap, 200);		
		holder.ic_face.setImageBitmap(bitmap);
		this.loadImage
				.loadSmallImage(people.getHeader(), holder.ic_face);

		/**
		 * 加载昵称
		 */
		String remarkName = people.getRemarkName();
		String nikename = people.getNikename();
		// A non-empty remark name wins over the nickname; a null or empty remark falls back to the
		// nickname.
		holder.tv_name
				.setText(!TextUtils.isEmpty(remarkName) ? remarkName : nikename);

		/**
		 * 加载年龄
		 */
		holder.tv_age.setText(StringUtils.getAgeFromBirthday(people
				.getBirthday()) + "");
		/**
		 * 加载签名
		 */
		holder.tv_intro.setText(people.getTitle());
		/**
		 * 加载距离，最近登录时间
		 */
		holder.tv_time
				.setText(StringUtils.formatDouble(people.getDistence(), 1000)
						+ "km" + " | "
						+ StringUtils.friendly_time(people.getLastLoginDate()));

		/**
		 * 加载性别
		 */
		String sex = people.getSex();
		// Only the string "1" picks the man icon and background; any other value, null included,
		// takes the other pair.
		if("1".equals(sex)) {
			holder.ic_sex.setImageResource(R.drawable.discover_icon_man);
			holder.rlyt_age_sex.setBackgroundResource(R.drawable.shape_sex_nan);
		} else {
			holder.ic_sex.setImageResource(R.drawable.discover_icon_nv);
			holder.rlyt_age_sex.setBackgroundResource(R.drawable.shape_sex_nv);
		}
		
		UIHelper.showGenderBorder(holder.ic_face, sex);

		this.showAnimation(convertView, position);

		return convertView;
	}

	/**
	 * Records the window of positions that should not animate on the next redraw, then refreshes.
	 */
	public void notifyDataSetChanged(int start, int end) {
		this.start = start;
		this.end = end;
		super.notifyDataSetChanged();
	}

	private void showAnimation(View v, int position) {
		// Example: after notifyDataSetChanged(3, 10), rows 2 to 10 bind without animation. When
		// row 10 binds, the window resets to 1..0, so rows bound later animate again.
		if (position >= this.start - 1 && position <= this.end) {
			if (this.end == position) {
				this.start = 1;
				this.end = 0;
			}
		} else {
			Animation animation;
			if (scale) {
				animation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
			} else {
				animation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, -0.75f,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0);
			}
			// The overshoot interpolator makes the row pass its final size or spot slightly before
			// settling over the 600 ms.
			animation.setInterpolator(new OvershootInterpolator());
			animation.setDuration(600);
			v.startAnimation(animation);
		}
	}

	public static class ViewHolder {
		TextView tv_name;
		TextView tv_age;
		TextView tv_intro;
		TextView tv_time;

		ImageView ic_sex;
		ImageView ic_face;
		RelativeLayout rlyt_age_sex;
	}
}
