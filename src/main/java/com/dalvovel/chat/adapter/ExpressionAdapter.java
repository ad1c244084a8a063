/*
 * Fills a grid with expression images. Each item is a drawable resource name that is looked up as
 * a resource id when its cell is bound.
 */
package com.dalvovel.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.dalvovel.chat.utils.DensityUtils;

import java.util.List;

/**
 * 表情格子：每项是一个drawable的名字（ee_1..ee_35, delete_expression）
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is. A new cell is full width and 32dp tall, converted to
		// pixels for the screen density.
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(getContext());
			int size = DensityUtils.dip2px(getContext(), 32);
			iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		String filename = getItem(position);
		// getIdentifier returns 0 when no drawable has that name.
		int resId = getContext().getResources().getIdentifier(filename, "drawable", getContext().getPackageName());
		iv.setImageResource(resId);
		return iv;
	}
}
