/*
 * Shows a paged list of LikeItem rows fetched by cid and type from the fragment arguments, with an
 * optional square header image when imgUrl is given. onCreateView reads the arguments and builds
 * the adapter, and onActivityCreated wires the list and starts the first LikeListAsy.
 * Pull-to-refresh resets maxID to 0 so the result replaces the list. Load-more keeps maxID, the id
 * of the last item received, so the next page is appended. Tapping a row opens DetailInfoActicity
 * with that user's fields.
 */
package com.dalvovel.chat.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.activity.BaseFragment;
import com.dalvovel.chat.activity.DetailInfoActicity;
import com.dalvovel.chat.adapter.LikeAdapter;
import com.dalvovel.chat.bean.Entity;
import com.dalvovel.chat.bean.LikeItem;
import com.dalvovel.chat.task.BaseAsyncTask;
import com.dalvovel.chat.utils.DownloadImageUtils;
import com.dalvovel.chat.utils.JsonUtils;
import com.dalvovel.chat.widget.PullRefreshListView;

import java.util.ArrayList;

/**
 * 喜欢列表
 * 
 */
public class HeartbeatListFragment extends BaseFragment {
	private ImageView back;
	private PullRefreshListView refresh_lv_list;
	private RelativeLayout rlyt_loding;
	private ImageView ic_loading;

	public ArrayList<LikeItem> likeItems;
	private LikeAdapter adapter;

	/**
	 * Paging cursor: 0 asks for the first page, and after each non-empty page it holds that page's
	 * last item id.
	 */
	private int maxID;
	private int cid;
	private int type;
	private ImageView headerImageView;
	private int mWidthPixels = 0;
	private DownloadImageUtils downloadImageUtils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Missing int arguments read as 0.
		cid = getArguments().getInt("cid");
		type = getArguments().getInt("type");
		String imgUrl = getArguments().getString("imgUrl");
		if (imgUrl != null) {
			DisplayMetrics outMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(outMetrics);
			mWidthPixels = outMetrics.widthPixels;
			// Example: a 1080-pixel-wide screen gives a 1080x1080 header with 36 pixels of padding
			// on each side.
			int padding = mWidthPixels / 30;

			headerImageView = new ImageView(getActivity());
			headerImageView.setLayoutParams(new LinearLayout.LayoutParams(
					mWidthPixels, mWidthPixels));
			headerImageView.setPadding(padding, padding, padding, padding);

			downloadImageUtils = new DownloadImageUtils(getActivity());
			downloadImageUtils.loadImage(imgUrl, false, headerImageView, null,
					15, null);
		}
		// The adapter shares this very list, so the task's clear and addAll followed by
		// notifyDataSetChanged update the rows.
		likeItems = new ArrayList<LikeItem>();
		adapter = new LikeAdapter(getActivity(), likeItems);
		return inflater.inflate(R.layout.fragment_heartbeat_list, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		back = (ImageView) getView().findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		refresh_lv_list = (PullRefreshListView) getView().findViewById(
				R.id.refresh_lv_list);
		rlyt_loding = (RelativeLayout) getView().findViewById(R.id.rlyt_loding);
		ic_loading = (ImageView) getView().findViewById(R.id.ic_loading);

		AnimationDrawable drawable = (AnimationDrawable) ic_loading
				.getDrawable();
		drawable.start();
		refresh_lv_list.setAdapter(adapter);
		new LikeListAsy().execute();
		refresh_lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				if (position >= 1 && position <= likeItems.size()) {
					// The header takes position 0, so position 3 maps to likeItems index 2;
					// positions outside the data are ignored.
					LikeItem item = likeItems.get(position - 1);
					Intent intent = new Intent(getActivity(),
							DetailInfoActicity.class);
					intent.putExtra("userName", item.uName);
					intent.putExtra("sex", item.sex);
					intent.putExtra("title", item.title);
					intent.putExtra("userId", item.uid);
					intent.putExtra("header", item.uHeader);
					intent.putExtra("birthday", item.birthday);
					getActivity().startActivity(intent);
				}
			}
		});
		refresh_lv_list
				.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// With maxID back at 0, the task treats its result as a fresh first page
						// and clears the old rows.
						maxID = 0;
						new LikeListAsy().execute();
					}
				});
		refresh_lv_list
				.setOnLoadListener(new PullRefreshListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						new LikeListAsy().execute();
					}
				});
		registerForContextMenu(refresh_lv_list);
		refresh_lv_list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return refresh_lv_list.onTouchEvent(event);
			}
		});
		if (headerImageView != null) {
			refresh_lv_list.addViewToHeaderView(headerImageView);
		}
	}

	public class LikeListAsy extends BaseAsyncTask<Integer, Void, Entity> {
		/**
		 * maxID as it was when the request ran, so onPostExecute can tell a refresh from a
		 * load-more even after it moves maxID.
		 */
		private int requestedMaxID;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			refresh_lv_list.onRefreshComplete();
			refresh_lv_list.onLoadMoreComplete();
			if (rlyt_loding.getVisibility() == View.VISIBLE) {
				rlyt_loding.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full-screen loader appears only for an empty list, so reloading an existing list
			// does not cover it.
			if (likeItems.size() == 0) {
				rlyt_loding.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Entity doInBackground(Integer... params) {
			requestedMaxID = maxID;
			return AppContext.getInstance().likePage(maxID, cid, type);
		}

		@Override
		protected void onPostExecute(Entity result) {
			super.onPostExecute(null);
			if (rlyt_loding.getVisibility() == View.VISIBLE) {
				rlyt_loding.setVisibility(View.GONE);
			}
			// A first-page request closes the pull header and resets the end label; a load-more
			// closes the footer instead.
			if (requestedMaxID == 0) {
				refresh_lv_list.onRefreshComplete();
				refresh_lv_list.setEndText("加载更多");
			} else {
				refresh_lv_list.onLoadMoreComplete();
			}
			if (result != null) {
				String content = result.getData().toString();
				ArrayList<LikeItem> list = JsonUtils.parseLikeList(content);
				if (list != null) {
					int size = list.size();
					if (size > 0) {
						// Example: a page ending with id 57 makes the next load-more request pass
						// 57.
						maxID = list.get(size - 1).id;
						if (requestedMaxID == 0) {
							likeItems.clear();
						}
						likeItems.addAll(list);
						adapter.notifyDataSetChanged();
						return;
					}
				}
				// Reached for a null or empty parsed page; a null result leaves the end label
				// unchanged.
				refresh_lv_list.setEndText("已加载全部");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("心动的人");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("心动的人");
	}

}
