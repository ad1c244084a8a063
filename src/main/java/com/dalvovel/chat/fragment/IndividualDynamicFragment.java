/*
 * Shows trends as a stack of swipeable cards under two tabs: tab 1 for all trends, and tab 2 read
 * with the "His" preference keys. DoSendDynamicActionQueryAsync fetches a page using cursors from
 * the "DynamicID" preferences and the logged-in user id, then fills MyCardAdapter. It runs at
 * start, on each tab tap, when the fragment is shown again and when the card stack is about to
 * empty. A right swipe or the like button sends AddLikeAsy for the card, while a left swipe only
 * drops it. A three-image loading animation replaces the card area while a request is pending.
 */
package com.dalvovel.chat.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.activity.BaseActivity;
import com.dalvovel.chat.activity.BaseFragment;
import com.dalvovel.chat.activity.TrendListActivity;
import com.dalvovel.chat.activity.WaywardCommentActivity;
import com.dalvovel.chat.bean.Entity;
import com.dalvovel.chat.bean.Trend;
import com.dalvovel.chat.task.AddLikeAsy;
import com.dalvovel.chat.task.BaseAsyncTask;
import com.dalvovel.chat.utils.JsonUtils;
import com.dalvovel.chat.widget.flingcard.FlingCardListener;
import com.dalvovel.chat.widget.flingcard.MyCardAdapter;
import com.dalvovel.chat.widget.flingcard.SwipeFlingAdapterView;

import java.util.List;

/**
 * 个人动态页面
 *
 *
 */
public class IndividualDynamicFragment extends BaseFragment implements View.OnClickListener {
	private SwipeFlingAdapterView flingContainer;
	private ImageView ivActiveLike;
	private ImageView iv_active_pass;
	private RadioButton tab1;
	private RadioButton tab2;
	private RadioGroup rg_tab_panel;
	private RelativeLayout loading_data;
	private ImageView loading_1;
	private ImageView loading_2;
	private ImageView loading_3;
	private ImageView iv_null;
	private ImageView iv_active_fabu;
	private MyCardAdapter mAdapter;
	private Animation anim3;
	private Animation anim2;
	private Animation anim1;
	/**
	 * True for tab 1. It picks the preference keys the query reads, is sent with the request, and
	 * is mirrored into the adapter.
	 */
	private boolean isAllDynamic = true;
	/**
	 * Holds the cursors AllDynamicId, AllDynamic_maxId and HisDynamicId and the HisEmty flag; in
	 * this class only refresh writes to it.
	 */
	private SharedPreferences sp;
	private List<Trend> mList;

	private int currentLoginUserId;
	private View unread_notify;
	private Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_individual_dynamic, container, false);

		flingContainer = (SwipeFlingAdapterView) view.findViewById(R.id.iv_photo);
		ivActiveLike = (ImageView) view.findViewById(R.id.iv_active_like);
		iv_active_pass = (ImageView) view.findViewById(R.id.iv_active_pass);
		rg_tab_panel = (RadioGroup) view.findViewById(R.id.rg_tab_panel);
		tab1 = (RadioButton) view.findViewById(R.id.tab_1);
		// Tab 1 starts checked to match isAllDynamic's default of true.
		tab1.setChecked(true);
		tab2 = (RadioButton) view.findViewById(R.id.tab_2);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		iv_active_fabu = (ImageView) view.findViewById(R.id.iv_active_fabu);
		loading_data = (RelativeLayout) view.findViewById(R.id.loading_data);
		loading_1 = (ImageView) view.findViewById(R.id.loading_1);
		loading_2 = (ImageView) view.findViewById(R.id.loading_2);
		loading_3 = (ImageView) view.findViewById(R.id.loading_3);
		iv_null = (ImageView) view.findViewById(R.id.ic_null);
		unread_notify = view.findViewById(R.id.unread_notify);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity = getActivity();

		sp = mActivity.getSharedPreferences("DynamicID", Context.MODE_PRIVATE);

		anim1 = AnimationUtils.loadAnimation(mActivity, R.anim.loading_1);
		anim2 = AnimationUtils.loadAnimation(mActivity, R.anim.loading_2);
		anim3 = AnimationUtils.loadAnimation(mActivity, R.anim.loading_3);


		mAdapter = new MyCardAdapter(mActivity, flingContainer);
		flingContainer.setAdapter(mAdapter);

		SharedPreferences sharedPreferences = mActivity.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
		// -1 when no id is stored; it is then sent as the string "-1".
		currentLoginUserId = sharedPreferences.getInt("id", -1);

		// set listener, pass on gesture events
		flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
			@Override
			public void removeFirstObjectInAdapter() {
				Log.d("LIST", "removed object!" + mAdapter.getCount());

				// Once the last card is gone, the loader replaces the empty card area until new
				// data arrives.
				if (mAdapter.getCount() == 0) {
					loading_data.setVisibility(View.VISIBLE);
					flingContainer.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLeftCardExit(Object dataObject) {
				// A left swipe only drops the card; no request is sent.
				mAdapter.removeFirstObj();
				// 不喜欢事件
			}

			@Override
			public void onRightCardExit(Object dataObject) {
				// The cast expects every adapter item to be a Trend.
				new AddLikeAsy((Trend) dataObject, null, null, null).execute();
				mAdapter.removeFirstObj();
				// 喜欢事件
			}

			@Override
			public void onAdapterAboutToEmpty(int itemsInAdapter) {
				// On tab 2 a stored HisEmty of true shows the empty image and skips the request;
				// otherwise the image is hidden and loading goes on.
				if (!mAdapter.isAllDynamic()) {
					iv_null.setVisibility(View.GONE);
					if (sp.getBoolean("HisEmty", false)) {

						iv_null.setVisibility(View.VISIBLE);
						loading_data.setVisibility(View.GONE);
						return;
					}
				}
				startLoadDataAnim();
				new DoSendDynamicActionQueryAsync().execute();
			}
		});

		// set listener for click event on fling card
		flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
			@Override
			public void onItemClicked(int itemPosition, Object dataObject) {
				Intent intent = new Intent(mActivity, WaywardCommentActivity.class);
				intent.putExtra("trend", (Trend) dataObject);
				intent.putExtra("hideSendPanel", false);
				// Started through the activity, so the result is delivered to the activity's
				// onActivityResult.
				mActivity.startActivityForResult(intent, WaywardCommentActivity.TREND_REQUEST_CODE);
			}
		});

		registerOnClickListener();
		// First load, for tab 1.
		new DoSendDynamicActionQueryAsync().execute();
	}

	static void makeToast(Context ctx, String s) {
		Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_1:
			iv_null.setVisibility(View.GONE);
			// The mode is set and the old cards and views are cleared before querying, so the new
			// page is not mixed with cards from the other tab.
			rg_tab_panel.check(R.id.tab_1);
			tab1.setTextColor(getResources().getColor(R.color.white));
			tab2.setTextColor(getResources().getColor(R.color.dynamic_title_font_red));
			isAllDynamic = true;
			mAdapter.setAllDynamic(isAllDynamic);
			startLoadDataAnim();
			flingContainer.removeAllViewsInLayout();
			mAdapter.clear();
			new DoSendDynamicActionQueryAsync().execute();
			break;
		case R.id.tab_2:
			rg_tab_panel.check(R.id.tab_2);
			tab2.setTextColor(getResources().getColor(R.color.white));
			tab1.setTextColor(getResources().getColor(R.color.dynamic_title_font_red));
			// Opening tab 2 clears the unread badge first.
			dealNewTrend();
			isAllDynamic = false;
			mAdapter.setAllDynamic(isAllDynamic);
			startLoadDataAnim();
			flingContainer.removeAllViewsInLayout();
			mAdapter.clear();

			new DoSendDynamicActionQueryAsync().execute();
			break;
		case R.id.iv_active_pass:
			// No listener is returned when no card is on top, so the button does nothing;
			// otherwise the card leaves left as on a swipe.
			FlingCardListener passCardListener = flingContainer.getTopCardListener();
			if (passCardListener != null)
				passCardListener.selectLeft();
			break;
		case R.id.iv_active_fabu:
			// Expects the host activity to be a BaseActivity.
			TrendListActivity.doSend((BaseActivity) getActivity());
			break;
		case R.id.iv_active_like:
			FlingCardListener likeCardListener = flingContainer.getTopCardListener();
			if (likeCardListener != null)
				likeCardListener.selectRight();
			break;

		default:
			break;
		}
	}

	/**
	 * 为控件设置点击监听事件
	 */
	private void registerOnClickListener() {
		ivActiveLike.setOnClickListener(this);
		iv_active_pass.setOnClickListener(this);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		iv_active_fabu.setOnClickListener(this);
	}

	/**
	 * 进入查询动态活动
	 * 
	 */
	public class DoSendDynamicActionQueryAsync extends BaseAsyncTask<Void, Void, Entity> {

		@Override
		protected void onCancelled() {
			// The tabs are unlocked on cancel too, or they would stay unclickable.
			tab1.setClickable(true);
			tab2.setClickable(true);
			super.onCancelled();
		}

		@Override
		protected Entity doInBackground(Void... params) {
			// Tab 1 sends both stored cursors, while tab 2 sends HisDynamicId and a maxId of 0.
			int tempMinId;
			int maxId = 0;
			if (isAllDynamic) {
				tempMinId = sp.getInt("AllDynamicId", 0);
				maxId = sp.getInt("AllDynamic_maxId", 0);
			} else {
				tempMinId = sp.getInt("HisDynamicId", 0);
			}

			return AppContext.getInstance().queryDynamicByPaging(String.valueOf(currentLoginUserId), maxId,
					tempMinId, isAllDynamic);
		}

		@Override
		protected void onPreExecute() {
			// The tabs are locked while a request runs, because doInBackground reads isAllDynamic
			// and a switch partway through would mix modes.
			tab1.setClickable(false);
			tab2.setClickable(false);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Entity result) {
			tab1.setClickable(true);
			tab2.setClickable(true);
			super.onPostExecute(result);
			if (result != null) {
				Object content = result.getData();
				mList = JsonUtils.parseTrends(content.toString());
				mAdapter.addAll(mList);
				cancelLoadDataAnim();
				// Only tab 2 with an empty parsed list shows the empty image; tab 1 just shows the
				// card area.
				if (mList != null && mList.size() == 0 && !isAllDynamic) {
					iv_null.setVisibility(View.VISIBLE);
					loading_data.setVisibility(View.GONE);
				}
			} else {
				// On a null result the loader is hidden too, and the card area shown.
				cancelLoadDataAnim();
				Toast.makeText(mActivity, "请求网络出错", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * 开始加载动态的动画
	 */
	private void startLoadDataAnim() {
		// cancelLoadDataAnim undoes both visibility changes and stops the three animations.
		loading_data.setVisibility(View.VISIBLE);
		flingContainer.setVisibility(View.GONE);

		loading_1.startAnimation(anim1);
		loading_2.startAnimation(anim2);
		loading_3.startAnimation(anim3);
	}

	/**
	 * 取消动态加载动画
	 */
	private void cancelLoadDataAnim() {
		loading_data.setVisibility(View.GONE);
		flingContainer.setVisibility(View.VISIBLE);

		anim1.cancel();
		anim2.cancel();
		anim3.cancel();
	}

	/**
	 * 判断是否有新动态
	 */
	public void hasNewTrend() {
		// Only shows the unread badge; no data is loaded.
		if (AppContext.getInstance().hasNewTrend()) {
			addNewTrend();
		}
	}

	/**
	 * 判断是否有人喜欢或不喜欢
	 */
	public void hasChangeTrend(Trend trend) {
		// Expects a card on top. isLike 1 swipes it right, which also sends a like through
		// onRightCardExit; any other value swipes it left.
		if (trend.getIsLike() == 1) {
			flingContainer.getTopCardListener().selectRight();
		} else {
			flingContainer.getTopCardListener().selectLeft();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding ends the analytics page. Showing starts it again, checks for new trends and
		// queries without clearing the adapter first.
		if (hidden) {
			MobclickAgent.onPageEnd("动态页面");
		} else {
			hasNewTrend();
			MobclickAgent.onPageStart("动态页面");
			startLoadDataAnim();
			new DoSendDynamicActionQueryAsync().execute();
		}
	}

	/**
	 * 添加新动态通知
	 */
	public void addNewTrend() {
		unread_notify.setVisibility(View.VISIBLE);
	}

	/**
	 * 处理新动态通知
	 */
	public void dealNewTrend() {
		// The badge is cleared only while visible, so AppContext.dealNewTrend runs once per badge
		// shown.
		if (unread_notify.getVisibility() == View.VISIBLE) {
			AppContext.getInstance().dealNewTrend();
			unread_notify.setVisibility(View.GONE);
		}
	}

	/**
	 * 页面刷新
	 */
	public void refresh() {
		// Resets only the tab 1 cursor and starts no load; commit writes it synchronously.
		sp.edit().putInt("AllDynamicId", 0).commit();
	}
	

	}
