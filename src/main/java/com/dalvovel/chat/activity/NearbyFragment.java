/*
 * Shows a pull-to-refresh list of nearby people, paged by the server and filtered by a three-way
 * choice made in a sliding panel. On start it shows the last first page cached on external
 * storage, then NearbyAsy asks AppContext.nearBy for page 1; later pages go through the same task
 * with pageNumber and last_distence as the cursor. Pull-to-refresh resets that cursor and fetches
 * page 1 again, and picking a new filter in the panel does the same through refreshList. NearbyAsy
 * is the only code that changes peoples, pageNumber and last_distence, and it rewrites the cache
 * on each non-empty page 1.
 */
package com.dalvovel.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.amap.api.location.AMapLocation;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.Constant;
import com.dalvovel.chat.R;
import com.dalvovel.chat.adapter.NearbyAdapter;
import com.dalvovel.chat.bean.PageData;
import com.dalvovel.chat.bean.People;
import com.dalvovel.chat.task.BaseAsyncTask;
import com.dalvovel.chat.task.LocationCallback;
import com.dalvovel.chat.utils.FileUtils;
import com.dalvovel.chat.utils.JsonUtils;
import com.dalvovel.chat.utils.TypefaceUtils;
import com.dalvovel.chat.utils.UIHelper;
import com.dalvovel.chat.widget.PullRefreshListView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpException;

/**
 * <h1>附近</h1>
 */
public class NearbyFragment extends BaseFragment{

	private NearbyAdapter adapter;
	private PullRefreshListView lv;
	private ArrayList<People> peoples;
	private Button btn_cancel, btn_screen,btn_ok;
	private LinearLayout llyt_all,llyt_pop;
	public boolean showpop = false;
	private RadioButton rbtn_all,rbtn_nan,rbtn_nv;
	private RelativeLayout rlyt_loding;
	private ImageView ic_loading;
	
	private TextView tv_title;
	private ImageView iv_letter,iv_letter_enter_btn;
	/**
	 * Filter sent with every request: 5 when rbtn_all is checked, 1 for rbtn_nan, 2 otherwise;
	 * changed only by refreshList.
	 */
	private int screenFlage = 5;
	// 当前页数
	private int pageNumber = 1;
	/**
	 * Distance of the last person on the newest page, sent as the paging cursor; null before the
	 * first load and after each refresh reset.
	 */
	private String last_distence;
	private Thread animThread;
	/**
	 * True from onCreateView until the end of the first onResume.
	 */
	private boolean isFirstLoaded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		peoples = new ArrayList<People>();
		adapter = new NearbyAdapter(getActivity(), peoples);
		isFirstLoaded = true;
		return inflater.inflate(R.layout.fragment_nearby, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UIHelper.showGuide(getActivity(), 0);
		btn_screen = (Button) getView().findViewById(R.id.btn_screen);
		btn_cancel = (Button) getView().findViewById(R.id.btn_cancel);
		btn_ok = (Button) getView().findViewById(R.id.btn_ok);
		rbtn_all = (RadioButton) getView().findViewById(R.id.rbtn_all);
		rbtn_nan = (RadioButton) getView().findViewById(R.id.rbtn_nan);
		rbtn_nv = (RadioButton) getView().findViewById(R.id.rbtn_nv);
		llyt_all = (LinearLayout) getView().findViewById(R.id.llyt_all);
		llyt_pop = (LinearLayout) getView().findViewById(R.id.llyt_pop);
		lv = (PullRefreshListView) getView().findViewById(R.id.nearby_lv);
		rlyt_loding = (RelativeLayout) getView().findViewById(R.id.rlyt_loding);
		ic_loading = (ImageView) getView().findViewById(R.id.ic_loading);
		iv_letter = (ImageView) getView().findViewById(R.id.iv_letter);
		iv_letter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),LetterManageActivity.class));
			}
		});
		iv_letter_enter_btn = (ImageView) getView().findViewById(R.id.iv_letter_enter_btn);
		iv_letter_enter_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),LetterManageActivity.class));
			}
		});
		
		AnimationDrawable drawable = (AnimationDrawable) ic_loading.getDrawable();
		drawable.start();
		// The last first-page response is cached on external storage; showing it first keeps the
		// list from being empty while the first request runs. The check for "[" skips the parse
		// when the file is missing or plainly not a JSON array; a file cut short is left unread.
		final String content = FileUtils.getFile(Environment.getExternalStorageDirectory() + File.separator + Constant.CLIENT_TXT_PATH + File.separator + "near.txt");
		if (content != null && content.contains("[")) {
			ArrayList<People> list = null;
			try {
				list = JsonUtils.parsePeoples(content);
			} catch (JSONException e) {
			}
			if (list != null) {
				peoples.addAll(list);
			}
		}
		lv.setAdapter(adapter);
		new NearbyAsy().execute(1);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 位置0为列表头部
				if(position >= 1 && position <= peoples.size()){
					People people = peoples.get(position - 1);
					Intent intent = new Intent(getActivity(), DetailInfoActicity.class);
					String remarkName = people.getRemarkName();
					intent.putExtra("userName", TextUtils.isEmpty(remarkName) ? people.getNikename() : remarkName);
					intent.putExtra("sex", people.getSex());
					intent.putExtra("emId", people.getEmId());
					intent.putExtra("title", people.getTitle());
					intent.putExtra("userId", people.getUserId());
					intent.putExtra("header", people.getHeader());
					intent.putExtra("birthday", people.getBirthday());
					intent.putExtra("chatCode", people.getChatCode());
					intent.putExtra("distence", people.getDistence());
					intent.putExtra("remarkName", remarkName);
					intent.putExtra("attentionState", 0);
					intent.putExtra("lastLoginDate", people.getLastLoginDate());
					intent.putExtra("isCurrentUserInfoComplete", true);
					getActivity().startActivity(intent);
				}
			}
		});
		lv.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				SharedPreferences sharedPreferences = AppContext.getInstance()
						.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
				// In roaming mode a stored position is reused as is; otherwise a fresh fix is
				// taken first. Either way the distance cursor and adapter.max are reset so paging
				// starts again from the first page.
				if (sharedPreferences.getBoolean("roam",
						false) && AppContext.getInstance().getLatLon() != null) {
					last_distence = null;
					adapter.max = 0;
					new NearbyAsy().execute(1);
				} else {
					AppContext.getInstance().getLocation(new LocationCallback() {
						@Override
						public void onLocationChanged(AMapLocation location) {
							last_distence = null;
							adapter.max = 0;
							new NearbyAsy().execute(1);
						}
					});
				}
			}
		});
		lv.setOnLoadListener(new PullRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// pageNumber already holds the next page after a successful load.
				new NearbyAsy().execute(pageNumber);

			}
		});
		registerForContextMenu(lv);

		lv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hands every touch straight to the list's own handler.
				return lv.onTouchEvent(event);
			}
		});
		btn_screen.setOnClickListener(screenClickListener);
		btn_ok.setOnClickListener(screenClickListener);
		btn_cancel.setOnClickListener(screenClickListener);
		llyt_all.setOnClickListener(screenClickListener);
		setTypeface();
	}
	private View.OnClickListener screenClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Default 5 means rbtn_all; it is also what an OK tap sends when rbtn_all is checked.
			int flage = 5;
			if(v == btn_screen){
				popScreen();
			}else if(v == btn_ok){
				if(rbtn_all.isChecked()){
					
				}else{
					if(rbtn_nan.isChecked()){
						flage = 1;
					}else{
						flage = 2;
					}
				}
				// refreshList must run before dismissScreen: it stores flage in screenFlage first,
				// so dismissScreen finds them equal and leaves the radio buttons as picked.
				refreshList(flage);
				dismissScreen(flage);
			}else if(v == btn_cancel || v == llyt_all){
				if(rbtn_all.isChecked()){
					
				}else{
					if(rbtn_nan.isChecked()){
						flage = 1;
					}else{
						flage = 2;
					}
				}
				// Cancel or a tap on the backdrop does not change the filter; dismissScreen
				// reverts any changed radio button to screenFlage.
				dismissScreen(flage);
			}
		}};
		
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{


		};
	};
	
	/**
	 * Runs one page request; the page number given to execute decides between replacing and
	 * appending, and onPostExecute updates the list, the paging state and the cache.
	 */
	public class NearbyAsy extends
			BaseAsyncTask<Integer, Void, PageData> {
		/**
		 * 0 for a page-1 request, 1 for a later page; set in doInBackground and read in
		 * onPostExecute.
		 */
		private int state;
		private int page;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Both indicators are closed because a cancelled task may have been a refresh or a
			// load-more.
			lv.onRefreshComplete();
			lv.onLoadMoreComplete();
			if (rlyt_loding.getVisibility() == View.VISIBLE) {
				rlyt_loding.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full-screen loading overlay appears only when nothing is shown yet, e.g. when
			// the cache gave no rows.
			if (peoples.size() == 0) {
				rlyt_loding.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected PageData doInBackground(Integer... params) {
			try {
				// state is 0 for page 1 (refresh, replace the list) and 1 for any later page
				// (append). With state 0 the page sent is always 1.
				state = params[0] == 1 ? 0 : 1;
				page = params[0];
				return AppContext.getInstance().nearBy(getActivity(), last_distence, state == 0 ? 1 : params[0], screenFlage);
			} catch (UnsupportedEncodingException e) {
				// On either failure the result is null; onPostExecute then only closes the
				// indicators and leaves pageNumber as it was, so the next load-more asks for the
				// same page.
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(PageData result) {
			if(result != null){
				// A page number of -2 means the server had no usable position; a location fix is
				// taken and the same page is requested again, or a toast is shown if latitude
				// comes back 0.
				if(result.getNumber() == -2){
					AppContext.getInstance().getLocation(new LocationCallback() {
						
						@Override
						public void onLocationChanged(AMapLocation location) {
							if(location.getLatitude() != 0){
								// Retries with this task's own request: page 1 if it was a
								// refresh, else the same page number.
								if(state == 0){
									new NearbyAsy().execute(1);
								}else{
									new NearbyAsy().execute(page);
								}
							}else{
								UIHelper.Toast(getActivity(),"无法确定当前位置");
							}
						}
					});
				}
			}
			super.onPostExecute(null);
			if(rlyt_loding.getVisibility() == View.VISIBLE)
				rlyt_loding.setVisibility(View.GONE);
			// Closes whichever indicator started this request; a refresh also puts back the
			// load-more text, since an earlier load may have set the end-of-list text.
			if (state == 0) {
				lv.onRefreshComplete();
				lv.setEndText("加载更多");
			} else {
				lv.onLoadMoreComplete();

			}
			if (result != null) {
				// The next load-more asks for one past the page the server reports; e.g. number 3
				// makes pageNumber 4.
				pageNumber = result.getNumber();
				pageNumber++;
				String content = result.getContent();
				ArrayList<People> list = JsonUtils.parsePeoples(content);
				if (list != null) {
					int size = list.size();
					if (size > 0) {
						// The cursor is taken only from a non-empty page, so an empty page keeps
						// the previous one.
						last_distence = list.get(size - 1).getDistence();
						if (state == 0) {
							peoples.clear();
							// Only page 1 replaces the rows and rewrites near.txt, the file name
							// read at startup, so the cache always holds a first page.
							FileUtils.writeFile(content.getBytes(), Constant.CLIENT_TXT_PATH, "near.txt");
						} 
						peoples.addAll(list);
						adapter.notifyDataSetChanged(lv.getFirstVisiblePosition(), lv.getLastVisiblePosition());
						return;
					}
				} 
				// Reached when parsing gives null or an empty list: the footer shows the
				// end-of-list text.
				lv.setEndText("已加载全部");
			} 
		}
	}
	public void popScreen(){
		// The backdrop llyt_all is shown at once and only the inner panel llyt_pop is animated in.
		llyt_all.setVisibility(View.VISIBLE);
		Animation animation =  AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_in);
		animation.setDuration(400);
		animation.setInterpolator(new OvershootInterpolator());
		llyt_pop.startAnimation(animation);
		showpop = true;
	}
	/**
	 * Slides the panel out, and if flage differs from the stored screenFlage, resets the radio
	 * buttons to screenFlage; e.g. screenFlage 5, rbtn_nan picked, then Cancel gives flage 1, so
	 * rbtn_all is checked again.
	 */
	public void dismissScreen(int flage){
		Animation animation =  AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_out);
		animation.setDuration(400);
		animation.setInterpolator(new AnticipateInterpolator());
		llyt_pop.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The backdrop is hidden only when the slide-out ends, so showpop stays true while
				// the panel is still moving.
				llyt_all.setVisibility(View.GONE);
				showpop = false;
			}
		});
		if(screenFlage != flage){
			if(screenFlage == 5){
				rbtn_all.setChecked(true);
				rbtn_nan.setChecked(false);
				rbtn_nv.setChecked(false);
			}else if(screenFlage == 1){
				rbtn_all.setChecked(false);
				rbtn_nan.setChecked(true);
				rbtn_nv.setChecked(false);
			}else if(screenFlage == 2){
				rbtn_all.setChecked(false);
				rbtn_nan.setChecked(false);
				rbtn_nv.setChecked(true);
			}
		}
	}
	
	/**
	 * Does nothing when the filter is unchanged; otherwise stores it and starts a list refresh, so
	 * the next request carries the new value.
	 */
	public void refreshList(int screen){
		if(screen != screenFlage){
			screenFlage = screen;
			lv.clickRefresh();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page time spans only the visible
		// period.
		MobclickAgent.onPageStart("发现");
		TextView tv = (TextView) getView().findViewById(R.id.tv_test);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DisplayMetrics metric = new DisplayMetrics();

				getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(metric);
			}
		});
		//只有在初次加载页面后才执行
		if (getActivity().getIntent().getBooleanExtra("execLetterEnterAnim", false)) {
			if (isFirstLoaded) {
				DisplayMetrics metric = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(metric);
			}
		}
		isFirstLoaded = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("发现"); 
	}
	
	public void startMoveAnim(){
	}
	/**
	 * Applies the shared typeface to the filter panel's backdrop, the tv_test title and the filter
	 * button; tv_title is looked up here.
	 */
	private void setTypeface(){
		TypefaceUtils typefaceUtils = TypefaceUtils.getInstance(this.getActivity());
		typefaceUtils.setTypeface(llyt_all);
		tv_title = (TextView) getView().findViewById(R.id.tv_test);
		typefaceUtils.setTypeface(tv_title);
		typefaceUtils.setTypeface(btn_screen);
	}
}
