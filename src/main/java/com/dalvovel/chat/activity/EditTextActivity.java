/*
 * Lets the user edit one text of up to 150 characters and submits it through
 * AppContext.updateUserInfo. The text is prefilled from the "content" extra and titled by the
 * "title" extra. A text watcher keeps the remaining-character counter current and cuts over-long
 * input. Save runs ModifyUserInfoAsy, which shows the progress dialog and uploads in the
 * background. On state 1 it returns the text as the "content" result extra with RESULT_OK and
 * finishes; on failure the screen stays open.
 */
package com.dalvovel.chat.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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

import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.bean.Entity;
import com.dalvovel.chat.utils.UIHelper;

public class EditTextActivity extends BaseActivity implements OnClickListener {

	public static final int REQUEST_CODE = 10001;

	private ImageView mIcBack;
	private TextView mIcSave;
	private TextView mTVTitle, mTvLimt;
	/**
	 * Character limit shared by the text watcher and the initial counter.
	 */
	private int mMaxSize = 150;
	private EditText mEtContent;
	private ProgressDialog pd;
	/**
	 * 软键盘控制
	 */
	private InputMethodManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.activity_edit);
		initView();
		loadDataToView();
	}

	private void initView() {
		pd = new ProgressDialog(this);
		mIcBack = (ImageView) findViewById(R.id.back);
		mIcSave = (TextView) findViewById(R.id.save);
		mTVTitle = (TextView) findViewById(R.id.message_title);
		mTvLimt = (TextView) findViewById(R.id.tv_limt);
		mEtContent = (EditText) findViewById(R.id.et_content);
		// Focus and the forced keyboard are delayed by 100 ms, so they run after onCreate has
		// finished setting up the window.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mEtContent.requestFocus();
				manager.showSoftInput(mEtContent, InputMethodManager.SHOW_FORCED);
			}
		}, 100);
		mIcBack.setOnClickListener(this);
		mIcSave.setOnClickListener(this);
		mEtContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Cutting the text with setText runs this method again with exactly mMaxSize
				// characters, so the counter then reads 0. For example, pasting 160 characters
				// keeps the first 150, moves the cursor to the end and shows the limit toast.
				if (s.length() <= mMaxSize) {
					mTvLimt.setText("还可输入" + (mMaxSize - s.length()) + "字");
				} else {
					mEtContent.setText(s.subSequence(0, mMaxSize));
					mEtContent.setSelection(mMaxSize);
					UIHelper.Toast(EditTextActivity.this, "已超出" + mMaxSize
							+ "字限制");
				}
			}
		});

	}

	private String mSouTitle;

	private void loadDataToView() {
		mSouTitle = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		// A default title is used when no "title" extra is passed. A missing "content" extra
		// becomes an empty string, so length() below has a value.
		mTVTitle.setText(mSouTitle == null ? "个性签名" : mSouTitle);
		if (content == null) {
			content = "";
		}
		mEtContent.setText(content);
		mTvLimt.setText("还可输入" + (mMaxSize - content.length()) + "字");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			hideSoftInput();
			finish();
			break;
		case R.id.save:
			hideSoftInput();
			String content = mEtContent.getText().toString();
			// Empty text is rejected with a toast, and nothing is sent.
			if (content == null || content.length() == 0) {
				UIHelper.Toast(AppContext.getInstance(), "签名不能为空");
			} else {
				new ModifyUserInfoAsy().execute();
			}
			break;
		}
	}

	public void hideSoftInput() {
		if (manager.isActive(mEtContent))
			manager.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);
	}

	/**
	 * 异步线程任务处理类
	 */
	public class ModifyUserInfoAsy extends
			AsyncTask<Void, ProgressDialog, Entity> {

		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("正在提交网络数据...");
			pd.show();
		}

		@Override
		protected Entity doInBackground(Void... params) {
			// Passes the edited text as the third argument, with zero, nulls and "1" for the rest.
			// onPostExecute checks the state of the returned Entity.
			return AppContext
					.getInstance()
					.updateUserInfo(
							0,
							null,
							mEtContent.getText().toString(),
							null, null,
							null, null,
							null, null, "1");
		}

		protected void onPostExecute(Entity result) {
			// Only state 1 counts as success; a null result takes the failure branch.
			if (result != null && result.getState() == 1) {
				UIHelper.Toast(AppContext.getInstance(), "信息保存成功");
				Intent data = new Intent();
				data.putExtra("content", mEtContent.getText().toString());
				setResult(RESULT_OK, data);
				pd.dismiss();
				finish();
			} else {
				pd.setMessage("保存失败，请检查您的网络");
				// The failure message stays on the dialog for one second before it closes. The
				// activity remains open, so the user can press save again.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						pd.dismiss();
					}
				}, 1000);
			}
		}
	}
}
