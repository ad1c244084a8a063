/*
 * Supplies a ViewPager with GridView pages taken from the list given to the constructor, which is
 * kept as passed, so the caller owns both the list and the page order. Each page's key object is
 * the GridView itself, which is why isViewFromObject compares by identity.
 */
package com.dalvovel.chat.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * The pages of the profile's photo grid: one GridView per page.
 */
public class PagerPhotoAdapter extends PagerAdapter {

	private ArrayList<GridView> gvs;

	public PagerPhotoAdapter(ArrayList<GridView> gvs) {
		this.gvs = gvs;
	}

	@Override
	public int getCount() {
		// A null list yields zero pages rather than an exception.
		return gvs == null ? 0 : gvs.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView gv = gvs.get(position);
		// The grid is added only when it has no parent, because Android refuses to add a view that
		// is still attached to another parent.
		if (gv.getParent() == null)
			container.addView(gv);
		return gv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
