/*
 * Runs a letter screen: a top bar, a background image sized to fill the screen below the status
 * bar, and a bottom panel. Each touch toggles a full-screen mode, which slides the top bar out and
 * then sets the window full-screen flag; toggling back clears the flag and slides the bar in.
 * Picking a letter goes through CommonUtils.random with a per-user key, and its callback either
 * shows a toast or opens the envelope screen. The resume and pause hooks show or hide the bottom
 * panel and the title bar, and report page start and end to MobclickAgent.
 */
package com.dalvovel.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.task.CommonCallBack;
import com.dalvovel.chat.utils.CommonUtils;
import com.dalvovel.chat.utils.UIHelper;

public class LetterManageActivity extends BaseActivity {
	private RelativeLayout rlyt_top;
	private ImageView bg_letter;
	private LinearLayout llyt_bottom;
	/**
	 * Flipped on every ACTION_DOWN and applied on the following ACTION_UP; onResume and onPause
	 * only animate the title bar while this is false.
	 */
	private boolean currentIsFullScreen = false;
	private int mHeightPixels;
	// 状态栏高度
	private int mStatusBarHeight = 50;
	private CommonCallBack mCallBack = new CommonCallBack() {

		@Override
		public void onCallBack0(int actionCode) {
			// An actionCode of 0 only shows a toast; any other value is passed on to
			// EnvelopeAnimationActivity as the "actionCode" extra.
			if (actionCode == 0) {
				UIHelper.Toast(LetterManageActivity.this, "今天没有你的信了");
			} else {
				Intent intent = new Intent(LetterManageActivity.this, EnvelopeAnimationActivity.class);
				intent.putExtra("actionCode", actionCode);
				startActivity(intent);
			}
		}

		@Override
		public void onCallBack1(int actionCode) {

		}

		@Override
		public void onCallBack2(int actionCode) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Always true on a fresh instance; otherwise mHeightPixels would stay 0 and the image
		// height would go negative.
		if (!currentIsFullScreen) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			mHeightPixels = metric.heightPixels;
			mStatusBarHeight = UIHelper.getStatusBarHeight(this);
		}
		setContentView(R.layout.activity_ouran_letter);
		rlyt_top = (RelativeLayout) findViewById(R.id.rlyt_top);
		bg_letter = (ImageView) findViewById(R.id.bg_letter);
		llyt_bottom = (LinearLayout) findViewById(R.id.llyt_bottom);
		ViewGroup.LayoutParams params = bg_letter.getLayoutParams();
		// For example, with a 1920 px tall screen and a 75 px status bar, the image gets 1845 px.
		params.height = mHeightPixels - mStatusBarHeight;
		bg_letter.setLayoutParams(params);
	}

	public void back(View v) {
		finish();
	}

	public void throwLetter(View v) {
		Intent intent = new Intent(LetterManageActivity.this, ThrowLetterActivity.class);
		startActivity(intent);
	}

	public void pickLetter(final View v) {
		if (AppContext.getInstance().isNetworkConnected()) {
			// The button is disabled for 200 ms to drop repeated taps. Offline taps do nothing.
			// The key appends the user id, so user 42 gives "envelope_cur_count42".
			v.setClickable(false);
			CommonUtils.random(this, false, "envelope_cur_count" + AppContext.getInstance().getUserId(), 1.5f,
					mCallBack);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					v.setClickable(true);
				}
			}, 200);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The state is toggled on press, and setFullScreen applies it on release.
			currentIsFullScreen = !currentIsFullScreen;
			break;
		case MotionEvent.ACTION_UP:
			setFullScreen(currentIsFullScreen);
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		llyt_bottom.setVisibility(View.VISIBLE);
		if (!currentIsFullScreen) {
			showTitleBar();
		}
		MobclickAgent.onPageStart("上传任性");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		llyt_bottom.setVisibility(View.GONE);
		if (!currentIsFullScreen) {
			hideTitleBar(false);
		}
		MobclickAgent.onPageEnd("上传任性");
		MobclickAgent.onPause(this);
	}

	private void setFullScreen(boolean currentState) {
		if (currentState) {
			hideTitleBar(true);
		} else {
			// The flag is cleared at once, and the bar slides back in only after 300 ms, the same
			// length as its animation.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					showTitleBar();
				}
			}, 300);
		}
	}

	private void showTitleBar() {
		// Slides the bar down from one bar height above into place over 300 ms.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(300);
		rlyt_top.startAnimation(animation);
		rlyt_top.setVisibility(View.VISIBLE);
	}

	private void hideTitleBar(final boolean fullScreen) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The window goes full screen only after the slide-out ends. onPause passes false,
				// so leaving the screen never changes the window flags.
				if (fullScreen) {
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
		});
		rlyt_top.startAnimation(animation);
		rlyt_top.setVisibility(View.GONE);
	}

}
