/*
 * Shows one trend post with its image, like count and comment thread, and lets the user comment,
 * reply, delete comments, like, report the poster or start a chat. onCreate reads the Trend from
 * the intent, fills the header views, builds two emoji pages, then starts
 * DoDWaywardActionLookDeatilAsync to load the post detail and the first comments. Pull-to-refresh
 * and load-more run DoWaywardCommentActionQueryAsync, which pages with minId, the id of the last
 * comment held by the adapter. Sends and deletes go through DoWaywardCommentActionAsync, which
 * reads the single shared draft waywardCommentInfo; item clicks and setHintText retarget that
 * draft as a reply. finish hands the possibly changed trend back to the caller only after the like
 * control was tapped.
 */
package com.dalvovel.chat.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.adapter.ExpressionAdapter;
import com.dalvovel.chat.adapter.ExpressionPagerAdapter;
import com.dalvovel.chat.bean.BlackInfo;
import com.dalvovel.chat.bean.Entity;
import com.dalvovel.chat.bean.People;
import com.dalvovel.chat.bean.Trend;
import com.dalvovel.chat.db.BlackInfoDao;
import com.dalvovel.chat.domain.WaywardCommentDeatil;
import com.dalvovel.chat.domain.WaywardCommentInfo;
import com.dalvovel.chat.task.AddLikeAsy;
import com.dalvovel.chat.task.BaseAsyncTask;
import com.dalvovel.chat.task.CommonCallBack;
import com.dalvovel.chat.utils.DownloadImageUtils;
import com.dalvovel.chat.utils.ImageUtils;
import com.dalvovel.chat.utils.JsonUtils;
import com.dalvovel.chat.utils.SmileUtils;
import com.dalvovel.chat.utils.StringUtils;
import com.dalvovel.chat.utils.UIHelper;
import com.dalvovel.chat.widget.ExpandGridView;
import com.dalvovel.chat.widget.PasteEditText;
import com.dalvovel.chat.widget.PullRefreshListView;
import com.dalvovel.chat.widget.SlideView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpException;

/** 任性详情页 **/
public class WaywardCommentActivity extends BaseActivity implements SlideView.OnSlideListener, View.OnClickListener {

	public static final int TREND_REQUEST_CODE = 501;

	private DownloadImageUtils loadImage;
	private Activity mActivity;
	private ImageView ivBack, iv_praise, ic_add_praise, ic_del_praise, iv_emoticons_normal, iv_emoticons_checked,
			iv_send_face;
	private TextView tv_heartbeat_count, tv_comment_count, tv_jubao, tv_send_time, tv_send_text;
	private PullRefreshListView lv_all_comment_list;
	private Trend trend;
	private WaywardCommentAdapter myAdapter;
	private LinearLayout rl_comment_panel, emojiIconContainer;
	private ImageView blum_item;
	private Button btn_send;
	private PasteEditText et_sendmessage;
	private ViewPager expressionViewpager;
	/**
	 * One mutable draft shared by every send, reply and delete: initData and setHintText fill it,
	 * list clicks retarget it, and the delete task writes the comment id into it before sending.
	 */
	private WaywardCommentInfo waywardCommentInfo;
	private ProgressDialog progressDialog;
	private int currentLoginUserId;
	/**
	 * Set by a row's delete click just before the delete task starts; that task's doInBackground
	 * copies it into the draft.
	 */
	private String currentLoginUserHeader, currentLoginUserName, currentDelCommentInfoId;
	private List<String> reslist;
	private InputMethodManager inputMethodManager;
	private LinearLayout ll_opt_praise, llyt_active_hi;
	private Resources resources;
	private AnimationDrawable mDelPraiseAnimation;
	private BlackInfoDao blackInfoDao;
	/**
	 * The single row whose slide-out delete button is currently open; list item clicks are ignored
	 * while it is open.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	/**
	 * Once true, finish returns RESULT_OK with the trend so the caller can refresh that row.
	 */
	private boolean hasClickPraise;
	private int lid;
	/**
	 * Paging cursor: the id of the last comment in the adapter, kept as a string and parsed to int
	 * for requests; "0" means nothing has been loaded yet.
	 */
	private String minId = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		blackInfoDao = new BlackInfoDao(this);
		setContentView(R.layout.activity_wayward_comment);
		// Forces the window to fill the screen in both directions, whatever size the theme would
		// give it.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		mActivity = this;
		lid = getIntent().getIntExtra("lid", -1);
		loadImage = new DownloadImageUtils(mActivity);
		resources = getResources();
		blum_item = (ImageView) findViewById(R.id.blum_item);
		iv_praise = (ImageView) findViewById(R.id.iv_praise);
		ic_add_praise = (ImageView) findViewById(R.id.ic_add_praise);
		ic_del_praise = (ImageView) findViewById(R.id.ic_del_praise);
		ll_opt_praise = (LinearLayout) findViewById(R.id.ll_opt_praise);
		lv_all_comment_list = (PullRefreshListView) findViewById(R.id.lv_all_comment_list);

		rl_comment_panel = (LinearLayout) findViewById(R.id.rl_comment_panel);
		emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
		iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		et_sendmessage = (PasteEditText) findViewById(R.id.et_sendmessage);
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		btn_send = (Button) findViewById(R.id.btn_send);
		tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);
		tv_heartbeat_count = (TextView) findViewById(R.id.tv_heartbeat_count);
		tv_send_time = (TextView) findViewById(R.id.tv_send_time);
		tv_send_text = (TextView) findViewById(R.id.tv_send_text);
		iv_send_face = (ImageView) findViewById(R.id.iv_send_face);
		llyt_active_hi = (LinearLayout) findViewById(R.id.llyt_active_hi);
		tv_jubao = (TextView) findViewById(R.id.jubao);

		//复用表情
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));

		myAdapter = new WaywardCommentAdapter(this);
		lv_all_comment_list.setAdapter(myAdapter);

		ivBack = (ImageView) findViewById(R.id.back);
		// Order matters: initData creates the draft and reads trend, which setHintText then writes
		// into and reads, and registerListener needs the views found above.
		initData();
		registerListener();
		setHintText();

		//从云端获取评论列表
		new DoDWaywardActionLookDeatilAsync().execute();

	}

	/**
	 * Loads the logged-in user from preferences and the Trend from the intent extra "trend", which
	 * must be present since it is dereferenced at once, then fills the header and sets up the
	 * default comment draft.
	 */
	private void initData() {
		//用户信息
		SharedPreferences sp = getSharedPreferences("user_preferences", MODE_PRIVATE);
		// -1 when no user is stored, which then never matches any comment's uid or lid.
		currentLoginUserId = sp.getInt("id", -1);
		currentLoginUserHeader = sp.getString("header", "");
		currentLoginUserName = sp.getString("nikename", "");

		//是否隐藏输入框
		boolean isHideSendPanel = getIntent().getBooleanExtra("hideSendPanel", false);
		if (isHideSendPanel) {
			rl_comment_panel.setVisibility(View.GONE);
		}

		//Trend数据源
		trend = (Trend) getIntent().getSerializableExtra("trend");
		tv_comment_count.setText("已有" + trend.getCommentCount() + "条评论");
		tv_heartbeat_count.setText(trend.getLikeCount() + "");
		tv_send_time.setText(StringUtils.friendlyShowTime(trend.getCreateTime()));
		tv_send_text.setText(trend.getImgDesc());
		loadImage.fillImageView(iv_send_face, trend.getUheader(), 0);
		loadImage.fillImageView(blum_item, trend.getImgUrl(), 1);
		// An isLike of 1 means the current user has already liked the trend; it picks the filled
		// or grey icon.
		if (trend.getIsLike() == 1) {
			iv_praise.setImageResource(R.drawable.list_photo_praise_pre);
		} else {
			iv_praise.setImageResource(R.drawable.list_photo_praise_gray);
		}
		//任性详情
		waywardCommentInfo = new WaywardCommentInfo();
		// By default a new comment is addressed to the trend owner; a list item click or a "uname"
		// extra in setHintText turns it into a reply.
		waywardCommentInfo.setLid(trend.getUserId() + "");
		waywardCommentInfo.setUid(currentLoginUserId + "");
		waywardCommentInfo.setUname(currentLoginUserName);
		waywardCommentInfo.setUHeader(currentLoginUserHeader);
		//gif图片只在详情中展示
		if(ImageUtils.isGif(trend.getImgUrl())){
			blum_item.setOnClickListener(this);
		}
	}

	/**
	 * 注册监听
	 */
	private void registerListener() {
		//返回
		ivBack.setOnClickListener(this);

		//表情
		iv_emoticons_checked.setOnClickListener(this);
		iv_emoticons_normal.setOnClickListener(this);

		//评论and下拉刷新
		btn_send.setOnClickListener(this);
		// Refresh reloads from the first page and reopens the input panel; load more below hides
		// it.
		lv_all_comment_list.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

			public void onRefresh() {
				if (rl_comment_panel.getVisibility() == View.GONE) {
					rl_comment_panel.setVisibility(View.VISIBLE);
				}
				new DoWaywardCommentActionQueryAsync().execute(DoWaywardCommentActionQueryAsync.PULL_TYPE_REFRESH);
			}
		});
		lv_all_comment_list.setOnLoadListener(new PullRefreshListView.OnLoadMoreListener() {

			public void onLoadMore() {
				if (rl_comment_panel.getVisibility() == View.VISIBLE) {
					rl_comment_panel.setVisibility(View.GONE);
				}
				new DoWaywardCommentActionQueryAsync().execute(DoWaywardCommentActionQueryAsync.PULL_TYPE_LOAD_MORE);
			}
		});

		lv_all_comment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn.isOpen()) {
					return;
				}
				// Positions are shifted by one against the adapter's list, so position 1 maps to
				// the first comment.
				WaywardCommentInfo comment = myAdapter.getCommentsList().get(position - 1);
				String currentPublisher = comment.getUid();
				// Ids are compared as strings because the comment stores the uid as a string.
				if (currentPublisher.equals(currentLoginUserId + "")) {
					Toast.makeText(mActivity, "对不起，您不能回复自己的评论。", Toast.LENGTH_SHORT).show();
				} else {
					if (rl_comment_panel.getVisibility() == View.GONE) {
						rl_comment_panel.setVisibility(View.VISIBLE);
					}
					// Retargets the shared draft so the next send is a reply to this commenter,
					// using the comment's own lid.
					waywardCommentInfo.setReplyUid(comment.getUid());
					waywardCommentInfo.setReplyUname(comment.getUname());
					waywardCommentInfo.setReplyUheader(comment.getUheader());
					waywardCommentInfo.setLid(comment.getLid());
					et_sendmessage.setHint("回复" + comment.getUname());
				}
			}
		});

		// Scrolling up hides the input panel and the emoji grid; scrolling down brings back only
		// the panel.
		lv_all_comment_list.setOnSlideUpListener(new PullRefreshListView.OnSlideUpListener() {

			public void onSlidingUp() {
				rl_comment_panel.setVisibility(View.GONE);
				isShowEmoticonPanel(false);
			}

		});

		lv_all_comment_list.setOnSlideDownListener(new PullRefreshListView.OnSlideDownListener() {

			public void onSlidingDown() {
				rl_comment_panel.setVisibility(View.VISIBLE);
			}

		});

		//用户头像
		iv_send_face.setOnClickListener(this);
		//立即搭讪
		llyt_active_hi.setOnClickListener(this);
		//心跳或点赞
		ll_opt_praise.setOnClickListener(this);
		//举报
		tv_jubao.setOnClickListener(this);

	}

	/**
	 * Closes the input panel, folds the emoji grid back to its normal icon and hides the keyboard.
	 */
	public void onComment(View view) {
		rl_comment_panel.setVisibility(View.GONE);
		emojiIconContainer.setVisibility(View.GONE);
		iv_emoticons_normal.setVisibility(View.VISIBLE);
		iv_emoticons_checked.setVisibility(View.GONE);
		hideInputMethod();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is closed before any click is handled, whichever view was tapped.
		hideInputMethod();
		switch (v.getId()) {
		//返回
		case R.id.back:
			finish();
			break;
		//图片
		case R.id.blum_item:
			WebActivity.goToThere(this,trend.getImgUrl(),true);
			break;
		//头像：进入个人详情
		case R.id.iv_send_face:
			Intent intentDetailInfo = new Intent(this, DetailInfoActicity.class);
			intentDetailInfo.putExtra("userId", trend.getUserId());
			intentDetailInfo.putExtra("isCurrentUserInfoComplete", true);
			startActivity(intentDetailInfo);
			break;
		//点赞or心跳
		case R.id.ll_opt_praise:
			clickPraise(ll_opt_praise, tv_heartbeat_count, iv_praise, ic_add_praise, ic_del_praise);
			break;
		//展开表情
		case R.id.iv_emoticons_normal:
			isShowEmoticonPanel(true);
			break;
		//收起
		case R.id.iv_emoticons_checked:
			isShowEmoticonPanel(false);
			break;
		//发送评论
		case R.id.btn_send:
			// TextUtils.isEmpty only catches empty text, so a message of spaces is still sent.
			if (TextUtils.isEmpty(et_sendmessage.getText())) {
				Toast.makeText(mActivity, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// Text and trend id are copied into the draft before the box is cleared, so
				// clearing it does not affect the request.
				waywardCommentInfo.setCommentText(et_sendmessage.getText().toString());
				waywardCommentInfo.setRxId(trend.getId() + "");
				doCommentAction(DoWaywardCommentActionAsync.ADD_ACTION);
				et_sendmessage.setText("");
				et_sendmessage.setHint("");
				isShowEmoticonPanel(false);
			}
			break;
		//举报
		case R.id.jubao:
			UIHelper.popDialog(this, "举报该用户", null, null, 2, new CommonCallBack() {
				public void onCallBack0(int p) {
					// p is the option chosen in the dialog; 3 sends nothing, while 0 to 2 become
					// report reasons in DoBlackAsy, passed as (2, p).
					if (p != 3) {
						new DoBlackAsy(WaywardCommentActivity.this, true).execute(2, p);
					}
				}

				public void onCallBack1(int p) {
				}

				public void onCallBack2(int p) {
				}
			});
			break;
		//立即搭讪
		case R.id.llyt_active_hi:
			// The chat title uses the nickname and falls back to the mark name when the nickname
			// is null.
			ChatActivity.goToThere(this, trend.getEmId(), this.trend.getUserId(), this.trend.getUheader(),
					this.trend.getNikeName() == null ? this.trend.getMarkName() : this.trend.getNikeName(),
					this.trend.getIsFriend());
			break;
		default:
			break;

		}

	}

	//收起之前展开的滑动项，并记录当前展开的项
	public void onSlide(View view, int status) {
		// Keeps at most one row open: any other previously open row is shrunk first, and a status
		// of 2 records the sliding view as the open one.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	/**
	 * Shows or hides the emoji grid and swaps the two emoji icons so that exactly one of them is
	 * visible.
	 */
	public void isShowEmoticonPanel(boolean isShow) {
		if (isShow) {
			emojiIconContainer.setVisibility(View.VISIBLE);
			iv_emoticons_normal.setVisibility(View.GONE);
			iv_emoticons_checked.setVisibility(View.VISIBLE);
		} else {
			emojiIconContainer.setVisibility(View.GONE);
			iv_emoticons_normal.setVisibility(View.VISIBLE);
			iv_emoticons_checked.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one emoji page: i of 1 takes names 0 to 19, i of 2 takes the rest, and any other
	 * value yields a page holding only the delete key.
	 */
	private View getGridChildView(int i) {
		View view = LayoutInflater.from(this).inflate(R.layout.expression_gridview, expressionViewpager, false);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			list.addAll(reslist.subList(0, 20));
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					// For a normal key the name is looked up as a public static field of
					// SmileUtils by reflection, and that field's value is passed to getSmiledText
					// and appended; any exception on the way is swallowed by the empty catch.
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class clz = Class.forName("com.dalvovel.chat.utils.SmileUtils");
						Field field = clz.getField(filename);
						et_sendmessage.append(SmileUtils.getSmiledText(mActivity, (String) field.get(null)));

					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(et_sendmessage.getText())) {

							// Deletion works on the text before the cursor and does nothing when
							// the cursor is at 0.
							int selectionStart = et_sendmessage.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = et_sendmessage.getText().toString();
								String tempStr = body.substring(0, selectionStart);
								// If the text from the last '[' up to the cursor is a key
								// SmileUtils knows, the whole emoji token is removed; otherwise a
								// single character is. For "ab[k]" with the cursor at 5, '[' is at
								// 2, so "[k]" is removed when known, else only "]".
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i, selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										et_sendmessage.getEditableText().delete(i, selectionStart);
									else
										et_sendmessage.getEditableText().delete(selectionStart - 1, selectionStart);
								} else {
									et_sendmessage.getEditableText().delete(selectionStart - 1, selectionStart);
								}
							}
						}
					}

				} catch (Exception e) {
				}
			}
		});
		return view;
	}

	/**
	 * Returns names ee_1 to ee_getSum in order; zero or a negative count gives an empty list.
	 */
	public List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;
			reslist.add(filename);
		}
		return reslist;
	}

	/**
	 * 后台评论提交
	 */
	public void doCommentAction(final int ACTION) {
		// ACTION is ADD_ACTION or DELETE_ACTION; a new task is created each call because an
		// AsyncTask runs only once.
		new DoWaywardCommentActionAsync().execute(ACTION);
	}

	/**
	 * Over 800 ms the icon slides down by twice its own height while its alpha climbs from 0.3 to
	 * 1 in the first 400 ms and falls back to 0.3 in the next 400 ms; it is hidden when the slide
	 * ends.
	 */
	private void addPraiseAnimation(final View ic_add_praise) {
		ic_add_praise.setVisibility(View.VISIBLE);
		TranslateAnimation animation0 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 2.0f);
		animation0.setDuration(800);
		animation0.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				ic_add_praise.setVisibility(View.GONE);
			}
		});
		AlphaAnimation animation1 = new AlphaAnimation(0.3f, 1.0f);
		animation1.setDuration(400);
		AlphaAnimation animation2 = new AlphaAnimation(1.0f, 0.3f);
		animation2.setDuration(400);
		animation2.setStartOffset(400);
		// false lets each child animation keep its own interpolator instead of sharing the set's.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(animation0);
		animationSet.addAnimation(animation1);
		animationSet.addAnimation(animation2);
		ic_add_praise.startAnimation(animationSet);
	}

	private void delPraiseAnimation(final ImageView ic_del_praise) {
		ic_del_praise.setVisibility(View.VISIBLE);
		// The animation drawable is fetched from the image once and reused on later taps.
		if (mDelPraiseAnimation == null) {
			mDelPraiseAnimation = (AnimationDrawable) ic_del_praise.getDrawable();
		}
		mDelPraiseAnimation.start();
		// The frame animation is stopped, if still running, and the icon hidden 5000 ms after it
		// starts.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				if (mDelPraiseAnimation.isRunning()) {
					mDelPraiseAnimation.stop();
				}
				ic_del_praise.setVisibility(View.GONE);
			}
		}, 5000);
	}

	/*
	 * 设置评论文本框的Hint文本，初始化评论实体类
	 */
	public void setHintText() {
		// inputMethodManager is assigned only here, and hideInputMethod runs on every click, so
		// this method must run during onCreate before any click arrives.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean hideSendPanel = getIntent().getBooleanExtra("hideSendPanel", false);
		if (!hideSendPanel) {
			// The 300 ms delay gives the layout time to attach before focus is taken and the
			// keyboard forced open.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					et_sendmessage.requestFocus();
					inputMethodManager.showSoftInput(et_sendmessage, InputMethodManager.SHOW_FORCED);
				}
			}, 300);
		}
		Intent intent = getIntent();
		String uname = intent.getStringExtra("uname");
		// A non-empty "uname" extra opens the page as a reply: the draft is aimed at the trend
		// owner, with the intent's "lid" (0 if missing) and the given name.
		if (uname != null && uname.length() > 0) {
			waywardCommentInfo.setLid(intent.getIntExtra("lid", 0) + "");
			waywardCommentInfo.setRxId(trend.getId() + "");
			waywardCommentInfo.setReplyUid(trend.getUserId() + "");
			waywardCommentInfo.setReplyUheader(trend.getUheader());
			waywardCommentInfo.setReplyUname(uname);
			et_sendmessage.setHint("回复：" + uname);
		}
	}

	//隐藏键盘
	public void hideInputMethod() {
		// Hides the keyboard only when it is currently attached to the message box.
		if (inputMethodManager.isActive(et_sendmessage)) {
			inputMethodManager.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
		}
	}

	/*点赞和心跳操作的实现*/
	private void clickPraise(View llyt_praise, TextView tv_praise, ImageView ic_praise, ImageView ic_add_praise,
			ImageView ic_del_praise) {
		// Set before branching, so even opening the heartbeat list on one's own trend makes finish
		// return the trend.
		hasClickPraise = true;
		//点击之前的心跳列表
		if (trend.getUserId() == AppContext.getInstance().getUserId()) { //查看心跳
			Intent intent = new Intent(this, HeartbeatListActivity.class);
			intent.putExtra("cid", trend.getId());
			intent.putExtra("type", 1);
			this.startActivity(intent);
		} else {
			// The animation is picked from isLike as it stands before AddLikeAsy runs: unlike when
			// it is 1, like otherwise; the task gets the views to update.
			if (trend.getIsLike() == 1) { //取消点赞
				delPraiseAnimation(ic_del_praise);
			} else { //点赞
				addPraiseAnimation(ic_add_praise);
			}
			new AddLikeAsy(trend, llyt_praise, tv_praise, ic_praise).execute();
		}
	}

	@Override
	public void finish() {
		if (hasClickPraise) {
			Intent data = new Intent();
			data.putExtra("trend", trend);
			// The caller's "index" extra (0 if absent) is echoed back so it can find the row the
			// trend came from.
			data.putExtra("index", this.getIntent().getIntExtra("index", 0));
			setResult(RESULT_OK, data);
		}
		super.finish();
	}

	//任性评论数据适配器
	private class WaywardCommentAdapter extends BaseAdapter {
		/**
		 * Comment rows in display order: add puts a new comment at index 0, while addAll appends a
		 * page at the end.
		 */
		private ArrayList<WaywardCommentInfo> infos = new ArrayList<WaywardCommentInfo>();
		private Context mContext;

		public WaywardCommentAdapter(Context context) {
			this.mContext = context;
		}

		public void addAll(ArrayList<WaywardCommentInfo> commentList) {
			if (commentList == null || commentList.size() == 0) {
				return;
			}
			this.infos.addAll(commentList);
			notifyDataSetChanged();
		}

		/**
		 * Does not notify the list; callers follow it with addAll or notifyDataSetChanged.
		 */
		public void clear() {
			this.infos.clear();
		}

		public List<WaywardCommentInfo> getCommentsList() {
			return infos;
		}

		public void remove(final int position) {
			infos.remove(position);
			notifyDataSetChanged();
		}

		public void add(WaywardCommentInfo commcentInfo) {
			infos.add(0, commcentInfo);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are SlideViews whose tag holds a ViewHolder built from the SlideView,
			// so its lookups search the inflated content inside it.
			SlideView slideView = (SlideView) convertView;
			ViewHolder holder;
			if (slideView == null) {
				View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_listview_comment, parent, false);
				slideView = new SlideView(mContext);
				slideView.setContentView(itemView);
				slideView.setButtonText("删除");
				slideView.setOnSlideListener(WaywardCommentActivity.this);
				holder = new ViewHolder(slideView);
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) slideView.getTag();
			}
			if (infos.size() == 0) {
				holder.lv_item_divider.setVisibility(View.GONE);
				slideView = null;
			} else {
				final WaywardCommentInfo commentInfo = infos.get(position);
				final String header = commentInfo.getUheader();
				loadImage.fillImageView(holder.iv_face, header, 0);
				holder.iv_face.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(WaywardCommentActivity.this, DetailInfoActicity.class);
						intent.putExtra("header", header);
						intent.putExtra("userId", StringUtils.parseInt(commentInfo.getUid()));
						intent.putExtra("userName", commentInfo.getUname());
						startActivity(intent);
					}
				});
				String name = commentInfo.getUname();
				holder.tv_name.setText(name);
				String comment = commentInfo.getCommentText();
				if (!TextUtils.isEmpty(commentInfo.getReplyUname())) {
					comment = "回复" + commentInfo.getReplyUname() + ":" + comment;
				}
				holder.tv_comment.setText(SmileUtils.getSmiledText(mActivity, comment));
				// Floors count from the bottom: with 5 comments, position 0 shows floor 5 and
				// position 4 shows floor 1.
				commentInfo.setFloor(infos.size() - position);
				holder.tv_floor.setText(commentInfo.getFloor());

				//删除回复
				holder.holder.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						WaywardCommentInfo delCommentInfo = infos.get(position);
						//lid或uid为当前用户时，才能删除
						if (delCommentInfo.getLid().equals(currentLoginUserId + "")
								|| delCommentInfo.getUid().equals(currentLoginUserId + "")) {
							currentDelCommentInfoId = delCommentInfo.getId();
							doCommentAction(DoWaywardCommentActionAsync.DELETE_ACTION);
							myAdapter.remove(position);
						} else {
							Toast.makeText(mActivity, "对不起，您无删除权限", Toast.LENGTH_SHORT).show();
						}
					}
				});

				// Shrinking on every bind keeps a recycled row from showing the previous row's
				// open delete button.
				commentInfo.slideView = slideView;
				commentInfo.slideView.shrink();
			}

			return slideView;
		}

		private class ViewHolder {
			public ImageView iv_face;
			public TextView tv_name, tv_comment, tv_floor;
			public View lv_item_divider;
			public RelativeLayout holder;

			public ViewHolder(View view) {
				iv_face = (ImageView) view.findViewById(R.id.ic_face);
				tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_comment = (TextView) view.findViewById(R.id.tv_comment);
				tv_floor = (TextView) view.findViewById(R.id.tv_floor);
				lv_item_divider = view.findViewById(R.id.lv_item_divider);
				holder = (RelativeLayout) view.findViewById(R.id.holder);
			}
		}
	};

	/*获取任性详情及评论列表*/
	public class DoDWaywardActionLookDeatilAsync extends BaseAsyncTask<Integer, Void, Entity> {

		public DoDWaywardActionLookDeatilAsync() {
			super();
		}

		protected void onCancelled() {
			super.onCancelled();
			lv_all_comment_list.onRefreshComplete();
			lv_all_comment_list.onLoadMoreComplete();
		}

		protected Entity doInBackground(Integer... params) {
			// minId is "0" when the page opens, so the first detail request asks from the start.
			return AppContext.getInstance().queryLookWaywardCommentDeatil(currentLoginUserId + "",
				trend.getId(), StringUtils.parseInt(minId));
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(Entity result) {
			if (result != null) {
				// Load-more is switched off after each successful answer.
				lv_all_comment_list.setCanLoadMore(false);
				Object content = result.getData();
				if (content != null) {
					WaywardCommentDeatil waywardCommentDeatil = JsonUtils.trendCommentDetailInfo(content.toString());
					myAdapter.addAll(waywardCommentDeatil.getListRxComment());
					if (myAdapter.getCount() != 0) {
						// The last comment's id becomes the cursor for the next load-more.
						minId = myAdapter.getCommentsList().get(myAdapter.getCount() - 1).getId();
					}
					updateUI(waywardCommentDeatil.getWayWard());// 更新UI
					// The footer text depends on the answer: no comments yet with nothing loaded
					// shows the first-floor prompt, a non-empty page shows load more, and
					// otherwise everything is marked as loaded.
					if ("0".equals(minId)
							&& (waywardCommentDeatil.getListRxComment() == null || waywardCommentDeatil
									.getListRxComment().size() == 0)) {
						lv_all_comment_list.setEndText("一楼到手，天下我有！");
					} else if (waywardCommentDeatil.getListRxComment() != null
							&& waywardCommentDeatil.getListRxComment().size() > 0) {
						lv_all_comment_list.setEndText("加载更多");
					} else {
						lv_all_comment_list.setEndText("已加载全部");
					}
				}
			} else {
				Toast.makeText(mActivity, "请求网络出错", Toast.LENGTH_LONG).show();
			}
		}
	}

	/*根据详情数据更新UI*/
	private void updateUI(Trend trend) {
		tv_comment_count.setText("已有" + trend.getCommentCount() + "条评论");
		tv_heartbeat_count.setText((trend.getLikeCount() + ""));
		tv_send_time.setText(StringUtils.friendlyShowTime(trend.getCreateTime()));
		tv_send_text.setText(trend.getImgDesc());
		this.trend.setIsLike(trend.getIsLike());
		if (trend.getIsLike() == 1) {
			iv_praise.setImageResource(R.drawable.list_photo_praise_pre);
		} else {
			iv_praise.setImageResource(R.drawable.list_photo_praise_gray);
		}
		loadImage.fillImageView(iv_send_face, trend.getUheader(), 0);
	}

	public class DoBlackAsy extends BaseAsyncTask<Integer, Void, Entity> {

		public DoBlackAsy(FragmentActivity act, boolean canCancel) {
			super(act, canCancel);
		}

		/**
		 * params[0] is the report type (2 from the report dialog) and params[1] the reason index 0
		 * to 2; any other index leaves the reason null. Encoding or HTTP errors are printed and
		 * yield null, which onPostExecute skips.
		 */
		protected Entity doInBackground(Integer... params) {
			String reason = null;

			if (params[1] == 0) {
				reason = "骚扰信息";//骚扰信息
			} else if (params[1] == 1) {
				reason = "垃圾广告";//垃圾广告
			} else if (params[1] == 2) {
				reason = "色情相关";//色情相关
			}
			Entity re = null;
			try {
				re = AppContext.getInstance().doBlackList(WaywardCommentActivity.this, 1, params[0], trend.getUserId(),
					reason, AppContext.getInstance().getEmId(), trend.getEmId(), 0, null);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			}
			return re;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pd != null) {
				pd.setMessage("正在添加到黑名单");
			}
		}

		@Override
		protected void onPostExecute(Entity result) {
			super.onPostExecute(result);
			if (result != null) {
				// The blocked poster is also saved locally, with the id and addDate returned by
				// the server.
				JSONObject object = JSON.parseObject(result.getData().toString());
				String addDate = object.getString("addDate");
				int id = object.getIntValue("id");
				BlackInfo blackInfo = new BlackInfo();
				blackInfo.setId(id);
				blackInfo.setAddDate(addDate);
				People people = new People();
				people.setUserId(trend.getUserId());
				people.setUsername(trend.getMarkName());
				people.setHeader(trend.getUheader());
				blackInfo.bUser = people;
				blackInfoDao.saveContact(blackInfo);
			}
		}
	}

	public class DoWaywardCommentActionQueryAsync extends BaseAsyncTask<Integer, Void, Entity> {
		public static final int PULL_TYPE_REFRESH = 1;
		public static final int PULL_TYPE_LOAD_MORE = 2;
		private int pullType;

		public DoWaywardCommentActionQueryAsync() {
			super();
		}

		protected void onCancelled() {
			super.onCancelled();
			lv_all_comment_list.onRefreshComplete();
			lv_all_comment_list.onLoadMoreComplete();
		}

		protected Entity doInBackground(Integer... params) {
			// Any value other than PULL_TYPE_REFRESH is treated as load more; the type is kept for
			// onPostExecute.
			pullType = params[0] == PULL_TYPE_REFRESH ? PULL_TYPE_REFRESH : PULL_TYPE_LOAD_MORE;
			Entity entity = null;
			if (pullType == PULL_TYPE_REFRESH) {
				entity = AppContext.getInstance().queryWaywardCommentByPaging(currentLoginUserId + "",
					trend.getId(), 0);
			} else {
				// Load more continues after the last loaded comment by passing minId as the
				// cursor.
				int tempId = Integer.parseInt(minId);
				entity = AppContext.getInstance().queryWaywardCommentByPaging(currentLoginUserId + "",
					trend.getId(), tempId);
			}
			return entity;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(Entity result) {
			// A refresh empties the list before the result is checked, so a failed refresh leaves
			// it empty.
			if (pullType == PULL_TYPE_REFRESH) {
				myAdapter.getCommentsList().clear();
				myAdapter.notifyDataSetChanged();
				lv_all_comment_list.onRefreshComplete();
			} else {
				lv_all_comment_list.onLoadMoreComplete();
			}

			if (result != null) {
				lv_all_comment_list.setCanLoadMore(false);
				Object content = result.getData();
				//此主题被删除
				if ("rxisdel".equals(content.toString())) {
					Toast.makeText(mActivity, "该任性已被用户删除，即将返回前一页", Toast.LENGTH_LONG).show();
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							finish();
						}
					}, 1500);
					return;

				}
				ArrayList<WaywardCommentInfo> tempInfos = JsonUtils.parseWayWardComments(content.toString());
				if (tempInfos == null || tempInfos.size() == 0) {
					if (pullType == PULL_TYPE_REFRESH) {
						lv_all_comment_list.setEndText("一楼到手，天下我有！");
					} else {
						lv_all_comment_list.setEndText("已加载全部数据");
					}
				} else {
					myAdapter.addAll(tempInfos);
					// The cursor moves to the last comment now in the adapter.
					minId = myAdapter.getCommentsList().get(myAdapter.getCount() - 1).getId();
					lv_all_comment_list.setEndText("下拉加载更多");
				}
			} else {
				Toast.makeText(mActivity, "请求网络出错", Toast.LENGTH_LONG).show();
			}
		}
	}

	/*回帖功能实现*/
	public class DoWaywardCommentActionAsync extends BaseAsyncTask<Integer, Void, Entity> {
		public static final int ADD_ACTION = 1;
		public static final int DELETE_ACTION = 2;
		private int optType;

		public DoWaywardCommentActionAsync() {
			super();
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected Entity doInBackground(Integer... params) {
			// The type is recorded for onPostExecute; any value other than ADD_ACTION counts as a
			// delete there.
			optType = params[0] == ADD_ACTION ? ADD_ACTION : DELETE_ACTION;
			Entity entity = null;
			if (params[0] == ADD_ACTION) {
				entity = AppContext.getInstance().addComment(waywardCommentInfo);
			} else if (params[0] == DELETE_ACTION) {
				// The id chosen by the row's delete click is written into the shared draft, which
				// then goes to deleteComment.
				waywardCommentInfo.setId(currentDelCommentInfoId);
				entity = AppContext.getInstance().deleteComment(waywardCommentInfo);
			}

			return entity;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(mActivity);
			progressDialog.setMessage("正在提交数据，请稍后...");
			progressDialog.show();
		}

		protected void onPostExecute(Entity result) {
			super.onPostExecute(null);
			progressDialog.dismiss();
			String msg = null;
			// State 1 is success, state 2 shows the server's own message, and anything else,
			// including a null result, shows a generic failure.
			if ((result != null) && (result.getState() == 1)) {
				if (optType == ADD_ACTION) {
					lv_all_comment_list.setEndText("加载更多");
					msg = "评论或回复成功！";
					trend.setCommentCount(trend.getCommentCount() + 1);
					tv_comment_count.setText("已有" + trend.getCommentCount() + "条评论");
					String content = result.getData().toString();
					// After a successful add the server returns the full comment list, which
					// replaces the adapter's content instead of inserting one row.
					myAdapter.clear();
					myAdapter.addAll(JsonUtils.parseWayWardComments(content));
					// A reply ends with its send: the next comment goes to the trend's owner again.
					waywardCommentInfo.setLid(trend.getUserId() + "");
					waywardCommentInfo.setReplyUid(null);
					waywardCommentInfo.setReplyUname(null);
					waywardCommentInfo.setReplyUheader(null);
				} else {
					// The count is lowered only while it is above zero, so it never shows a
					// negative number.
					if (trend.getCommentCount() != 0) {
						trend.setCommentCount(trend.getCommentCount() - 1);
						tv_comment_count.setText("已有" + trend.getCommentCount() + "条评论");
					}
					msg = "删除评论成功！";
				}
			} else if ((result != null) && (result.getState() == 2)) {
				msg = result.getMessage();
			} else {
				msg = "数据提交失败，维护人员。";
			}
			Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking is started here and ended in onPause so each visit is counted as one
		// page view.
		MobclickAgent.onPageStart("任性详情"); //统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("任性详情");
		MobclickAgent.onPause(this);
	}
}
