package com.dalvovel.chat.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 好友列表的ListView适配器
 * 
 */
public class MyAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<People> peoples;
	private Resources resources;
	private DownloadImageUtils loadImage;

	public MyAdapter(Context context, ArrayList<People> peoples) {
		inflater = LayoutInflater.from(context);
		resources = context.getResources();
		this.peoples = peoples;
		loadImage = new DownloadImageUtils();
	}

	@Override
	public int getCount() {
		return peoples.size();
	}

	@Override
	public Object getItem(int position) {
		return peoples.get(position);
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
					R.layout.item_listview_myfriend, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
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

		People people = peoples.get(position);

		Bitmap img = BitmapFactory.decodeResource(resources,
				R.drawable.default_avatar);
		Bitmap bitmap = ImageUtils.getRoundedCornerBitmap(img, 200F);
		holder.ic_face.setImageBitmap(bitmap);
		loadImage.loadSmallImage(people.getHeader(), holder.ic_face);
		String remarkName = people.getRemarkName();
		holder.tv_name
				.setText(TextUtils.isEmpty(remarkName) ? people.getNikename()
						: remarkName);
		holder.tv_age.setText("" + StringUtils.getAgeFromBirthday(
				people.getBirthday()));
		holder.tv_intro.setText(people.getTitle());
		holder.tv_time.setText(StringUtils.formatDouble(people.getDistence(),1000) + "km"+" | "+StringUtils.friendly_time(people.getLastLoginDate()));
		// 性别
		String sex = people.getSex();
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
	
	public void setPeoples(ArrayList<People> peoples) {
		this.peoples = peoples == null ? new ArrayList<People>() : peoples;
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		ImageView ic_face;
		TextView tv_name;
		TextView tv_age;
		TextView tv_intro;
		ImageView ic_sex;
		RelativeLayout rlyt_age_sex;
		TextView tv_time;
	}

	public int getPeoplesSize() {
		return peoples.size();
	}

}
