/*
 * Lists the trends of one user and lets the owner post and delete them; a uid of 0 or the
 * signed-in user's id counts as the own list. TrendListAsy loads pages: a pull refresh resets the
 * cursor to zero, and a load-more reuses the cursor taken from the last loaded trend. Both write
 * into the list the adapter shares. Posting runs through the static doSend and delUpImageResult,
 * which other activities can also call: pick or shoot a picture, crop it, then pass it to
 * UpDataTrendActivity, whose result is inserted at the top. A result carrying an index updates
 * that trend's like state in place.
 */
package com.dalvovel.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.adapter.TrendListAdapter;
import com.dalvovel.chat.bean.Entity;
import com.dalvovel.chat.bean.Trend;
import com.dalvovel.chat.task.BaseAsyncTask;
import com.dalvovel.chat.task.CommonCallBack;
import com.dalvovel.chat.utils.ImageUtils;
import com.dalvovel.chat.utils.JsonUtils;
import com.dalvovel.chat.utils.UIHelper;
import com.dalvovel.chat.widget.PullRefreshListView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpException;

public class TrendListActivity extends BaseActivity implements
		View.OnClickListener {
	private String mTitle;
	private int mUid;
	/**
	 * Path of a picked GIF, kept from the pick step to the crop-finished step of delUpImageResult.
	 * It is static so those steps share it whichever activity runs them.
	 */
	public static String gifPath;
	private boolean mShowChat;
	private TextView mTvTitle, mTvSend;
	private ImageView mIcBack, mIcNull;
	private PullRefreshListView mLvTrend;
	private ArrayList<Trend> trends;
	private TrendListAdapter mTrendListAdapter;
	/**
	 * True for the own list. It enables deletion and, together with mShowChat, chooses the request
	 * flag, the empty image and the page name.
	 */
	private boolean isMe;
	/**
	 * Paging cursor holding the id of the last loaded trend, with 0 asking for the first page.
	 * onPostExecute also reads 0 as a refresh rather than a load-more.
	 */
	private int markId;
	private long addDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is built here, before the views, around the same trends list, so every
		// change to trends needs notifyDataSetChanged.
		initData();
		setContentView(R.layout.activity_trend_list);
		initView();
	}

	private void initData() {
		Intent data = getIntent();
		mTitle = data.getStringExtra("title");
		mUid = data.getIntExtra("uid", 0);
		mShowChat = data.getBooleanExtra("showChat", false);
		trends = new ArrayList<Trend>();
		mTrendListAdapter = new TrendListAdapter(this, trends, mShowChat);
	}

	private void initView() {
		mLvTrend = (PullRefreshListView) findViewById(R.id.trend_lv);
		mTvTitle = (TextView) findViewById(R.id.message_title);
		mTvSend = (TextView) findViewById(R.id.send);
		mIcBack = (ImageView) findViewById(R.id.back);
		mLvTrend.setAdapter(mTrendListAdapter);
		if (mTitle != null) {
			mTvTitle.setText(mTitle);
		}
		if (!mShowChat) {
			mTvSend.setVisibility(View.VISIBLE);
			mTvSend.setOnClickListener(this);
		}
		mIcBack.setOnClickListener(this);
		mLvTrend.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				markId = 0;
				addDate = 0L;
				new TrendListAsy().execute();
			}
		});
		mLvTrend.setOnLoadListener(new PullRefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				new TrendListAsy().execute();
			}
		});
		mLvTrend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 holds no trend, so trends are indexed by position - 1: position 3
				// opens trends.get(2), and positions past the end are ignored.
				if (position > 0 && position <= trends.size()) {
					BlumCommentActivity.goToThere(TrendListActivity.this,
							trends.get(position - 1), position - 1);
				}
			}
		});
		if (mUid == 0 || mUid == AppContext.getInstance().getUserId()) {
			isMe = true;
			mLvTrend.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, final int position, long id) {
					if (position > 0 && position <= trends.size()) {
						UIHelper.showDialog(TrendListActivity.this, "删除任性",
								"删除后将无法恢复，确认删除？", new CommonCallBack() {

									@Override
									public void onCallBack2(int actionCode) {

									}

									@Override
									public void onCallBack1(int actionCode) {

									}

									@Override
									public void onCallBack0(int actionCode) {
										// When the dialog reports action code 1, the trend leaves
										// the local list at once and its id is sent for deletion,
										// with 1 in chat mode and 0 otherwise.
										if (actionCode == 1) {
											int rxId = trends.remove(
													position - 1).getId();
											AppContext.getInstance()
													.delTrend(
															rxId,
															mShowChat ? 1 : 0);
											mTrendListAdapter
													.notifyDataSetChanged();
										}
									}
								});
						return true;
					}
					return false;
				}
			});
		}
		// isMe is set before the first load reads it on the task's thread
		mLvTrend.clickRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.send:
			doSend(this);
			break;
		}
	}
	
	/**
	 * Static so any BaseActivity can start the post flow, whose results come back through
	 * delUpImageResult.
	 */
	public static void doSend(BaseActivity act){
		UIHelper.selectPic(act, "选择任性图片", null,null);
	}

	public static void delUpImageResult(BaseActivity act ,int requestCode, int resultCode,
			Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Camera and album picks both clear gifPath first, so a GIF from an earlier pick is
			// not carried into this post.
			if (requestCode == SelectImageActivity.TAKE_PHOTO_CAMERA) {// 拍摄
				gifPath = null;
				UIHelper.cropPic(null, act, SelectImageActivity.TAKE_PHOTO_CROP_NOMAL);
			} else if (requestCode == SelectImageActivity.TAKE_PHOTO_LOCAL) {// 相册
				gifPath = null;
				Uri selectedImage = data.getData(); // 获取系统返回的照片的Uri
				String path = ImageUtils.getPicPath(act, selectedImage);
				// Only the extension is checked, ignoring case, so a path like photo.GIF matches.
				if (path.toLowerCase().endsWith("gif"))
					gifPath = path;
				UIHelper.cropPic(null, selectedImage, act, SelectImageActivity.TAKE_PHOTO_CROP_NOMAL,0);
			} else if(requestCode == SelectImageActivity.TAKE_PHOTO_CROP_NOMAL){
				// The image path passed on is always this fixed file under external storage, and
				// the GIF path is added only when one was picked.
				String path = new File(Environment.getExternalStorageDirectory()
						, "dalvovel/t.jpg").getAbsolutePath();
				Intent intent = new Intent(act,
						UpDataTrendActivity.class);
				intent.putExtra("img_path", path);
				if (gifPath != null)
					intent.putExtra("gifPath", gifPath);
				act.startActivityForResult(intent,UpDataTrendActivity.UpDataTrendCode);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK){
			if(requestCode ==UpDataTrendActivity.UpDataTrendCode){
				// A newly posted trend goes to the top, and showNullNotify hides the empty image
				// if it was showing.
				trends.add(0, (Trend) data.getSerializableExtra("trend"));
				mTrendListAdapter.notifyDataSetChanged();
				showNullNotify();
			}else if(requestCode == WaywardCommentActivity.TREND_REQUEST_CODE){
				// The returned index picks the trend to update. Only when the like count changed
				// are the count and like flag copied and the list redrawn.
				int index = data.getIntExtra("index", 0);
				Trend trend = trends.get(index);
				Trend returned = (Trend) data.getSerializableExtra("trend");
				if(trend.getLikeCount() != returned.getLikeCount()){
					trend.setLikeCount(returned.getLikeCount());
					trend.setIsLike(returned.getIsLike());
					mTrendListAdapter.notifyDataSetChanged();
				}
			}else
				delUpImageResult(this, requestCode, resultCode, data);
		}
	}

	public class TrendListAsy extends BaseAsyncTask<Void, Void, Entity> {

		@Override
		protected Entity doInBackground(Void... params) {
			try {
				// The last argument is 1 only for the own list in chat mode. Encoding or HTTP
				// errors are printed, and the task then returns null.
				return AppContext
						.getInstance()
						.trendList(
								mUid,
								markId,
								addDate,
								(isMe && mShowChat) ? 1 : 0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Entity result) {
			super.onPostExecute(result);
			// markId has not been updated yet at this point, so 0 means this was a refresh or the
			// first load.
			if (markId == 0) {
				mLvTrend.onRefreshComplete();
				mLvTrend.setEndText("加载更多");
			} else {
				mLvTrend.onLoadMoreComplete();
			}
			if (result == null) {
				UIHelper.Toast(AppContext.getInstance(), "数据错误");
				showNullNotify();
			} else if (result.getState() != 1) {
				UIHelper.Toast(AppContext.getInstance(), result.getMessage());
				showNullNotify();
			} else {
				// A state of 1 marks success, and only then is the data part parsed as a JSON
				// trend list.
				String json = result.getData().toString();
				ArrayList<Trend> list = JsonUtils.parseTrendList(json);
				if (list != null) {
					final int size = list.size();
					if (size > 0) {
						// The list is cleared for a refresh only once a non-empty page has
						// arrived, so an empty or failed refresh keeps the old items.
						if (markId == 0) {
							trends.clear();
						}
						trends.addAll(list);
						// The last item becomes the next cursor: if its id is 57, the next
						// load-more sends markId 57 along with that item's create time.
						markId = list.get(size - 1).getId();
						addDate = list.get(size - 1).getCreateTime();
						mTrendListAdapter.notifyDataSetChanged();
						showNullNotify();
						return;
					}
				}
				// An empty or unparsable page leaves the list unchanged, and when items are
				// already shown the footer text changes to the all-loaded text.
				if (trends.size() > 0) {
					mLvTrend.setEndText("已加载全部");
				}
				showNullNotify();
			}
		}

	}

	/**
	 * The empty-list image is shown only when nothing is loaded, and gives way to the list again
	 * once trends are there. Its picture is chosen once, on first use: another user's list, own
	 * list in chat mode, or own list otherwise.
	 */
	private void showNullNotify() {
		if (trends.size() == 0) {
			mLvTrend.setVisibility(View.GONE);
			if (mIcNull == null) {
				mIcNull = (ImageView) findViewById(R.id.ic_null);
				if (!isMe) {
					mIcNull.setImageResource(R.drawable.list_active_imo);
				} else if (mShowChat) {
					mIcNull.setImageResource(R.drawable.list_active_ur);
				} else {
					mIcNull.setImageResource(R.drawable.list_active_ir);
				}
			}
			mIcNull.setVisibility(View.VISIBLE);
		} else if (mIcNull != null) {
			mIcNull.setVisibility(View.GONE);
			mLvTrend.setVisibility(View.VISIBLE);
		}
	}
	
	/********************************** 友盟统计  ****************************************/
    @Override
    public void onResume() {
            super.onResume();
            // isMe and mShowChat are fixed during onCreate, so this name is set before the first
            // onResume and matches the one built in onPause.
            String pageName = isMe ? (mShowChat ? "U任性" : "I任性") : "别人的任性";
            MobclickAgent.onPageStart(pageName); //统计页面
            MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    public void onPause() {
            super.onPause();
             String pageName = isMe ? (mShowChat ? "U任性" : "I任性") : "别人的任性";
	         MobclickAgent.onPageEnd(pageName);
             MobclickAgent.onPause(this);
    }
}
