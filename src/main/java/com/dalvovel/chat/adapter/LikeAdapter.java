package com.dalvovel.chat.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.util.ImageUtils;
import com.dalvovel.chat.R;
import com.dalvovel.chat.bean.LikeItem;
import com.dalvovel.chat.utils.DownloadImageUtils;
import com.dalvovel.chat.utils.StringUtils;
import com.dalvovel.chat.utils.UIHelper;

import java.util.ArrayList;

/**
 * 点赞列表的ListView适配器
 * 
 */
public class LikeAdapter extends BaseAdapter {
	private ArrayList<LikeItem> likeItems;
	private LayoutInflater inflater;
	private DownloadImageUtils loadImage;
	private Resources resources;

	public LikeAdapter(Context context, ArrayList<LikeItem> likeItems) {
		this.likeItems = likeItems;
		inflater = LayoutInflater.from(context);
		loadImage = new DownloadImageUtils((FragmentActivity) context);
		resources = context.getResources();
	}

	@Override
	public int getCount() {
		return likeItems.size();
	}

	@Override
	public Object getItem(int position) {
		return likeItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = (RelativeLayout) inflater.inflate(
					R.layout.item_listview_nearby, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.findViewById(R.id.tv_time).setVisibility(View.GONE);
			convertView.findViewById(R.id.ic_praise).setVisibility(
					View.VISIBLE);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.tv_intro = (TextView) convertView.findViewById(R.id.tv_intro);
			holder.ic_face = (ImageView) convertView.findViewById(R.id.ic_face);
			holder.ic_sex = (ImageView) convertView.findViewById(R.id.ic_sex);
			holder.rlyt_age_sex = (RelativeLayout) convertView
					.findViewById(R.id.rlyt_age_sex);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LikeItem item = likeItems.get(position);

		Bitmap img = BitmapFactory.decodeResource(resources,
				R.drawable.default_avatar);
		Bitmap bitmap = ImageUtils.getRoundedCornerBitmap(img, 200F);
		holder.ic_face.setImageBitmap(bitmap);
		loadImage.loadSmallImage(item.uHeader, holder.ic_face);
		holder.tv_name.setText(item.uName);
		holder.tv_age.setText(""
				+ StringUtils.getAgeFromBirthday(item.birthday));
		holder.tv_intro.setText(item.title);
		// 性别
		String sex = item.sex;
		if ("1".equals(sex)) {// 男
			holder.ic_sex.setImageResource(R.drawable.discover_icon_man);
			holder.rlyt_age_sex.setBackgroundResource(R.drawable.shape_sex_nan);
		} else {
			holder.ic_sex.setImageResource(R.drawable.discover_icon_nv);
			holder.rlyt_age_sex.setBackgroundResource(R.drawable.shape_sex_nv);
		}
		UIHelper.showGenderBorder(holder.ic_face, sex);
		return convertView;
	}

	public static class ViewHolder {
		ImageView ic_face;
		TextView tv_name;
		TextView tv_age;
		TextView tv_intro;
		ImageView ic_sex;
		RelativeLayout rlyt_age_sex;
	}

}
