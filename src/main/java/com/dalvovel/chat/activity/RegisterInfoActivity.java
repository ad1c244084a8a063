/*
 * Collects the first registration step: gender, nickname, birthday and an avatar image, then
 * starts RegisterActivity with them as extras. An avatar counts as set only after a cropped
 * picture has been decoded from a fixed file on external storage; the image view is then tagged
 * "up", and checkRegisterInfo requires that tag. The picker and crop steps are chained through
 * onActivityResult using the request codes from SelectImageActivity. The chosen date is kept in
 * three fields so that reopening the picker starts from it.
 */
package com.dalvovel.chat.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.easemob.util.ImageUtils;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.utils.StringUtils;
import com.dalvovel.chat.utils.UIHelper;

import java.io.File;

/**
 * 注册
 * 
 */
public class RegisterInfoActivity extends BaseActivity {
	/**
	 * The two radio buttons are kept mutually exclusive by genderClickListener when their text
	 * labels are tapped.
	 */
	private RadioButton rbtn_nan, rbtn_nv;
	private TextView tv_nan, tv_nv;
	private EditText ev_nink_name;
	private TextView tv_birthday;
	private ImageView ic_face;
	/**
	 * The month is stored 1-based and converted back to 0-based when passed to the picker.
	 */
	private int year, month, dayOfMonth;
	private InputMethodManager manager;
	
	
	/**
	 * Tapping a label checks its radio button and clears the other one; taps on any other view are
	 * ignored.
	 */
	public View.OnClickListener genderClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v == tv_nan) {
				rbtn_nan.setChecked(true);
				rbtn_nv.setChecked(false);
			} else if (v == tv_nv) {
				rbtn_nan.setChecked(false);
				rbtn_nv.setChecked(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_info);
		initView();
		manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		AppContext.getInstance().mIsServiceSms();
	}

	private void initView() {
		rbtn_nan = (RadioButton) this.findViewById(R.id.rbtn_nan);
		rbtn_nv = (RadioButton) this.findViewById(R.id.rbtn_nv);
		ev_nink_name = (EditText) this.findViewById(R.id.nink_name);
		tv_birthday = (TextView) this.findViewById(R.id.birthday);
		tv_nan = (TextView) this.findViewById(R.id.tv_nan);
		tv_nv = (TextView) this.findViewById(R.id.tv_nv);
		ic_face = (ImageView) this.findViewById(R.id.ic_face);
		tv_nan.setOnClickListener(genderClickListener);
		tv_nv.setOnClickListener(genderClickListener);
		ev_nink_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean res = false;
				// Moving to the next field from the nickname opens the date picker instead;
				// returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					birthday(null);
					res = true;
				}

				return res;
			}
		});

	}

	public void birthday(View view) {
		// The keyboard is hidden first so it does not cover the date dialog.
		if (manager.isActive(ev_nink_name)) {
			manager.hideSoftInputFromWindow(ev_nink_name.getWindowToken(), 0);
		}
		UIHelper.datePicker(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				RegisterInfoActivity.this.year = year;
				RegisterInfoActivity.this.month = monthOfYear + 1;
				RegisterInfoActivity.this.dayOfMonth = dayOfMonth;
				tv_birthday.setTextColor(Color.WHITE);
				// Here month is the outer field just set, and dayOfMonth is the callback argument.
				// For example, year 2000, monthOfYear 2 and day 5 are stored as month 3 and shown
				// as "2000-03-05".
				tv_birthday.setText(year + "-" + ((month < 10) ? "0" + month : month) + "-"+ ((dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth));
			}
		}, year, month - 1, dayOfMonth);
	}

	/**
	 * 选择头像
	 * @param view
	 */
	public void photo(View view) {
		UIHelper.selectPic(this, null, null, null);
	}

	
	public void next(View view) {
		if (checkRegisterInfo()) {
			// The same fixed path the crop step writes to and onActivityResult decodes, so the
			// image sent on is the one last cropped.
			File file = new File(Environment.getExternalStorageDirectory(),"dalvovel/t.jpg");
			Intent intent = new Intent(this, RegisterActivity.class);
			// Male is sent as "1" and female as "2".
			intent.putExtra("sex", rbtn_nan.isChecked() ? "1" : "2");
			intent.putExtra("face", file.getAbsolutePath());
			intent.putExtra("nikename", ev_nink_name.getText().toString().trim());
			// The shown date gets a midnight time appended, e.g. "2000-03-05 00:00:00".
			intent.putExtra("birthday",tv_birthday.getText().toString().trim()+" 00:00:00");
			startActivity(intent);
		}
	}

	public void back(View view) {
		finish();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each step chains into the next: a camera or gallery result starts a crop, and the crop
		// result is loaded from the shared file.
		if (resultCode == RESULT_OK) {
			if (requestCode == SelectImageActivity.TAKE_PHOTO_CAMERA) {
				UIHelper.cropPic(null, this, SelectImageActivity.TAKE_PHOTO_CROP);
			} else if (requestCode == SelectImageActivity.TAKE_PHOTO_LOCAL) {
				Uri selectedImage = data.getData();
				UIHelper.cropPic(null, selectedImage, this, SelectImageActivity.TAKE_PHOTO_CROP, 300);
			} else if (requestCode == SelectImageActivity.TAKE_PHOTO_CROP) {
				File file = new File(Environment.getExternalStorageDirectory(),"dalvovel/t.jpg");
				Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				// The tag is set only when the file decodes to a bitmap, so a failed crop leaves
				// the avatar unset.
				if (bitmap != null) {
					ic_face.setTag("up");
					ic_face.setImageBitmap(ImageUtils.getRoundedCornerBitmap(bitmap, 200));
				}
			}
		}
	}

	/**
	 * Copies the bitmap to RGB_565, the format FaceDetector needs, and looks for up to five faces.
	 * If it finds any, it tags the avatar as set.
	 */
	private class FaceDetectorAsy extends AsyncTask<Bitmap, Void, Integer> {
		@Override
		protected Integer doInBackground(Bitmap... params) {
			Bitmap bitmap = params[0].copy(Bitmap.Config.RGB_565, false);
			FaceDetector.Face[] faces = new FaceDetector.Face[5];
			FaceDetector faceDetector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 5);
			return faceDetector.findFaces(bitmap, faces);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result > 0) {
				ic_face.setTag("up");
			}
		}
	}

	
	/**
	 * Checks run in order: avatar tag, nickname length, birthday. The nickname length comes from
	 * StringUtils.getLengthforChineseTo2 and must be from 1 to 24; the toast states this limit as
	 * 12 Chinese or 24 Latin characters. The birthday text is rejected when it is shorter than
	 * five characters after trimming.
	 */
	private boolean checkRegisterInfo() {
		boolean result = false;
		if (!"up".equals(ic_face.getTag())) {
			UIHelper.Toast(this, "请设置真实头像");
		} else {
			String nikename=ev_nink_name.getText().toString().trim();
			int len=StringUtils.getLengthforChineseTo2(nikename);
			if(len==0){
				UIHelper.Toast(this, "请设置昵称");
			}else if(len > 24){
				UIHelper.Toast(this, "昵称最长12个中文字符，24个英文字符");
			}else if(tv_birthday.getText().toString().trim().length()<5){
				UIHelper.Toast(this, "请选择生日");
			}else{
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses the same page name as onPause so the analytics page start and end are paired.
		MobclickAgent.onPageStart("注册详情页");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("注册详情页");
		MobclickAgent.onPause(this);
	}
}
