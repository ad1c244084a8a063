/*
 * Shows either a web address or a locally saved image in a WebView, depending on whether a data
 * extra is present. Without that extra, mUrl is loaded directly and page events set the title.
 * With it, the image at imgUrl is downloaded first with progress shown in the title, and then the
 * HTML in mData is loaded with mUrl as its base URL. goToThere builds the intent for both modes,
 * and the back key steps through WebView history before leaving.
 */
package com.dalvovel.chat.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvovel.chat.Constant;
import com.dalvovel.chat.R;
import com.dalvovel.chat.utils.DownloadImageUtils;
import com.dalvovel.chat.utils.FileUtils;

import java.io.File;

/**
 * 加载网络地址
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseActivity {
	private ImageView mBack;
	private WebView mWeb;
	private String mUrl;
	private String mData;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		dealData();
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_active);
		initView();
	}

	/**
	 * Runs before super.onCreate; a non-null mData is what selects the download mode in initView.
	 */
	private void dealData() {
		Intent intent = getIntent();
		mUrl = intent.getStringExtra("url");
		mData = intent.getStringExtra("data");
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.back);
		mWeb = (WebView) findViewById(R.id.web);
		mTitle = (TextView) findViewById(R.id.message_title);
		mTitle.setText("网络地址");
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.getSettings().setPluginState(PluginState.ON);
		mWeb.setWebChromeClient(new WebChromeClient());
		mWeb.requestFocus();
		mWeb.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is reloaded in this same WebView, and returning true marks it
				// handled, so navigation stays on this screen.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// In image mode the download callback owns the title, so page events leave it
				// alone.
				if (mData == null) {
					mTitle.setText("加载中...");
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mData == null) {
					mTitle.setText(view.getTitle());
				}

			}
		});
		if (mData != null) {
			DownloadImageUtils.LoadImageUiCallback imageCallback = new DownloadImageUtils.LoadImageUiCallback() {
				@Override
				public void success(Bitmap bmp) {
					mWeb.loadDataWithBaseURL(mUrl, mData, "text/html", "utf-8",
							null);
					mTitle.setText("图片");
				}

				@Override
				public void progress(int progress, int total) {
					// Integer percent: for example, 512 of 2048 gives 512*100/2048 = 25.
					mTitle.setText("加载中 " + progress * 100 / total + "%");
				}

				@Override
				public void error(String error) {
					mTitle.setText("加载失败");
				}

			};
			new DownloadImageUtils(this).downloadImage(getIntent()
					.getStringExtra("imgUrl"), false, imageCallback);
		} else {
			mWeb.loadUrl(mUrl);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back walks WebView history first, and the key falls through to the superclass only when
		// no history is left.
		if (mWeb.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			mWeb.goBack();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		// Destroyed before super.onDestroy, which releases the WebView this screen owns.
		mWeb.destroy();
		super.onDestroy();
	}

	public static void goToThere(Context context, String imgUrl) {
		goToThere(context, imgUrl, false);
	}

	public static void goToThere(Context context, String imgUrl, boolean imagePage) {
		Intent intent = new Intent(context, WebActivity.class);
		// Every "gif" in the URL becomes "gif0", the same rewrite UpDataTrendActivity applies to
		// the uploaded GIF's name.
		imgUrl = imgUrl.replace("gif", "gif0");
		intent.putExtra("imgUrl", imgUrl);
		// The local URL keeps only the file name from the remote URL, placed under the client
		// image folder on /mnt/sdcard.
		imgUrl = "file:///mnt/sdcard/" + Constant.CLIENT_IMG_PATH + File.separator+ 
				FileUtils.getAllFileName(imgUrl);
		intent.putExtra("url", imgUrl);
		// When imagePage is true, an HTML page holding only the centred image is passed as "data";
		// that makes initView download the image before showing it.
		if (imagePage) {
			String content = "<HTML><Div align=\"center\"  margin=\"0px\"><IMG src=\""
					+ TextUtils.htmlEncode(imgUrl) + "\" margin=\"0px\"/></Div>";
			intent.putExtra("data", content);
		}
		context.startActivity(intent);
	}
	
}
