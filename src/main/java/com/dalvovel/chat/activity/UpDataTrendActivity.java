/*
 * Lets the user write a caption for an image named in the launching intent, send both to the
 * server, and hand the new Trend back to the caller. The send button runs a short length check,
 * shows one shared progress dialog, and starts a chain of two AppContext calls. The image upload
 * must succeed before addTrend runs with the URL it returns. Only after addTrend succeeds is the
 * result set, an optional GIF upload started and the screen closed.
 */
package com.dalvovel.chat.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.bean.Trend;
import com.dalvovel.chat.task.BaseAsyncTask.AsyncTaskCallBack;
import com.dalvovel.chat.utils.ImageUtils;
import com.dalvovel.chat.utils.StringUtils;
import com.dalvovel.chat.utils.UIHelper;

import java.io.File;

public class UpDataTrendActivity extends BaseActivity implements OnClickListener {
	
	public static int UpDataTrendCode = 1001;
	//路径
	private String mImgPath;
	/**
	 * Optional second file path; when set, upDataTrendImage builds a GIF name and uploads this
	 * file after the trend is added.
	 */
	private String gifPath;
	//最大字数
	private int mMaxSize= 100;
	//view
	private EditText mEtContent;
	private ImageView mIcBack,mIcContent;
	private TextView mPromptCount,mTvSend;
	private ProgressDialog mPd;
	private InputMethodManager manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updata_trend);
		initData();
		initView();
	}
	
	/**
	 * The Runnable runs only after onCreate has returned, by which time initView has assigned
	 * mEtContent.
	 */
	private void initData(){
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mEtContent.requestFocus();
				manager.showSoftInput(mEtContent, InputMethodManager.SHOW_FORCED);
			}
		}, 300);
		mImgPath = getIntent().getStringExtra("img_path");
		gifPath = getIntent().getStringExtra("gifPath");
	}
	
	private void initView(){
		mIcContent = (ImageView) findViewById(R.id.ic_content);
		mIcBack = (ImageView) findViewById(R.id.back);
		mTvSend = (TextView) findViewById(R.id.send);
		mPromptCount = (TextView)findViewById(R.id.prompt_input_word_count);
		mEtContent = (EditText) findViewById(R.id.et_content);
		//显示图片
		Bitmap bitmap = ImageUtils.getBitmapByFile(new File(mImgPath), 600, 0);
		// The bitmap above is decoded from mImgPath, so a missing img_path extra makes new File
		// throw NullPointerException.
		mIcContent.setImageBitmap(bitmap);
		//提示当前可输入的字数
		mPromptCount.setText(new StringBuilder().append(mMaxSize).append("字").toString());
		//设置点击监听事件
		mTvSend.setOnClickListener(this);
		mIcBack.setOnClickListener(this);
		//设置输入框监听事件
		mEtContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Shows how many characters remain; for example, 37 characters typed gives 100 -
				// 37 = 63.
				if(s.length() <= mMaxSize){
					mPromptCount.setText(new StringBuilder().append(mMaxSize - s.length()).append("字").toString());
				}else{
					// Text past the limit is cut back to the first mMaxSize characters, and the
					// cursor moves to the end; setText fires afterTextChanged again, which then
					// takes the in-limit branch with a count of 0 before the over-limit message
					// below replaces it.
					mEtContent.setText(s.subSequence(0, mMaxSize));
					mEtContent.setSelection(mMaxSize);
					UIHelper.Toast(UpDataTrendActivity.this, "已超出" + mMaxSize + "字限制");
					mPromptCount.setText("已超出" + mMaxSize + "字限制。");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://返回
			finish();
			break;
		case R.id.send://发送照片
			doSend();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 发送文字和图片
	 */
	private void doSend(){
		//隐藏输入法
		hideSoftInput();
		//校验输入的字符是否小于3个字符
		String content = mEtContent.getText().toString();
		// Captions of 0 to 2 characters stop here, before any dialog or upload, so only the toast
		// appears.
		if(content.length() < 3){
			UIHelper.Toast(this, "内容应不少于3个字符");
			return;
		}
		//显示弹出框
		if(mPd == null){
			// Created once and reused on later sends; the same dialog is passed to both AppContext
			// calls.
			mPd = new ProgressDialog(this);
			mPd.setMessage("正在上传...");
		}
		mPd.show();
		//上传服务器 
		upDataTrendImage(content);
	}
	
	/**
	 * 上传图片
	 * @param content 
	 */
	public void upDataTrendImage(final String content) {
		final String imgName;
		// A name is made only when a GIF is pending; otherwise null goes to upLoadTrendImage as
		// the image name.
		if(gifPath!=null){
		 imgName = StringUtils.makeImageName(AppContext.getInstance()
					.getUserId(), "gif");
		}else{
		 imgName = null;
		}
		AppContext.getInstance().upLoadTrendImage(this, mImgPath,imgName,mPd,
				new AsyncTaskCallBack() {
					@Override
					public void onSuccess(int state, final String msg) {
						// msg from the image upload is the image URL; it is sent with the caption
						// to addTrend and stored in the Trend below.
						AppContext.getInstance().addTrend(msg, content,
								new AsyncTaskCallBack() {
									@Override
									public void onSuccess(int state, String result) {
										// The addTrend result is parsed as the new id, and the
										// Trend is built locally with the current time rather than
										// read back from the server.
										int tid = StringUtils.parseInt(result);
										Intent intent = new Intent();
										Trend trend = new Trend();
										trend.setId(tid);
										trend.setUserId(AppContext.getInstance().getUserId());
										trend.setImgDesc(content);
										trend.setImgUrl(msg);
										trend.setCreateTime(System.currentTimeMillis());
										intent.putExtra("trend", trend);
										// Set before finish so the caller receives the Trend under
										// the trend extra with RESULT_OK.
										setResult(Activity.RESULT_OK,intent);
										// 开始上传gif图片
										if (gifPath != null) {
											// Started without a callback and not awaited, and
											// finish follows at once; String.replace changes every
											// "gif" in the name to "gif0".
											AppContext.getInstance()
													.baseUpLoadImage(
															gifPath,
															imgName.replace(
																			"gif",
																			"gif0"),
															null);
										}
										finish();
									}
									@Override
									public void onFail(int state, String return_msg) {
										// A failed addTrend only shows the message, and the
										// activity stays open so the user can send again.
										UIHelper.Toast(AppContext.getInstance(),
												return_msg);
									}
									@Override
									public void onCancelled(String msg) {
										UIHelper.Toast(AppContext.getInstance(),
												msg);
									}
									@Override
									public void onStart() {
									}
								}, mPd);
					}
					@Override
					public void onFail(int state, String return_msg) {
						// A failed image upload ends the chain here, so addTrend never runs.
						UIHelper.Toast(AppContext.getInstance(), return_msg);
					}
					@Override
					public void onCancelled(String msg) {
						UIHelper.Toast(AppContext.getInstance(), msg);
					}
					@Override
					public void onStart() {
					}
				});

	}

	@Override
	public void finish() {
		// Overridden so every close, whether from the back icon or after a successful send, hides
		// the keyboard first.
		hideSoftInput();
		super.finish();
	}

	/**
	 * 隐藏输入法
	 */
	private void hideSoftInput(){
		if (manager.isActive(mEtContent)) {
			manager.hideSoftInputFromWindow(mEtContent
					.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
    	// The page name must match the one in onPause so the analytics start and end pair up.
    	MobclickAgent.onPageStart("上传任性");
    	MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("上传任性");
		MobclickAgent.onPause(this);
	}
}
