/*
 * Shows the choice between taking a photo and picking a local image. The chosen action is handed
 * to UIHelper.selectPic together with the activity received in the "act" extra, and this screen
 * then closes. The request-code constants are shared with RegisterInfoActivity, whose
 * onActivityResult checks results against them.
 */
package com.dalvovel.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvovel.chat.R;
import com.dalvovel.chat.utils.UIHelper;

/**
 * 选择图片（拍照、本地）
 */
public class SelectImageActivity extends BaseActivity {
	public static final int TAKE_PHOTO_CAMERA = 1;// 照相机
	public static final int TAKE_PHOTO_LOCAL = 0;// 本地
	public static final int TAKE_PHOTO_CROP = 2;//裁剪
	public static final int TAKE_PHOTO_CROP_NOMAL = 2001;//裁剪

	private BaseActivity act;
	private TextView title;
	private boolean crop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the "crop" extra is missing or false, the title is changed to read as a plain
		// upload.
		crop = getIntent().getBooleanExtra("crop", false);
		act = (BaseActivity)getIntent().getSerializableExtra("act");
		setContentView(R.layout.activity_selecte_image);
		title = (TextView) findViewById(R.id.title);
		if (!crop) {
			title.setText("上传图片");
		}
	}

	/**
	 * 拍照
	 * @param view
	 */
	public void camera(View view) {
			// The activity from the "act" extra is passed on, along with the request code that the
			// receiving onActivityResult checks; this screen closes at once.
			UIHelper.selectPic(SelectImageActivity.TAKE_PHOTO_CAMERA, null, null, act, SelectImageActivity.TAKE_PHOTO_CAMERA);
			finish();
	}
	
	/**
	 * 本地图片
	 * @param view
	 */
	public void local(View view) {
		UIHelper.selectPic(SelectImageActivity.TAKE_PHOTO_LOCAL, null, null, act, SelectImageActivity.TAKE_PHOTO_LOCAL);
		finish();
	}

	public void back(View view) {
		finish();
	}

}
