/*
 * Shows the user's blacklist. initData first fills blackInfos from the BlackInfoDao cache and only
 * asks the server through BlackListAsy when the cache is empty; fetched entries are appended,
 * shown and saved to the DAO. Each row is wrapped in a SlideView whose revealed button starts
 * RemoveBlackAsy, which on a reply drops that row from the list and the DAO and keeps it in
 * removes. onSlide collapses the previously opened row when another row slides, and onResume and
 * onPause report the page to Umeng statistics.
 */
package com.dalvovel.chat.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.bean.BlackInfo;
import com.dalvovel.chat.bean.Entity;
import com.dalvovel.chat.bean.PageData;
import com.dalvovel.chat.bean.People;
import com.dalvovel.chat.db.BlackInfoDao;
import com.dalvovel.chat.task.BaseAsyncTask;
import com.dalvovel.chat.task.DoBlackAsy;
import com.dalvovel.chat.utils.DownloadImageUtils;
import com.dalvovel.chat.utils.JsonUtils;
import com.dalvovel.chat.utils.StringUtils;
import com.dalvovel.chat.utils.UIHelper;
import com.dalvovel.chat.widget.PullRefreshListView;
import com.dalvovel.chat.widget.SlideView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.httpclient.HttpException;

/**
 * 黑名单
 * 
 */
public class BlacklistActivity0 extends BaseActivity implements
		SlideView.OnSlideListener {
	private ImageView back;
	private PullRefreshListView lv;
	private BlackInfoDao infoDao;
	/** listView的Adapter */
	private BlackAdapter adapter;
	private TextView loading;
	/** 图片加载工具 */
	private DownloadImageUtils downloadImageUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The DAO and the image loader are created before any view work because initData and
		// getView depend on them.
		infoDao = new BlackInfoDao(this);
		downloadImageUtils = new DownloadImageUtils(this);

		setContentView(R.layout.activity_black_list0);
		loading = (TextView) findViewById(R.id.loading);
		back = (ImageView) findViewById(R.id.back);
		lv = (PullRefreshListView) findViewById(R.id.list);

		adapter = new BlackAdapter();
		lv.setAdapter(adapter);
		// 返回按钮
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initData();
	}

	private void initData() {
		// Cached entries go in first; an empty cache is the only case that starts a network load,
		// so initData never refreshes a non-empty cache.
		blackInfos.addAll(infoDao.getContactList());
		if (blackInfos.size() == 0) {
			loading.setVisibility(View.VISIBLE);
			// pagerNumber is still 1 here because field initializers run when the activity is
			// constructed, before onCreate, even though the fields are declared below this method.
			new BlackListAsy().execute(pagerNumber);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 黑名单列表
	 */
	private ArrayList<BlackInfo> blackInfos = new ArrayList<BlackInfo>();
	/** 当前的页码 */
	private int pagerNumber = 1;

	public class BlackListAsy extends BaseAsyncTask<Integer, Void, PageData> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Only replaces the loading text when nothing is listed, so the loading view made
			// visible in initData then shows this message instead.
			if (blackInfos != null && blackInfos.size() == 0) {
				loading.setText("对不住了 亲~~");
			}
		}

		@Override
		protected PageData doInBackground(Integer... params) {
			PageData data = null;
			try {
				// Both caught exceptions leave data null, which onPostExecute treats as nothing to
				// add.
				data = AppContext.getInstance().blackList(
						BlacklistActivity0.this, params[0]);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(PageData result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			if (result != null) {
				// The next page to request is the server's page number plus one; for example, a
				// reply with number 1 sets pagerNumber to 2.
				pagerNumber = result.getNumber() + 1;
				ArrayList<BlackInfo> parseBlacklist = JsonUtils
						.parseBlacklist(result.getContent());
				blackInfos.addAll(parseBlacklist);
				adapter.notifyDataSetChanged();
				// Only the newly parsed page is passed to the DAO, not the entries already held in
				// blackInfos.
				infoDao.saveContactList(parseBlacklist);
			}
		}

	}

	public class BlackAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return blackInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return blackInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are cast to SlideView, as built by this adapter; a new one wraps the
			// inflated item layout and keeps its ViewHolder as the tag.
			SlideView slideView = (SlideView) convertView;
			ViewHolder holder;
			if (slideView == null) {
				View itemView = LayoutInflater.from(BlacklistActivity0.this)
						.inflate(R.layout.item_black_list, parent, false);
				slideView = new SlideView(BlacklistActivity0.this);
				slideView.setContentView(itemView);
				slideView.setButtonText("移出黑名单");
				slideView.setOnSlideListener(BlacklistActivity0.this);
				holder = new ViewHolder(slideView);
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) slideView.getTag();
			}
			final BlackInfo info = blackInfos.get(position);
			String addDate = info.getAddDate();
			People bUser = info.bUser;
			if (bUser != null) {
				String imgUrl = bUser.getHeader();
				String remarkName = bUser.getRemarkName();
				// A null or empty remark name falls back to the nickname.
				if (TextUtils.isEmpty(remarkName)) {
					remarkName = bUser.getNikename();
				}
				holder.tv_name.setText(remarkName);
				downloadImageUtils.loadSmallImage(imgUrl, holder.ic_face);
			}
			holder.tv_add_date.setText("拉黑时间：" + addDate);
			info.slideView = slideView;
			// Each bind records the row's SlideView on its BlackInfo and collapses it, so a
			// recycled view never shows a delete button left open for an earlier row.
			info.slideView.shrink();
			holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the blocked user's id, their emId and the blacklist record id as
					// strings; doInBackground parses the first and third back into ints.
					new RemoveBlackAsy(BlacklistActivity0.this, true, position)
							.execute(info.bUser.getUserId() + "",
									info.bUser.getEmId(), info.getId() + "");
				}
			});
			return slideView;
		}
	}

	/**
	 * ViewHolder 和getTag setTag
	 */
	private static class ViewHolder {
		public ImageView ic_face;
		public ViewGroup deleteHolder;
		public TextView tv_name, tv_add_date;

		ViewHolder(View view) {
			ic_face = (ImageView) view.findViewById(R.id.ic_face);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_add_date = (TextView) view.findViewById(R.id.tv_add_date);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

	/**
	 * The row whose menu was last reported open; onSlide collapses it when a different row reports
	 * a slide.
	 */
	private SlideView mLastSlideViewWithStatusOn;

	@Override
	public void onSlide(View view, int status) {
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}
		// 2: 侧滑菜单已展开
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	public class RemoveBlackAsy extends BaseAsyncTask<String, Void, Entity> {

		private int position;

		public RemoveBlackAsy(FragmentActivity act, boolean canCancel,
				int position) {
			super(act, canCancel);
			this.position = position;
		}

		@Override
		protected Entity doInBackground(String... params) {
			Entity entity = null;
			try {
				// The own emId comes from AppContext, while the other user's emId is params[1].
				entity = AppContext.getInstance().doBlackList(
						BlacklistActivity0.this, 2, 0,
						StringUtils.parseInt(params[0]), null,
						AppContext.getInstance().getEmId(), params[1],
						StringUtils.parseInt(params[2]), null);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			}

			return entity;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// pd is the progress dialog inherited from BaseAsyncTask and is relabelled only when
			// it exists.
			if (pd != null) {
				pd.setMessage("正在移出");
			}
		}

		@Override
		protected void onPostExecute(Entity result) {
			super.onPostExecute(result);
			// 有返回结果时从列表和数据库中移除
			if (result != null) {
				UIHelper.Toast(BlacklistActivity0.this, result.getMessage());
				// Any non-null result, whatever its state, removes the entry at the position
				// captured when the row was bound, and the removed entry is kept in removes under
				// that position.
				BlackInfo remove = blackInfos.remove(position);
				removes.put(position, remove);
				adapter.notifyDataSetChanged();
				// The DAO copy is deleted by the entry's own record id, not by its list position.
				infoDao.deleteContact(remove.getId());
			}

		}
	}

	/** 实现撤销功能 */
	HashMap<Integer, BlackInfo> removes = new HashMap<Integer, BlackInfo>();

	private DoBlackAsy doBlackAsy;

	private void removeBlack(final int position) {
		BlackInfo remove = blackInfos.remove(position);
		final int buserid = remove.bUser.getUserId();

		if (doBlackAsy == null) {
			doBlackAsy = new DoBlackAsy(this);
		}
		doBlackAsy.doBlackList(2, 0, buserid, null, AppContext.getInstance()
				.getEmId(), remove.bUser.getEmId(), remove.getId(),
				new DoBlackAsy.BlackCallBack() {

					@Override
					public void onSuccess() {
						// 黑名单列表为空时关闭界面
						if (blackInfos.size() == 0) {
							finish();
						}

					}

					@Override
					public void onStart() {
						removes.put(position, blackInfos.remove(position));
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFail(String err) {
						// 失败了 恢复黑名单列表
						blackInfos.add(position, removes.get(position));
						adapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * umeng页面统计
	 */

	@Override
	public void onResume() {
		super.onResume();
		// The page is reported under a fixed name, not the class name; super.onResume first runs
		// BaseActivity's chat-manager notice.
		MobclickAgent.onPageStart("黑名单");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Uses the same page name as onPageStart so the start and end calls match.
		MobclickAgent.onPageEnd("黑名单");
		MobclickAgent.onPause(this);
	}

}
