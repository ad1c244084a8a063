/*
 * Shows a user's profile page, either the signed-in user's own or another user's. onCreate draws
 * Intent extras at once through showInfo, then HomeInfoAsy fetches the server profile, stores
 * attention, friend, charm value and the photo list, builds the photo pager and redraws through
 * dealData. Follow, remark, block and report actions run as async tasks that read and update the
 * shared fields attention, friend, remarkName and newUserName, and switch the bottom bar and
 * "more" button. On the own profile, picked and cropped images return through onActivityResult,
 * which uploads a new header or adds a photo to imglist and rebuilds the grid pages. A background
 * thread rotates the top image through imglist until onDestroy sets its stop flag.
 */
package com.dalvovel.chat.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.Constant;
import com.dalvovel.chat.R;
import com.dalvovel.chat.adapter.PagerPhotoAdapter;
import com.dalvovel.chat.bean.BlackInfo;
import com.dalvovel.chat.bean.Entity;
import com.dalvovel.chat.bean.HomeInfo;
import com.dalvovel.chat.bean.ImgItem;
import com.dalvovel.chat.bean.People;
import com.dalvovel.chat.db.BlackInfoDao;
import com.dalvovel.chat.db.MyInfoDao;
import com.dalvovel.chat.task.BaseAsyncTask;
import com.dalvovel.chat.task.ChatVoicePlayClickListener;
import com.dalvovel.chat.task.CommonCallBack;
import com.dalvovel.chat.utils.ConstellationUtils;
import com.dalvovel.chat.utils.DownloadImageUtils;
import com.dalvovel.chat.utils.ImageUtils;
import com.dalvovel.chat.utils.StringUtils;
import com.dalvovel.chat.utils.TypefaceUtils;
import com.dalvovel.chat.utils.UIHelper;
import com.dalvovel.chat.widget.OverScrollView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.httpclient.HttpException;

/**
 * Every tap is routed through the one onClick below, which tells views apart by comparing them
 * with the stored view fields, so popup views must be assigned to pop_atten, pop_remark and
 * pop_black before their clicks arrive.
 */
public class DetailInfoActicity extends BaseActivity implements View.OnClickListener {
	private final String LOG_TAG = DetailInfoActicity.class.getSimpleName();

	/**
	 * Built in onCreate before setContentView, and shared by showInfo, the grid adapters and
	 * imageChangeHandler for loading header and photo bitmaps.
	 */
	private DownloadImageUtils downloadImageUtils;

	private TextView tv_username,tv_charm_name, tv_age, tv_charm_info,tv_constellation,tv_distence_time,tv_charm,tv_touch_id;
	private OverScrollView mSv;
	private RelativeLayout rlyt_charm;
	private LinearLayout pop_atten,pop_remark,pop_black;
	private Button btn_atten, btn_chat, btn_black;
	private EditText etname;
	private LinearLayout llyt_info,llyt_charm,llyt_detial;
	private TextView tv_set;
	private LinearLayout llyt_intro,llyt_like,llyt_sex_like,llyt_work,llyt_home,llyt_place;
	private TextView tv_atten;
	private LinearLayout llyt_bottom_bar;
	private TextView tv_intro, tv_like, tv_sex_like, tv_work, tv_home,tv_place, tv_birthday;
	private ViewPager pager_photo;
	private LinearLayout llyt_pager_number;
	private PagerPhotoAdapter pagerPhotoAdapter;
	private ImageView back, more, face,ic_top_bg;
	private ImageView ic_sex,ic_charm,ic_i_trend,ic_u_trend;
	/**
	 * Last full header bitmap, from the download in showInfo or a successful header upload.
	 * openOrCloseCharm keeps it so it can switch between the sharp image and a blurred copy; it
	 * stays null until one of those succeeds.
	 */
	private Bitmap souBmp;
	
	/**
	 * Screen width in pixels, read in onCreate before initView, because initView's charm margin
	 * and every grid, pager and viewer size are derived from it.
	 */
	private int mScreenWidth;
	/**
	 * Spacing in pixels used for grid padding, gaps and the pager height. It is static, so a
	 * change affects every instance.
	 */
	public static int sp = 10;

	/**
	 * Rebuilt by initmPopupWindowView each time the menu opens, and set to null after the follow
	 * and remark items, so any code that dismisses it must run while it is still showing.
	 */
	private PopupWindow popupwindow;
	private View customView;

	private People people;
	private int userId;
	private int charmValue;
	/**
	 * Set by HomeInfoAsy from the server. It stays -1 until that reply arrives, and btn_atten ignores
	 * taps while it is -1. DoAttentionAsy flips 0 and 1. When it is 3, a success only dismisses
	 * the popup.
	 */
	private int attention = -1;//关注标识(0代表无关注，1代表已关注)
	/**
	 * -1 until the server reply arrives, and btn_chat will not open a chat while it is -1. dealAtten
	 * sets it to 1 on follow and 0 on unfollow.
	 */
	private int friend = -1;//好友标识(0代表不是好友，1代表好友)
	/**
	 * Filled from Intent extras in onCreate, then overwritten with server values in dealData,
	 * apart from the detail rows that dealData reads into locals.
	 */
	private String title, lastLoginDate, birthday, chatCode, distence, userName,emId, header, sex,interest,hometown,profession,place,sexual,voicePath;
	/**
	 * newUserName is the text sent by ModifyFriendRemarkName: the edited remark from the dialog,
	 * or "" after an unfollow is confirmed in doAttention.
	 */
	private String remarkName, newUserName;
	/**
	 * dialog is passed to HomeInfoAsy and dismissed by dealData 500 ms later; pd carries the
	 * remark and block task messages and is closed by handler.
	 */
	private ProgressDialog dialog;
	private ProgressDialog pd;
	/**
	 * One GridView per pager page. initGvs appends to this list, so a rebuild must first set it to
	 * null or the old pages stay in front of the new ones.
	 */
	private ArrayList<GridView> gvs;
	private ArrayList<ImgItem> imglist;
	
	private MyInfoDao myInfoDao;
	private BlackInfoDao blackInfoDao;
	/**
	 * isMe is set when the opened userId equals the signed-in user's id; isOpenCharm is true while
	 * the charm panel replaces the detail panel.
	 */
	private boolean isMe = false,isOpenCharm;
	/**
	 * Chooses between the header branch and the photo branch in onActivityResult; onClick sets it
	 * true for the header picker and addImage sets it false.
	 */
	private boolean isUpHeader;
	/**
	 * When true, the chat button only finishes this screen instead of opening a second chat
	 * screen.
	 */
	private boolean fromChat = false;
	/**
	 * The value taken from the Intent is copied here in onCreate, so the charm award in
	 * isShowPromptInfoIncompleteUI fires only when an edit result turns the flag from false to
	 * true.
	 */
	private boolean oldIsCurrentUserInfoComplete = true;
	private boolean isCurrentUserInfoComplete = false;
	private TextView propmt_user_fill_in_info;
	private ImageView voice;
	private AnimationDrawable charmAnimation;
	private AnimationDrawable charmAddAnimation;
	private View layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		myInfoDao=new MyInfoDao(this);
		blackInfoDao=new BlackInfoDao(this);
		super.onCreate(savedInstanceState);
		// Width is measured before initView, because initView sets the charm panel margin from
		// mScreenWidth.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;

		downloadImageUtils=new DownloadImageUtils(this, true);
		setContentView(R.layout.activity_detail_info);
		
		pd=new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		initView();
		Intent intent=getIntent();
		// If the extra is missing, userId is 0. btn_atten and the popup follow button refuse to act
		// when userId is 0.
		userId=intent.getIntExtra("userId", 0);
		userName=intent.getStringExtra("userName");
		remarkName=intent.getStringExtra("remarkName");
		
		// Own profile: guide 2, "我" as the name, info row hidden, "more" shows a close icon,
		// settings shown. voicePath is read here only in this branch, so other users get no voice
		// button from onCreate.
		if(userId == AppContext.getInstance().getUserId()){
			UIHelper.showGuide(this,2);
			isMe=true;
			tv_username.setText("我");
			tv_charm_name.setText("我");
			llyt_info.setVisibility(View.GONE);
			more.setImageResource(R.drawable.nav_close);
			tv_set.setVisibility(View.VISIBLE);
			SharedPreferences preferences=getSharedPreferences("user_preferences", MODE_PRIVATE);
			voicePath=preferences.getString("voicePath", null);
		}else{
			UIHelper.showGuide(this,3);
			// A remark name also replaces userName, so the chat intent and the remark dialog use
			// the remark.
			if(StringUtils.isNotNull(remarkName)){
				tv_username.setText(remarkName);
				tv_charm_name.setText(remarkName);
				userName = remarkName;
			}else{
				tv_username.setText(userName);
				tv_charm_name.setText(userName);
			}
			ic_u_trend.setVisibility(View.GONE);
		}
		
		title=intent.getStringExtra("title");
		lastLoginDate=intent.getStringExtra("lastLoginDate");
		birthday=intent.getStringExtra("birthday");
		chatCode=intent.getStringExtra("chatCode");
		emId=intent.getStringExtra("emId");
		header=intent.getStringExtra("header");
		sex=intent.getStringExtra("sex");
		distence=intent.getStringExtra("distence");
		sexual=intent.getStringExtra("sexual");
		interest=intent.getStringExtra("interest");
		profession=intent.getStringExtra("profession");
		hometown=intent.getStringExtra("hometown");
		place=intent.getStringExtra("place");
		// Copying the Intent flag into oldIsCurrentUserInfoComplete means arriving already
		// complete never triggers the award.
		isCurrentUserInfoComplete=intent.getBooleanExtra("isCurrentUserInfoComplete", false);
		oldIsCurrentUserInfoComplete=isCurrentUserInfoComplete;
		
		fromChat=intent.getBooleanExtra("fromChat", false);
		// Draws the Intent values at once so the page is filled while the server request runs.
		showInfo();
		if(title != null){
			tv_intro.setText(title);
		}
		dialog=new ProgressDialog(this);
		dialog.setMessage("正在获取详情数据");
		// The task's result handler calls dealData, which closes this dialog.
		new HomeInfoAsy(dialog).execute();
		// The local black list is read once here; the follow, chat and more handlers check this
		// flag before doing anything.
		isBlack=blackInfoDao.isExistUser(userId+"");
	}

	/**
	 * Must run after setContentView and after mScreenWidth is set; it finds all views, registers
	 * this activity as their click listener and prepares the charm panel.
	 */
	private void initView() {
		mSv = (OverScrollView) findViewById(R.id.sv);
		rlyt_charm=(RelativeLayout) findViewById(R.id.rlyt_charm);
		ic_top_bg = (ImageView) findViewById(R.id.ic_top_bg);
		back = (ImageView) findViewById(R.id.back);
		face = (ImageView) findViewById(R.id.face);
		voice = (ImageView) findViewById(R.id.voice);
		ic_sex = (ImageView) findViewById(R.id.ic_sex);
		ic_charm = (ImageView) findViewById(R.id.ic_charm);
		ic_i_trend = (ImageView) findViewById(R.id.ic_i_trend);
		ic_u_trend = (ImageView) findViewById(R.id.ic_u_trend);
		btn_atten = (Button) findViewById(R.id.btn0);
		btn_chat = (Button) findViewById(R.id.speakUser);
		btn_black = (Button) findViewById(R.id.btn2);
		more = (ImageView) findViewById(R.id.more);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_charm_name = (TextView) findViewById(R.id.tv_charm_name);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_charm_info = (TextView) findViewById(R.id.tv_charm_info);
		tv_constellation = (TextView) findViewById(R.id.tv_constellation);
		tv_distence_time = (TextView) findViewById(R.id.tv_distence_time);
		tv_charm = (TextView) findViewById(R.id.tv_charm);
		etname = (EditText) findViewById(R.id.etname);
		pager_photo=(ViewPager) findViewById(R.id.pager_photo);
		llyt_pager_number=(LinearLayout) findViewById(R.id.llyt_pager_number);
		llyt_info=(LinearLayout) findViewById(R.id.llyt_info);
		llyt_charm=(LinearLayout) findViewById(R.id.llyt_charm);
		llyt_detial=(LinearLayout) findViewById(R.id.llyt_detial);
		tv_set=(TextView) findViewById(R.id.tv_set);
		llyt_intro=(LinearLayout) findViewById(R.id.llyt_intro);
		llyt_like=(LinearLayout) findViewById(R.id.llyt_like);
		llyt_sex_like=(LinearLayout) findViewById(R.id.llyt_sex_like);
		llyt_work = (LinearLayout) findViewById(R.id.llyt_work);
		llyt_home = (LinearLayout) findViewById(R.id.llyt_home);
		llyt_place = (LinearLayout) findViewById(R.id.llyt_place);
		llyt_bottom_bar=(LinearLayout) findViewById(R.id.llyt_bottom_bar);
		propmt_user_fill_in_info=(TextView) findViewById(R.id.propmt_user_fill_in_info);
		tv_touch_id=(TextView) findViewById(R.id.tv_touch_id);
		tv_intro = (TextView) findViewById(R.id.tv_intro);
		tv_like = (TextView) findViewById(R.id.tv_like);
		tv_sex_like = (TextView) findViewById(R.id.tv_sex_like);
		tv_work = (TextView) findViewById(R.id.tv_work);
		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_place = (TextView) findViewById(R.id.tv_place);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		
		back.setOnClickListener(this);
		more.setOnClickListener(this);
		face.setOnClickListener(this);
		btn_atten.setOnClickListener(this);
		btn_chat.setOnClickListener(this);
		btn_black.setOnClickListener(this);
		tv_set.setOnClickListener(this);
		rlyt_charm.setOnClickListener(this);
		ic_i_trend.setOnClickListener(this);
		ic_u_trend.setOnClickListener(this);
		llyt_intro.setOnClickListener(this);
		tv_intro.setOnClickListener(this);
		ic_top_bg.setOnClickListener(this);
		
		mSv.setOnScrollListener(new OverScrollView.onScrollChangeListener() {
			@Override
			public void onScrollChange(OverScrollView v, int l, int t, int oldl, int oldt) {
			}
		});
		// The negative margin pulls the charm panel up by five ninths of the screen width, using
		// integer division first: for a width of 1080, 1080/9 = 120, times 5 gives -600.
		LinearLayout.LayoutParams params =(LinearLayout.LayoutParams)llyt_charm.getLayoutParams();
		params.topMargin = -(mScreenWidth/9)*5;
		// Creates charmAnimation, which later calls with isAdd=true depend on.
		showCharmAnimation(false);
		setTypeface();
	}
	/**
	 * Plays the looping charm animation when isAdd is false. When isAdd is true it plays the "add"
	 * animation, then returns to the loop after 3650 ms. isAdd=true needs charmAnimation to exist
	 * already. initView's call with false creates it.
	 */
	public void showCharmAnimation(boolean isAdd){
		if(isAdd){
			if(charmAddAnimation==null)
				charmAddAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_charm_add);
			charmAnimation.stop();
			ic_charm.setImageDrawable(charmAddAnimation);
			charmAddAnimation.start();
			// The Handler belongs to the calling thread's looper, so this method has to be called
			// on the main thread for the delayed switch back to the loop to run there.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					charmAddAnimation.stop();
					showCharmAnimation(false);
				}
			}, 3650);
		}else{
			if(charmAnimation==null)
				charmAnimation = (AnimationDrawable) getResources().getDrawable( R.drawable.anim_charm);
			ic_charm.setImageDrawable(charmAnimation);
			charmAnimation.start();
		}
	}
	/**
	 * Counts tv up from startNumber+1 to endNumber on a background thread, one step every 10 ms,
	 * and sets the text through the main-thread handler. For example, 0 to 120 takes about 1.2 s.
	 * If endNumber is not greater than startNumber, nothing is sent.
	 */
	public void addNumber(final int startNumber,final int endNumber,final TextView tv){
		
		// number is the count of steps: for 0 to 120 it is 120 messages, the last one carrying
		// endNumber.
		final int number=endNumber-startNumber;
		// Created on the calling thread, so msg.what values are set as text on that thread's
		// looper; the callers here all run on the main thread.
		final Handler handler=new Handler(){
			public void handleMessage(Message msg) {
				tv.setText(msg.what+"");
			};
		};
		new Thread(){
			public void run() {
				for(int i=1;i<=number;i++){
					try {
						sleep(10);
					} catch (InterruptedException e) {
						handler.sendEmptyMessage(startNumber+i);
					}
					handler.sendEmptyMessage(startNumber+i);
				}
			};
		}.start();
	}

	/**
	 * Sends a follow or unfollow request for the user shown. doAttention executes it with
	 * params[0] as the userId and params[1] as the action code, 1 when attention is 0 and 2
	 * otherwise.
	 */
	public class DoAttentionAsy extends BaseAsyncTask<Integer, Void, Entity> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Entity doInBackground(Integer... params) {
			try {
				// The action code goes before the user id here, and the current emId, userName,
				// header and friend values are sent along with it.
				return AppContext.getInstance().doAttention(DetailInfoActicity.this, params[1], params[0], null, emId, 0,userName,header,friend);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set here and cleared in onPostExecute whether or not the call succeeded, so
			// btn_atten shows a busy toast only while a request is running.
			isDoAtten=true;
		}

		@Override
		protected void onPostExecute(Entity result) {
			super.onPostExecute(result);
			isDoAtten=false;
			// A null result, from an exception or a failed call, leaves attention and the buttons
			// unchanged.
			if(result!=null){
				if(attention == 3){
					popupwindow.dismiss();
				}else{
					// Flips the state: from 0 it becomes 1, the labels show the unfollow text and
					// dealAtten(1) hides the follow and block buttons and slides in "more".
					attention = attention == 0 ? 1 : 0;
					btn_atten.setText(attention == 1 ? "取消关注" : "关注");
					// tv_atten exists only after the popup menu has been built at least once.
					if(tv_atten!=null)
						tv_atten.setText(attention == 1 ? "取消关注" : "关注");
					dealAtten(attention);
				}
			}
		}
	}

	private boolean isBlack,isDoAtten;
	/**
	 * Draws the current field values and is called twice: from onCreate with the Intent values and
	 * from dealData with the server values. Each call starts the header downloads again.
	 */
	private void showInfo(){
		ic_top_bg.invalidate();
		tv_username.setText(TextUtils.isEmpty(remarkName)?userName:remarkName);
		tv_charm_name.setText(TextUtils.isEmpty(remarkName) ? userName : remarkName );
		// Distance and last-login text are shown only when both are present; formatDouble scales
		// the distance by 1000 and the result is labelled km.
		if(distence!=null&&lastLoginDate!=null)
			tv_distence_time.setText(StringUtils.formatDouble(distence, 1000)+"km, " + StringUtils.friendly_time(lastLoginDate));
		// Needs at least ten characters; the first ten are shown as the birthday, with the age
		// computed from the full string.
		if(birthday!=null&&birthday.length()>9){
			tv_age.setText(StringUtils.getAgeFromBirthday(birthday)+"");
			tv_birthday.setText(birthday.substring(0, 10));
		}
		if(!TextUtils.isEmpty(chatCode)){
			tv_touch_id.setText(chatCode);
		}
		if(header!=null){
			downloadImageUtils.loadSmallImage(header, face);
			// On success the top image is resized to a square of screen width and the bitmap is
			// kept in souBmp; it is shown blurred with radius 2 if the charm panel is open at that
			// moment.
			downloadImageUtils.loadImage(header, true, null, new DownloadImageUtils.LoadImageUiCallback() {
				@SuppressLint("NewApi")
				@Override
				public void success(Bitmap bmp) {
					ViewGroup.LayoutParams params =  ic_top_bg.getLayoutParams();
					params.height = mScreenWidth;
					ic_top_bg.setLayoutParams(params);
					souBmp=bmp;
					if(!isOpenCharm)
						ic_top_bg.setImageBitmap(souBmp);
					else
						ic_top_bg.setImageBitmap(ImageUtils.doBlur(bmp, 2, false));
				}
				@Override
				public void error(String err) {
				}
				@Override
				public void progress(int cur, int total) {
				}
			}, 0, null);
		}
		// "1" selects the male icon; any other non-null value selects the female icon and shows
		// the charm row. A null sex leaves both at their layout defaults.
		if(sex!=null){
			
				ic_sex.setImageResource("1".equals(sex)?R.drawable.discover_icon_man:R.drawable.discover_icon_nv);
			if(!"1".equals(sex))
				rlyt_charm.setVisibility(View.VISIBLE);
		}
		tv_constellation.setText(ConstellationUtils.calculateConstellation(birthday));
		// Joins the sex label, the age and the constellation, the last two both derived from
		// birthday.
		tv_charm_info.setText(("1".equals(sex)?"男    ":"女    ")+StringUtils.getAgeFromBirthday(birthday)+"岁    "+ConstellationUtils.calculateConstellation(birthday));
		
		// Each detail row is shown only when its text is non-empty and hidden otherwise.
		if(!TextUtils.isEmpty(hometown)){
			tv_home.setText(hometown);
			llyt_home.setVisibility(View.VISIBLE);
		}else
			llyt_home.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(interest)){
			tv_like.setText(interest);
			llyt_like.setVisibility(View.VISIBLE);
		}else
			llyt_like.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(place)){
			tv_place.setText(place);
			llyt_place.setVisibility(View.VISIBLE);
		}else
			llyt_place.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(profession)){
			tv_work.setText(profession);
			llyt_work.setVisibility(View.VISIBLE);
		}else
			llyt_work.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(sexual)){
			tv_sex_like.setText(sexual);
			llyt_sex_like.setVisibility(View.VISIBLE);
		}else
			llyt_sex_like.setVisibility(View.GONE);
		// voicePath is only set for the own profile, so the voice button appears only there; the
		// listener plays that file on tap.
		if(!TextUtils.isEmpty(voicePath)){
			voice.setVisibility(View.VISIBLE);
			voice.setOnClickListener(new ChatVoicePlayClickListener(voice, this, voicePath));
		}
	}

	/**
	 * Applies the server profile over the Intent values and then redraws through showInfo. The
	 * detail rows are read into locals, so the fields showInfo uses for them keep their Intent
	 * values. That is why they are set again below.
	 */
	private void dealData() {
		// With no user in the reply, nothing is redrawn, but the delayed step below still closes
		// the dialog and starts the charm count.
		if(people!=null){
			String place = people.getPlace();
			String sexual = people.getSexual();
			String hometown = people.getHometown();
			String interest = people.getInterest();
			String profession = people.getProfession();

			sex = people.getSex();
			emId=people.getEmId();
			title=people.getTitle();
			
			header = people.getHeader();
			distence = people.getDistence();
			birthday=people.getBirthday();
			chatCode=people.getChatCode();
			lastLoginDate=people.getLastLoginDate();
			// A remark name, from the Intent or the server reply, takes priority over the server
			// nickname.
			userName=TextUtils.isEmpty(remarkName)?people.getNikename():remarkName;
			showInfo();
			
			
			
			if(title != null){
				// The signature is converted so its web links become clickable, and the movement
				// method is needed for those links to react to taps.
				tv_intro.setText(UIHelper.parseHttpFeedByText(this,title));
				tv_intro.setMovementMethod(LinkMovementMethod.getInstance());
			}
			if(!TextUtils.isEmpty(hometown)){
				tv_home.setText(hometown);
				llyt_home.setVisibility(View.VISIBLE);
			}else
				llyt_home.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(interest)){
				tv_like.setText(interest);
				llyt_like.setVisibility(View.VISIBLE);
			}else
				llyt_like.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(place)){
				tv_place.setText(place);
				llyt_place.setVisibility(View.VISIBLE);
			}else
				llyt_place.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(profession)){
				tv_work.setText(profession);
				llyt_work.setVisibility(View.VISIBLE);
			}else
				llyt_work.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(sexual)){
				tv_sex_like.setText(sexual);
				llyt_sex_like.setVisibility(View.VISIBLE);
			}else
				llyt_sex_like.setVisibility(View.GONE);
			// Only for other users: following or being friends hides the follow and block buttons
			// and shows the "more" menu; otherwise the reverse.
			if(!isMe){
				llyt_bottom_bar.setVisibility(View.VISIBLE);
				if (attention == 1 || friend == 1) {
					btn_atten.setVisibility(View.GONE);
					btn_black.setVisibility(View.GONE);
					more.setVisibility(View.VISIBLE);
				}else{
					btn_atten.setVisibility(View.VISIBLE);
					btn_black.setVisibility(View.VISIBLE);
					more.setVisibility(View.GONE);
				}
			}	
		}
		// After 500 ms the loading dialog closes and the charm number counts up from 0 to
		// charmValue.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				dialog.dismiss();
				addNumber(0, charmValue,tv_charm);
			}
		}, 500);
	}

	/**
	 * Loads the full profile for userId and hands it to dealData; a null result, including a
	 * caught exception, changes nothing on screen.
	 */
	public class HomeInfoAsy extends BaseAsyncTask<Integer, Void, HomeInfo> {

		public HomeInfoAsy(ProgressDialog pd) {
			super(null, true,pd);
		}

		@Override
		protected HomeInfo doInBackground(Integer... params) {
			try {
				return AppContext.getInstance().homeInfo(DetailInfoActicity.this, userId);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(HomeInfo result) {
			if (result != null) {
				// 20 is added to the server charm value: a server value of 30 is shown as 50.
				charmValue=result.getCharmvalue()+20;
				people = result.getUser();
				remarkName = result.getRemarkName();
				attention = result.getAttention();
				friend = result.getFriend();
				imglist = result.getImglist();
				// The pager is built before dealData redraws. The rotation thread is started only
				// once, while its state is still NEW, and only when there are photos.
				initPhotoPager();
				if (imglist != null && !imglist.isEmpty() && imageChangeThread.getState() == Thread.State.NEW)
					imageChangeThread.start();
				dealData();
				EMMessage cacheMessage = null;
				// The conversation lookup can throw IllegalStateException, which is swallowed; if
				// a last message exists it is tagged with the current friend value.
				try {
					cacheMessage = EMChatManager.getInstance().getConversation(emId).getLastMessage();
				} catch (IllegalStateException e) {
				}
				if (cacheMessage != null) {
					cacheMessage.setAttribute("friend", friend);
				}
			}
		}
	}
	
	
	/**
	 * pauseImageChange is set while the charm panel is open; stopImageChange ends the rotation
	 * loop and is set only in onDestroy.
	 */
	private boolean pauseImageChange = false;
	private boolean stopImageChange = false;
	private int mImageIndex = 0;
	/**
	 * Rotates the top background through imglist every 2 s while not paused. It stops once
	 * onDestroy sets stopImageChange. mImageIndex only grows, and imageChangeHandler takes it
	 * modulo the list size.
	 */
	public Thread imageChangeThread = new Thread(){
		public void run() {
			while (!stopImageChange) {
				try {
					// An interrupt is ignored; the finally block still sends the next index unless
					// rotation is paused.
					sleep(2000);
				} catch (InterruptedException e) {
				}finally{
					if(!pauseImageChange){
						imageChangeHandler.sendEmptyMessage(mImageIndex++);
					}
				}
			}
		}
	};
	/**
	 * Created during field initialisation, so it runs on the activity's main looper and may touch
	 * ic_top_bg.
	 */
	private Handler imageChangeHandler=new Handler(){
		public void handleMessage(Message msg) {
			// A deletion can empty imglist; nothing is shown then.
			int size=imglist.size();
			if(size==0)
				return;
			// The index wraps around the list: with mImageIndex at 7 and 3 photos, photo 7 % 3 = 1
			// is loaded.
			downloadImageUtils.loadBigImage(imglist.get(msg.what%size).getImgUrl(), ic_top_bg,null);
		};
	};
	/**
	 * Builds the photo pager pages from imglist. On the own profile one extra slot is counted for
	 * the add cell. Fewer than five items give one single-row page of four with height width/4 +
	 * sp; otherwise pages of eight in two rows with height width/2 + sp. For example, 10 photos on
	 * the own profile give size 11, so 11/8 + 1 = 2 pages.
	 */
	public void initPhotoPager() {
		// Gives the own profile an empty list when the server sent none, so the add cell can still
		// be shown.
		if(imglist==null&&isMe)
			imglist=new ArrayList<ImgItem>();
		int size=imglist.size();
		int page_number;
		int gvitem_number;
		int gv_width;
		if(isMe)
			size+=1;
		// Another user with no photos gets no pager. On the own profile size is at least 1, so
		// pages are always created.
		if(size==0&&!isMe)
			pager_photo.setVisibility(View.GONE);
		else{
			if(size<5){
				page_number=1;
				gvitem_number=4;
				gv_width=mScreenWidth/4+sp;
				ViewGroup.LayoutParams params  = pager_photo.getLayoutParams();
				params.height = gv_width;
				pager_photo.setLayoutParams(params);
			}else{
				if(size%8==0){
					page_number=size/8;
				}else{
					page_number=size/8+1;
				}
				gvitem_number=8;
				gv_width=mScreenWidth/2+sp;
				ViewGroup.LayoutParams params  = pager_photo.getLayoutParams();
				params.height = gv_width;
				pager_photo.setLayoutParams(params);
			}
			if(size>0){
				initGvs(page_number, gvitem_number);
				setCurPage(0);
			}
			pagerPhotoAdapter=new PagerPhotoAdapter(gvs);
			pager_photo.setAdapter(pagerPhotoAdapter);
			pager_photo.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					setCurPage(position);
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
		}
	}

	/**
	 * Appends page_number grid pages to gvs, creating the list if needed.
	 */
	public void initGvs(int page_number,int gvitem_number) {
		if (gvs == null) {
			gvs = new ArrayList<GridView>();
		}
		for(int i = 0; i < page_number; i++) {
			addGv(i,gvitem_number);
		}
	}
	/**
	 * Every page's adapter holds the same imglist reference as the activity, so changing that list
	 * in place and calling notifyDataSetChanged updates all pages.
	 */
	public void addGv(int i,int gvitem_number){
		GridView gv = new GridView(this);
		gv.setNumColumns(4);
		gv.setVerticalSpacing(sp);
		gv.setHorizontalSpacing(sp);
		gv.setPadding(sp, sp, sp, sp);
		gv.setAdapter(new GvAdapter(this,imglist,i,gvitem_number,mScreenWidth,isMe));
		gvs.add(gv);
	}

	private View.OnClickListener pageDotClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dot view ids are set to page indexes in setCurPage, so the id is the page to show.
			int position = v.getId();
			setCurPage(position);
			pager_photo.setCurrentItem(position);
		}
	};

	/**
	 * Redraws the page dots. The dot ids are page indexes, so pageDotClickListener can move the
	 * pager to the tapped dot. A single page shows no dots.
	 */
	private void setCurPage(int position) {
		llyt_pager_number.removeAllViews();
		if (gvs.size() >= 2) {
			for (int i = 0; i < gvs.size(); i++) {
				ImageView imgCur = new ImageView(getApplicationContext());
				imgCur.setPadding(6, 3, 6, 3);
				imgCur.setId(i);
				if (imgCur.getId() == position) {
					imgCur.setImageResource(R.drawable.photo_dot1);
				} else {
					imgCur.setImageResource(R.drawable.photo_dot2);
				}
				imgCur.setOnClickListener(pageDotClickListener);
				llyt_pager_number.addView(imgCur);
			}
		}
	}
	
	/**
	 * Adapter for one grid page. When canAdd is true (own profile), position 0 on page 0 is the
	 * add cell, and every photo index is shifted back by one.
	 */
	public class GvAdapter extends BaseAdapter {
		private Context context;
		private int page,count,width;
		private ArrayList<ImgItem> imglist;
		private boolean canAdd;
		
		public GvAdapter(Context context,ArrayList<ImgItem> imglist,int page,int gvitem_number,int width,boolean isMe) {
			this.context=context;
			this.page=page;
			this.count=gvitem_number;
			this.width=width;
			this.imglist=imglist;
			this.canAdd=isMe;
		}

		@Override
		public int getCount() {
			// Pages before the last are full at 8 once there are more than 8 items; the last page
			// gets size % 8, or count when that is 0. Own profile with 10 photos: size 11, page 0
			// shows 8 and page 1 shows 3.
			int size = canAdd?(imglist.size()+1):imglist.size();
			if(page < gvs.size()-1 && size > 8){
				return 8;
			}else{
				int remainder=size%8;
				return remainder==0?count:remainder;
			}
		}

		@Override
		public Object getItem(int position) {
			// Maps a cell to its imglist index: page 1, position 2, count 8, with the add cell
			// gives 8 + 2 - 1 = 9. Page 0 holds the add cell plus 7 photos, so page 1, position 0
			// maps to index 7.
			return imglist.get(page*count+position-(canAdd?1:0));
		}

		@Override
		public long getItemId(int position) {
			return page*count+position-(canAdd?1:0);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_small_photo, parent,false);
				// Four columns, with padding on both sides and three gaps, use five spacings: for
				// a width of 1080 and sp 10, (1080 - 50) / 4 = 257 pixels per cell.
				int w = (width - sp * 5) / 4;
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, w);
				convertView.setLayoutParams(params);
			}
			final ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
			final ProgressBar pbar = (ProgressBar) convertView.findViewById(R.id.pbar);
			pbar.setVisibility(View.GONE);
			// The add cell shows the upload icon and opens the picker through addImage.
			if(canAdd&&page==0 && position==0){
				photo.setImageResource(R.drawable.list_upphoto);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					addImage();
					}
				});
			}else{
				
				final ImgItem item = (ImgItem) getItem(position);
				String imgUrl = item.getImgUrl();
				// Network URLs are loaded with rounded corners and a progress bar; anything else
				// is read as a local file path.
				if (StringUtils.isNetImage(imgUrl)) {
					pbar.setVisibility(View.VISIBLE);
					// Writes a shared static size before the load, so the small-image size follows
					// this screen's width.
					Constant.SMALL_IMAGE_SIZE = mScreenWidth / 4;
					downloadImageUtils.loadSmallImage(imgUrl, photo, 8, pbar);
				} else{
					photo.setImageBitmap(ImageUtils.getRoundedCornerBitmap(
							ImageUtils.getBitmapByFile(new File(imgUrl),
									mScreenWidth / 4,
									mScreenWidth / 2), 8));
					// Id -1 marks a photo just added by upPhotoViewByPath. Setting the id to 0
					// before uploading keeps a rebound view from starting the upload again; on
					// success the item takes the server URL and id.
					if(item.getId()==-1){
						pbar.setVisibility(View.VISIBLE);
						item.setId(0);
						String fileName=StringUtils.makeImageName(userId);
						AppContext.getInstance().upLoadImage(DetailInfoActicity.this,imgUrl,pbar,fileName,new DownloadImageUtils.LoadFileListener() {
							@Override
							public void progress(int cur, int total) {
							}
							@Override
							public void success(byte[] result,String imgUrl,int detailId) {
								item.setImgUrl(imgUrl);
								item.setId(detailId);
							}
							@Override
							public void error(String err) {
								
							}
						}, 0);
					}
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int w = (width - sp * 5) / 4;
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						// getItemId is the imglist index, which becomes the viewer's starting
						// item.
						showBigImage(location[0], location[1],w,(int) getItemId(position));
					}
				});
			}
			return convertView;
		}
		
		
	}

	/**
	 * Destination path for the compressed copy of the next picked photo; addImage sets it before
	 * the picker opens.
	 */
	private String curPath;

	/**
	 * Opens the picker for a gallery photo, not the header: isUpHeader=false sends the crop result
	 * through request code 2001 to upPhotoViewByPath.
	 */
	public void addImage() {
		String fileName = StringUtils.timeName()+ ".jpg";
		curPath = (new File(Environment.getExternalStorageDirectory(),
				Constant.CLIENT_IMG_PATH + "/" + fileName)).getAbsolutePath();
		isUpHeader = false;
		UIHelper.selectPic(this, "选择图片", null, null);
	}

	@Override
	public void onClick(final View v) {
		if (v == back) {
			// Result code 100 is returned to the caller before this screen closes.
			setResult(100);
			finish();
		}else if(v==ic_i_trend){
			Intent intent = new Intent(this, TrendListActivity.class);
			if(isMe){
				intent.putExtra("showChat", false);
				intent.putExtra("title", "i 任性");
			}else{
				intent.putExtra("showChat", true);
				intent.putExtra("title", "Ta的任性");
				intent.putExtra("uid", userId);
			}
			startActivity(intent);
		}else if(v==ic_u_trend){
			Intent intent = new Intent(this, TrendListActivity.class);
			intent.putExtra("showChat", true);
			intent.putExtra("title", "参与任性");
			startActivity(intent);
		}else if (v == face||v==ic_top_bg) {
			if(isMe){
				if(!isOpenCharm){
					isUpHeader = true;
					UIHelper.selectPic(this, "更新头像", null, null, new CommonCallBack() {
						@Override
						public void onCallBack2(int actionCode) {}
						@Override
						public void onCallBack1(int actionCode) {
							if(actionCode==1){
								showBigImageByView(v, -1);
							}
						}
						@Override
						public void onCallBack0(int actionCode) {}
					});
					
				}
				
			}else{
				showBigImageByView(v, -1);
			}
			
		}else if(isMe&&(v==llyt_intro||v==tv_intro)){
			Intent intent=new Intent(this,EditTextActivity.class);
			intent.putExtra("content", title);
			intent.putExtra("title", "个性签名");
			startActivityForResult(intent, EditTextActivity.REQUEST_CODE);
		} else if (v == btn_atten) {
			// Checks run in order: blocked user, unknown follow state (-1, ignored silently),
			// request already running, then a loaded profile and a non-zero userId before the
			// request is made.
			if(isBlack){
				UIHelper.Toast(this, "该用户已被拉黑");
			}else if (attention != -1) {
				if(isDoAtten){
					UIHelper.Toast(this, "正在处理...");
				}else if(people!=null&&userId!=0){
					doAttention();
					
				}
			}
		} else if(v == btn_chat){
			if(isBlack){
				UIHelper.Toast(this, "该用户已被拉黑");
				return;
			}
			if(fromChat){
				finish();
				return;
			}
			// A chat opens only once the friend state is known and there is a chat id; otherwise
			// the tap does nothing.
			if(friend!=-1&&!TextUtils.isEmpty(emId)){
				Intent intent =new Intent(this,ChatActivity.class);
				intent.putExtra("userId", emId);
				intent.putExtra("chatUserId", userId);
				intent.putExtra("chatHeader", header);
				intent.putExtra("chatNikeName", userName);
				intent.putExtra("friend", friend);
				intent.putExtra("bottle", 0);
				startActivity(intent);
			}
		}else if(v==btn_black||v==pop_black){
			if(v==pop_black){
				popupwindow.dismiss();
			}
			UIHelper.popDialog(this, "拉黑举报", null, null, 1, new CommonCallBack() {
				@Override
				public void onCallBack0(int actionCode) {
					if(actionCode==0){
						if(isBlack)
							UIHelper.Toast(DetailInfoActicity.this, "该用户已被拉黑");
						else
							UIHelper.showDialog(DetailInfoActicity.this, "拉入黑名单", "拉黑后将不会收到对方发来的消息可在设置>黑名单中解除，是否确认？", new CommonCallBack() {
								@Override
								public void onCallBack2(int actionCode) {}
								@Override
								public void onCallBack1(int actionCode) {}
								@Override
								public void onCallBack0(int actionCode) {
									if(actionCode==1){
										new DoBlackAsy(DetailInfoActicity.this, true).execute(1,-1);
									}
								}
							});
					}else if(actionCode==1){
						UIHelper.popDialog(DetailInfoActicity.this, "举报该用户", null, null, 2, new CommonCallBack() {
							@Override
							public void onCallBack2(int actionCode) {}
							@Override
							public void onCallBack1(int actionCode) {}
							@Override
							public void onCallBack0(int actionCode) {
								if(actionCode!=3)
									new DoBlackAsy(DetailInfoActicity.this, true).execute(2,actionCode);
							}
						});
					}	
				}
				@Override
				public void onCallBack2(int actionCode) {
				}
				@Override
				public void onCallBack1(int actionCode) {
				}
			});
		} else if (v == more) {
			// While the charm panel is open "more" acts as its close button; otherwise it opens or
			// closes the popup menu.
			if(isOpenCharm){
				openOrCloseCharm();
			}else
			if(isBlack){
				UIHelper.Toast(this, "该用户已被拉黑");
			}else{
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					return;
				} else {
					initmPopupWindowView();
					popupwindow.showAsDropDown(v, 0, 5);
				}
			}
		}else if (v == pop_atten) {
			// The popup is closed and dropped before the request, so the next tap on "more" builds
			// a fresh menu.
			if (people!=null&&userId!=0) {
				popupwindow.dismiss();
				popupwindow=null;
				doAttention();
			}
		}else if (v == pop_remark) {
			// Opens a remark dialog prefilled with the current remark or name. Each edit updates
			// newUserName, and clearing the field restores userName. Confirming requires a
			// non-empty name, then updates the labels, the local record and the server.
			popupwindow.dismiss();
			popupwindow=null;	
			LayoutInflater inflater = getLayoutInflater();
	        layout = inflater.inflate(R.layout.dialog,(ViewGroup) findViewById(R.id.dialog));
	        etname = (EditText) layout.findViewById(R.id.etname);
			//自定义标题
			TextView title=new TextView(this);
			title.setText("修改备注");
			title.setTextSize(21);
			title.setGravity(Gravity.CENTER);
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setCustomTitle(title).setView(layout);
			String name;
			if(StringUtils.isNull(remarkName))
				name=userName;
			else
				name=remarkName;
			etname.setText(name);
			etname.setSelection(name.length());
			etname.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					newUserName = etname.getText().toString().trim();
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					if("".equals(s.toString())){
						etname.setText(userName);
						etname.setSelection(userName.length());
					}
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(TextUtils.isEmpty(newUserName))
						UIHelper.Toast(DetailInfoActicity.this, "备注不能空");
					else{
						tv_username.setText(newUserName);
						tv_charm_name.setText(newUserName);
						myInfoDao.updateRemarkNameByUserId(userId+"", newUserName);
						new ModifyFriendRemarkName().execute();
					}
				}
			});
			builder.setNegativeButton("取消", null).show();
		}else if(v==tv_set){
			// Passes the values now on screen to the edit screen; its result comes back with
			// DetailInfoEditActicity.RESULT_CODE.
			Intent intent=new Intent(this, DetailInfoEditActicity.class);
			intent.putExtra("userid", userId);
			intent.putExtra("nickname", tv_username.getText().toString());
			intent.putExtra("title", tv_intro.getText().toString());
			intent.putExtra("sexual", sexual);
			intent.putExtra("birthday", tv_birthday.getText().toString());
			intent.putExtra("interest", tv_like.getText().toString());
			intent.putExtra("profession",tv_work.getText().toString());
			intent.putExtra("hometown", tv_home.getText().toString());
			intent.putExtra("place", tv_place.getText().toString());
			startActivityForResult(intent, MODIFY_USER_INFO_REQUEST_CODE);
		}else if(v==rlyt_charm&&isMe){
			// The charm panel opens only on the own profile.
			if(!isOpenCharm){
				openOrCloseCharm();
			}
			
		}
	}

	/**
	 * Following (1) requires confirmation; confirming sends action 2, then clears the remark both
	 * locally and on the server. Any other state sends 1 when attention is 0 and 2 otherwise.
	 */
	public void doAttention() {
		if(attention == 1){
			UIHelper.showDialog(this, null, "确认取消关注该用户吗？",new CommonCallBack() {
				@Override
				public void onCallBack2(int actionCode) {}
				@Override
				public void onCallBack1(int actionCode) {}
				@Override
				public void onCallBack0(int actionCode) {
					if(actionCode==1){
						new DoAttentionAsy().execute(userId, (attention == 0 ? 1 : 2));
						DetailInfoActicity.this.newUserName = "";
						myInfoDao.updateRemarkNameByUserId(userId+"", newUserName);
						new ModifyFriendRemarkName().execute();
					}
				}
			});
		}else{
			new DoAttentionAsy().execute(userId, (attention == 0 ? 1 : 2));
		}
	}

	/**
	 * Builds the menu each time it opens, so its follow label reflects the current attention
	 * value.
	 */
	public void initmPopupWindowView() {
		customView = getLayoutInflater().inflate(R.layout.chat_popmenu, null,false);
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		popupwindow.update();
		customView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null || popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		tv_atten = (TextView) customView.findViewById(R.id.tv_atten);
		pop_atten = (LinearLayout) customView.findViewById(R.id.button2);
		pop_remark = (LinearLayout) customView.findViewById(R.id.button3);
		pop_black = (LinearLayout) customView.findViewById(R.id.button4);
		pop_atten.setOnClickListener(this);
		pop_remark.setOnClickListener(this);
		pop_black.setOnClickListener(this);
		tv_atten.setText(attention == 1 ? "取消关注" : "关注");
	}

	private static final int MODIFY_USER_INFO_REQUEST_CODE=1002;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK results: a signature edit, a return from the image viewer (1001), or picker
		// and crop steps.
		if (resultCode == RESULT_OK) {
			if (requestCode == EditTextActivity.REQUEST_CODE) {
				title = data.getStringExtra("content");
				tv_intro.setText(title);
				SharedPreferences preferences=getSharedPreferences("day_preferences", MODE_PRIVATE);
				String date = preferences.getString("date", null);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String str_date = formatter.format(new Date());
				// day_preferences is cleared completely when the stored day differs from today,
				// which resets every daily counter kept in it, including those used by
				// upPhotoViewByPath and onResume.
				if(!str_date.equals(date)){
					preferences.edit().clear().putString("date", str_date).commit();
				}
				int num = preferences.getInt("intro_numbers", 0);
				// Up to three awards a day: stored counts 0, 1 and 2 pass and become 1, 2 and 3; a
				// count of 3 stops. Each award adds 2 charm and counts up on screen.
				if (num > 2) {
					return;
				} else {
					preferences.edit().putInt("intro_numbers", ++num).commit();
					charmValue+=2;
					showCharmAnimation(true);
					addNumber(charmValue-2, charmValue, tv_charm);
					AppContext.getInstance().addCharmAsy(4);
				}
			} else if (requestCode == 1001) {//图片浏览后返回
				if (data != null) {
					@SuppressWarnings("unchecked")
					ArrayList<ImgItem> list = (ArrayList<ImgItem>)data.getSerializableExtra("imglist");
					// A single item with id -1 is the header-only list from showBigImage, so the
					// photo list is left untouched.
					if (list.size() == 1 && list.get(0).getId() == -1) {
					} else {
						// The list is replaced in place, keeping the reference the adapters share;
						// the pages are rebuilt only if the number of photos changed.
						int old = imglist.size();
						imglist.clear();
						imglist.addAll(list);
						int now = imglist.size();
						if (old!=now) {
							gvs = null;
							initPhotoPager();
							for (GridView gv : gvs) {
								((GvAdapter) gv.getAdapter()).notifyDataSetChanged();
							}
						}
					}
				}
			}else {
				// Picker step: request 1 crops with no source Uri and request 0 crops the returned
				// Uri. The header is cropped with code 2 and size 300, a photo with code 2001 and
				// 0.
				if (isUpHeader) {
					if (requestCode == 1) {
						UIHelper.cropPic(null, this, 2);
					} else if (requestCode == 0) {
						Uri selectedImage = data.getData();
						UIHelper.cropPic(null, selectedImage, this, 2, 300);
					}
					isUpHeader = false;
				}else{
					if (requestCode == 1) {
						UIHelper.cropPic(null,this,2001);
					} else if (requestCode == 0) {
						Uri selectedImage = data.getData();
						UIHelper.cropPic(null, selectedImage, this,2001,0);
					}
				}
				if (requestCode == 2||requestCode==2001) {
					// The cropped image is read from a fixed file under external storage. Code 2
					// uploads it as the header, 2001 adds it as a photo.
					String path = (new File(Environment.getExternalStorageDirectory(), "dalvovel/t.jpg")).getAbsolutePath();
					if(requestCode==2){
						final String icPath = path;
						// Header and background taps are disabled until the upload reports success
						// or error, so a second upload cannot start meanwhile.
						face.setClickable(false);
						ic_top_bg.setClickable(false);
						AppContext.getInstance().upLoadUserHeader(DetailInfoActicity.this,path, null, new DownloadImageUtils.LoadFileListener() {
							@Override
							public void progress(int cur, int total) {
							}
							@Override
							public void success(byte[] result,String path,int detailId) {
								souBmp=BitmapFactory.decodeFile(icPath);
								face.setImageBitmap(ImageUtils.getRoundedCornerBitmap(souBmp, 200));
								face.setClickable(true);
								ic_top_bg.setImageBitmap(souBmp);
								ic_top_bg.setClickable(true);
								header=path;
								AppContext.getInstance().setHeader(header);
							}
							@Override
							public void error(String err) {
								face.setClickable(true);
								ic_top_bg.setClickable(true);
							}
						});
					}else{
						upPhotoViewByPath(path);
					}
				}
			}
		}
		// Checked separately from RESULT_OK, since the edit screen returns its own result code. It
		// applies the edited rows, reloads voicePath, and takes the new completeness flag, which
		// onResume checks next.
		if (resultCode == DetailInfoEditActicity.RESULT_CODE) {
			title = data.getStringExtra("title");
			if(!TextUtils.isEmpty(title)){
				tv_intro.setText(title);
				llyt_intro.setVisibility(View.VISIBLE);
			}else
				llyt_intro.setVisibility(View.GONE);
			String hometown= data.getStringExtra("hometown");
			if(!TextUtils.isEmpty(hometown)){
				tv_home.setText(hometown);
				llyt_home.setVisibility(View.VISIBLE);
			}else
				llyt_home.setVisibility(View.GONE);
			String nickname=data.getStringExtra("nickname");
			tv_username.setText(nickname);
			tv_charm_name.setText(nickname);
			String birthday=data.getStringExtra("birthday");
			if(birthday!=null)
				tv_birthday.setText(birthday);
			String interest=data.getStringExtra("interest");
			if(!TextUtils.isEmpty(interest)){
				 tv_like.setText(interest);
				llyt_like.setVisibility(View.VISIBLE);
			}else
				llyt_like.setVisibility(View.GONE);
			String place=data.getStringExtra("place");
			if(!TextUtils.isEmpty(place)){
				 tv_place.setText(place);
				llyt_place.setVisibility(View.VISIBLE);
			}else
				llyt_place.setVisibility(View.GONE);
			String profession=data.getStringExtra("profession");
			if(!TextUtils.isEmpty(profession)){
				tv_work.setText(profession);
				llyt_work.setVisibility(View.VISIBLE);
			}else
				llyt_work.setVisibility(View.GONE);
			String sexual=data.getStringExtra("sexual");
			if(!TextUtils.isEmpty(sexual)){
				tv_sex_like.setText(sexual);
				llyt_sex_like.setVisibility(View.VISIBLE);
			}else
				llyt_sex_like.setVisibility(View.GONE);
			SharedPreferences preferences=getSharedPreferences("user_preferences", MODE_PRIVATE);
			voicePath=preferences.getString("voicePath", null);
			if(!TextUtils.isEmpty(voicePath)){
				voice.setVisibility(View.VISIBLE);
				voice.setOnClickListener(new ChatVoicePlayClickListener(voice, this, voicePath));
			}
			isCurrentUserInfoComplete=data.getBooleanExtra("isCurrentUserInfoComplete", false);
		}
	}

	/**
	 * Compresses the cropped file to curPath with a 1024*1024 limit and inserts it first in
	 * imglist with id -1, which makes its grid cell upload it.
	 */
	private void upPhotoViewByPath(String filePath) {
		
		String imgUrl = ImageUtils.compressImage(filePath, curPath, 1024*1024);
		if (imgUrl != null) {
			ImgItem img = new ImgItem(-1, imgUrl);
			imglist.add(0, img);
			int now = imglist.size();
			// The add cell counts too. A total of 5 means the single four-cell page no longer
			// fits, so all pages are rebuilt in the eight-cell layout.
			now=isMe?now+1:now;
			if (now == 5) {//如果满五张就创建新的Gv重新定位ViewPager
				gvs=null;
				initPhotoPager();
			}else if (now%8 == 1) {//超过八张增加新的Gv
				addGv(gvs.size(), 8);
				setCurPage(0);
				pagerPhotoAdapter.notifyDataSetChanged();
			}
			for (GridView gv : gvs) {//添加照片刷新数据
				((GvAdapter) gv.getAdapter()).notifyDataSetChanged();
			}
			SharedPreferences preferences=getSharedPreferences("day_preferences", MODE_PRIVATE);
			String date = preferences.getString("date", null);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String str_date = formatter.format(new Date());
			if(!str_date.equals(date)){
				preferences.edit().clear().putString("date", str_date).commit();
			}
			int num = preferences.getInt("puoto_numbers", 0);
			// Up to ten photo awards a day: counts 0 to 9 pass, and each adds 2 charm with a
			// count-up.
			if (num > 9) {
				return;
			} else {
				preferences.edit().putInt("puoto_numbers", ++num).commit();
				charmValue+=2;
				showCharmAnimation(true);
				addNumber(charmValue-2, charmValue, tv_charm);
				AppContext.getInstance().addCharmAsy(5);
			}
		}
	}
	
	public void showBigImageByView(View view,int curItem){
		// Uses the grid cell width so the viewer opens from a rectangle the size of one grid cell
		// at the tapped view's screen position.
		int w = (mScreenWidth - sp * 5) / 4;
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		showBigImage(location[0], location[1],w,curItem);
	}
	/**
	 * Opens the image viewer from screen position x, y with width w. curItem -1 sends a one-item
	 * list holding the header with id -1; otherwise the full imglist. Its result comes back as
	 * request 1001.
	 */
	public void showBigImage(int x, int y,int w,int curItem) {
		Intent intent = new Intent(this, ImageShowActivity.class);
		intent.putExtra("userid", userId);
		intent.putExtra("cur", curItem);
		intent.putExtra("x", x);
		intent.putExtra("y", y);
		intent.putExtra("w", w);
		if(curItem==-1){
			ArrayList<ImgItem> headerOnly=new ArrayList<ImgItem>();
			headerOnly.add(new ImgItem(-1, header));
			intent.putExtra("imglist", headerOnly);
		}else
			intent.putExtra("imglist", imglist);
		intent.putExtra("isMe", isMe);
		startActivityForResult(intent, 1001);
	}

	/**
	 * Following slides "more" in from the right with an overshoot, hides the follow and block
	 * buttons and sets friend to 1; unfollowing reverses this and sets friend to 0. The
	 * conversation's last message is then tagged with the new value.
	 */
	public void dealAtten(int attention) {
		if (attention == 1) {
			btn_atten.setVisibility(View.GONE);
			btn_black.setVisibility(View.GONE);
			Animation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(300);
			animation.setInterpolator(new OvershootInterpolator());
			more.startAnimation(animation);
			more.setVisibility(View.VISIBLE);
			friend = 1;
		} else {
			btn_atten.setVisibility(View.VISIBLE);
			btn_black.setVisibility(View.VISIBLE);
			Animation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(300);
			animation.setInterpolator(new AnticipateInterpolator());
			more.startAnimation(animation);
			more.setVisibility(View.GONE);
			friend = 0;
		}
		EMMessage cacheMessage = EMChatManager.getInstance()
				.getConversation(emId).getLastMessage();
		if (cacheMessage != null) {
			cacheMessage.setAttribute("friend", friend);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("用户详情");
		MobclickAgent.onResume(this);
		isShowPromptInfoIncompleteUI();
		// The daily reset clears every key in day_preferences, including the award counters.
		SharedPreferences preferences=getSharedPreferences("day_preferences", MODE_PRIVATE);
		String date = preferences.getString("date", null);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String str_date = formatter.format(new Date());
		if(!str_date.equals(date))
			preferences.edit().clear().putString("date",str_date).commit();
		// info_ids is a comma-ended list of viewer_viewed pairs. Viewer 5 opening user 9 checks
		// ",5_9," against the list with a comma prefixed; if it is absent, "5_9," is appended and
		// the event logged once for that day. The leading comma keeps "15_9," from matching.
		String info_ids = preferences.getString("info_ids","");
		String info_id=AppContext.getInstance().getUserId()+"_"+userId;
		if(!("," + info_ids).contains("," + info_id + ",")){
			info_ids += info_id+",";
			preferences.edit().putString("info_ids", info_ids).commit();
			MobclickAgent.onEvent(this, "detail_info");
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("用户详情"); 
		MobclickAgent.onPause(this);
		// Stops any voice clip still playing when the screen goes to the background.
		if(ChatVoicePlayClickListener.isPlaying){
			ChatVoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}
	}

	/**
	 * A complete profile hides the prompt; an incomplete one shows it only on the own profile.
	 */
	private void isShowPromptInfoIncompleteUI() {
		if (isCurrentUserInfoComplete) {
			propmt_user_fill_in_info.setVisibility(View.GONE);
		} else  if(isMe){
			propmt_user_fill_in_info.setVisibility(View.VISIBLE);
		}
		// Charm for completing the profile is requested once, when the flag has moved from false
		// to true.
		if (isMe) {
			if (oldIsCurrentUserInfoComplete == false
					&& isCurrentUserInfoComplete) {
				AppContext.getInstance().addCharmAsy(3);
				oldIsCurrentUserInfoComplete = true;
			}
		}

	}

	/**
	 * Sends newUserName as the remark for userId. If it is empty, from the unfollow path, a failed
	 * reply still shows the unfollow-success text. On success remarkName takes the new value. pd
	 * closes one second later through handler.
	 */
	public class ModifyFriendRemarkName extends
			AsyncTask<Void, ProgressDialog, Entity> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("正在提交网络数据...");
			pd.show();
		}

		@Override
		protected Entity doInBackground(Void... params) {
			return AppContext.getInstance()
					.note_Name(userId, newUserName);
		}

		@Override
		protected void onPostExecute(Entity result) {
			super.onPostExecute(result);
			if (result == null || result.getState() != 1) {
				if(!TextUtils.isEmpty(newUserName))
					pd.setMessage("保存失败，请检查您的网络");
				else
					pd.setMessage("取消关注成功。");
				handler.sendEmptyMessageDelayed(0, 1000);
			} else {
				remarkName = newUserName;
				pd.setMessage("修改备注成功");
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	}

	/**
	 * Closes pd one second after the remark task posts to it, if it is still showing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}
	};
	
	/**
	 * Switches between the detail panel and the charm panel. Opening blurs the header with radius
	 * 8, pauses photo rotation, hides back and shows "more" as the close button; closing restores
	 * the sharp header and resumes rotation.
	 */
	private void openOrCloseCharm(){
		if(isOpenCharm){
			llyt_charm.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			llyt_detial.setVisibility(View.VISIBLE);
			tv_set.setVisibility(View.VISIBLE);
			showAnimation(llyt_detial);
			dismissAnimation(llyt_charm);
			back.setVisibility(View.VISIBLE);
			if(souBmp!=null)
				ic_top_bg.setImageBitmap(souBmp);
			pauseImageChange=false;
			isOpenCharm=false;
		}else{
			llyt_charm.setVisibility(View.VISIBLE);
			more.setVisibility(View.VISIBLE);
			llyt_detial.setVisibility(View.GONE);
			tv_set.setVisibility(View.GONE);
			showAnimation(llyt_charm);
			dismissAnimation(llyt_detial);
			back.setVisibility(View.GONE);
			if(souBmp!=null)
				ic_top_bg.setImageBitmap(ImageUtils.doBlur(souBmp, 8, false));
			pauseImageChange=true;
			isOpenCharm=true;
		}
	}
	/**
	 * Slides the view up from one view height below its place over one second.
	 */
	private void showAnimation(View v){
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
	            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f,
	            Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(1000);
		v.startAnimation(animation);
	}
	/**
	 * Slides the view down by its own height over one second.
	 */
	private void dismissAnimation(View v){
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
	            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0f,
	            Animation.RELATIVE_TO_SELF, 1f);
		animation.setDuration(1000);
		v.startAnimation(animation);
	}
	@Override
	protected void onDestroy() {
		// The rotation thread sees the flag after its current two-second sleep and then exits.
		stopImageChange=true;
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open charm panel instead of leaving the screen.
		if(isOpenCharm&&keyCode==KeyEvent.KEYCODE_BACK){
			openOrCloseCharm();
			return true;
		}else
		return super.onKeyDown(keyCode, event);
	}

	private void setTypeface(){
		// Applies the shared typeface to the whole layout through its root view.
		TypefaceUtils typefaceUtils=TypefaceUtils.getInstance(this);
		typefaceUtils.setTypeface(findViewById(R.id.all));
	}

	/**
	 * Blocks or reports userId. params[0] is the type, 1 to block and 2 to report; params[1] picks
	 * the reason, 0 to 2, and -1 sends no reason.
	 */
	public class DoBlackAsy extends BaseAsyncTask<Integer, Void, Entity> {

		public DoBlackAsy(FragmentActivity act, boolean canCancel) {
			super(act, canCancel);
		}

		@Override
		protected Entity doInBackground(Integer... params) {
			 String reason=null;
			  if(params[1]==0)
				 reason="骚扰信息";
			 else if(params[1]==1)
				 reason="垃圾广告";
			 else if(params[1]==2)
				 reason="色情相关";
			try {
				return AppContext.getInstance().doBlackList(DetailInfoActicity.this,1,params[0], userId, reason, AppContext.getInstance().getEmId(), emId, 0, null);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(pd!=null)
				pd.setMessage("正在添加到黑名单");
		}

		@Override
		protected void onPostExecute(Entity result) {
			super.onPostExecute(result);
			// A successful reply carries JSON with addDate and id, saved with the loaded profile
			// to the local black list.
			if(result!=null){
				JSONObject object=JSON.parseObject(result.getData().toString()) ;
				String addDate=object.getString("addDate");
				int id=object.getIntValue("id");
				BlackInfo blackInfo=new BlackInfo();
				blackInfo.setId(id);
				blackInfo.setAddDate(addDate);
				blackInfo.bUser=people;
				blackInfoDao.saveContact(blackInfo);
			}
		}
	}
}
