/*
 * Shows an ad or campaign page in a WebView. The address is the url extra from the Intent with the
 * current ORId appended, every link stays inside the same WebView, and the title bar follows the
 * page title. When the mShowShareBtn extra is true, ShareTextAsy fetches share texts for the ORId,
 * hands them to UMShareHelper and slides the share button in; tapping that button then opens the
 * share dialog. The back key walks the WebView history before it leaves the activity.
 */
package com.dalvovel.chat.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.bean.Entity;
import com.dalvovel.chat.task.BaseAsyncTask;
import com.dalvovel.chat.utils.UIHelper;
import com.dalvovel.chat.utils.UMShareHelper;

import java.io.UnsupportedEncodingException;

import org.apache.commons.httpclient.HttpException;

/**
 * 广告、活动的具体页面
 *
 */
public class ActiveActivity extends BaseActivity {
	
	private WebView mWeb;
	
	private TextView mTitle;
	
	private ImageView mBack, mShare;
	
	private String mORId,mUrl;
	
	private boolean mShowShareBtn;
	
	private UMShareHelper mUmShareHelper;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == mBack) {
				finish();
			} else if (v == mShare) {
				// initShareView runs before every showShareDialog, and the button only becomes
				// visible after ShareTextAsy has passed the texts to setShareContent.
				mUmShareHelper.initShareView();
				mUmShareHelper.showShareDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// dealData runs before super.onCreate and initView, so mUrl and mShowShareBtn are already
		// set when the page loads and when the share task is decided on.
		dealData();
		mUmShareHelper = new UMShareHelper(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active);
		initView();
		if (mShowShareBtn) {
			new ShareTextAsy().execute(mORId);
		}
	}
	
	/**
	 * 初始化传入的数据
	 */
	private void dealData() {
		mORId = AppContext.getInstance().getORId();
		Intent intent = getIntent();
		// The ORId is concatenated with no separator; if the extra is absent, Java string
		// concatenation puts the text null in front of the id.
		mUrl = intent.getStringExtra("url") + mORId;
		mShowShareBtn = intent.getBooleanExtra("mShowShareBtn", false);
	}

	@SuppressLint("SetJavaScriptEnabled") 
	private void initView() {
		mBack = (ImageView) findViewById(R.id.back);
		mShare = (ImageView) findViewById(R.id.share);
		mWeb = (WebView) findViewById(R.id.web);
		mTitle = (TextView) findViewById(R.id.message_title);
		
		//设置点击事件
		mBack.setOnClickListener(onClickListener);
		mShare.setOnClickListener(onClickListener);
		
		//设置WebView
		mWeb.getSettings().setJavaScriptEnabled(true); 
		mWeb.requestFocus();
		mWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every followed link inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The loading text stays until onPageFinished replaces it with the page's own
				// title.
				mTitle.setText("加载中...");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mTitle.setText(view.getTitle());
			}
		});
		mWeb.loadUrl(mUrl);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history; only when none is left does the default
		// handling, finishing the activity, apply.
		if (mWeb.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			mWeb.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 获取分享文字
	 *
	 */
	private class ShareTextAsy extends BaseAsyncTask<String, Void, Entity> {
		
		@Override
		protected Entity doInBackground(String... params) {
			Entity entity = null;
			try {
				// params[0] is the ORId passed from onCreate; either caught exception leaves
				// entity null, which onPostExecute reports as a data error.
				entity = AppContext.getInstance().ShareText(params[0]);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			}
			return entity;
		}
		
		@Override
		protected void onPostExecute(Entity result) {
			super.onPostExecute(result);
			if (result == null) {
				UIHelper.Toast(ActiveActivity.this, "数据错误");
			} else {
				// Any state other than 1 shows the server's message and leaves the share button
				// untouched.
				if (result.getState() != 1) {
					UIHelper.Toast(ActiveActivity.this, result.getMessage());
				} else {
					JSONObject obj = JSON.parseObject(result.getData().toString());
					String mShareTitle = obj.getString("mShareTitle");
					String mShareContent = obj.getString("mShareContent");
					String mQQShareTitle = obj.getString("mQQShareTitle");
					String mQQShareContent = obj.getString("mQQShareContent");
					String shortUrl = obj.getString("shortUrl");
					mUmShareHelper.setShareContent(mShareTitle, mShareContent, 
							mORId, mQQShareTitle, mQQShareContent, shortUrl);
					
					// Starts one full own width to the right (x from 1.0 to 0.0 relative to
					// itself) and slides into place over 300 ms, overshooting slightly before
					// settling.
					TranslateAnimation showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
							Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
							0.0f);
					showAction.setDuration(300);
					showAction.setInterpolator(new OvershootInterpolator());
					mShare.startAnimation(showAction);
					mShare.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
	
}
