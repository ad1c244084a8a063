/*
 * Edits the user's profile. onCreate fills eight EditTexts from intent extras named by KEYS, whose
 * order matches the fields array index by index, so value(i) and KEYS[i] always refer to the same
 * field. The record button toggles a VoiceRecorder and keeps the path of the last finished
 * recording. Save validates the form, stops any recording in progress and runs SaveAsy. SaveAsy
 * sends the fields through AppContext.updateUserInfo off the main thread; on state 1 it stores
 * them in user_preferences, returns them with RESULT_CODE and finishes.
 */
package com.dalvovel.chat.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.util.VoiceRecorder;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.bean.Entity;
import com.dalvovel.chat.utils.UIHelper;

/**
 * The profile form opened by DetailInfoActicity (request 1002): nickname, signature, orientation,
 * birthday, interest, profession, hometown, place and a voice intro. It answers with result code
 * 1002 and the saved fields.
 */
public class DetailInfoEditActicity extends BaseActivity implements OnClickListener {

	/**
	 * The result code the caller looks for when this screen answers.
	 */
	public static final int RESULT_CODE = 1002;

	/**
	 * Index 0 (nickname) and index 3 (birthday) are checked by position below, so reordering this
	 * array also changes which field is validated.
	 */
	private static final String[] KEYS = { "nickname", "title", "sexual", "birthday", "interest",
			"profession", "hometown", "place" };

	private EditText[] fields;
	private Button btnRecord;
	private TextView tvVoice;
	private VoiceRecorder voiceRecorder;
	/**
	 * True between a successful start and the next stop. It decides what the record button does
	 * and whether save must stop a recording first.
	 */
	private boolean recording;
	/**
	 * Starts as the path saved in preferences and is replaced by each stopped recording. It is
	 * written back to preferences only when a save succeeds.
	 */
	private String voicePath;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_info_edit);
		fields = new EditText[] { (EditText) findViewById(R.id.et_nickname),
				(EditText) findViewById(R.id.et_title), (EditText) findViewById(R.id.et_sexual),
				(EditText) findViewById(R.id.et_birthday), (EditText) findViewById(R.id.et_interest),
				(EditText) findViewById(R.id.et_profession), (EditText) findViewById(R.id.et_hometown),
				(EditText) findViewById(R.id.et_place) };
		Intent intent = getIntent();
		for (int i = 0; i < KEYS.length; i++) {
			String value = intent.getStringExtra(KEYS[i]);
			fields[i].setText(value == null ? "" : value);
		}
		btnRecord = (Button) findViewById(R.id.btn_record);
		tvVoice = (TextView) findViewById(R.id.tv_voice);
		// An earlier recording found in preferences is marked as already recorded.
		voicePath = getSharedPreferences("user_preferences", MODE_PRIVATE).getString("voicePath", null);
		if (voicePath != null)
			tvVoice.setText("已录制");
		voiceRecorder = new VoiceRecorder(new Handler());
		pd = new ProgressDialog(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		btnRecord.setOnClickListener(this);
	}

	private String value(int i) {
		return fields[i].getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_record:
			if (!recording) {
				// A null result means recording did not start. The toast is shown and the state is
				// left unchanged.
				if (voiceRecorder.startRecording(null, null, this) == null) {
					UIHelper.Toast(this, getString(R.string.recoding_fail));
					return;
				}
				recording = true;
				btnRecord.setText("停止录音");
				tvVoice.setText("正在录音...");
			} else {
				recording = false;
				// The length returned by the recorder is shown followed by a double quote, e.g. 7
				// becomes 7".
				int length = voiceRecorder.stopRecoding();
				voicePath = voiceRecorder.getVoiceFilePath();
				btnRecord.setText("重新录音");
				tvVoice.setText(length + "\"");
			}
			break;
		case R.id.save:
			if (TextUtils.isEmpty(value(0))) {
				UIHelper.Toast(this, "昵称不能为空");
			} else if (value(3).length() > 0 && !value(3).matches("\\d{4}-\\d{2}-\\d{2}")) {
				UIHelper.Toast(this, "生日格式为yyyy-MM-dd");
			} else {
				// A recording still running is stopped first so voicePath names a finished file
				// before saving.
				if (recording) {
					recording = false;
					voiceRecorder.stopRecoding();
					voicePath = voiceRecorder.getVoiceFilePath();
				}
				new SaveAsy().execute();
			}
			break;
		}
	}

	/** The birthday as the server and user_preferences keep it: yyyy-MM-dd HH:mm:ss. */
	private String fullBirthday() {
		String birthday = value(3);
		// After validation the birthday is either empty or 10 characters long. "1990-05-01"
		// becomes "1990-05-01 00:00:00", and an empty field becomes null.
		return birthday.length() == 10 ? birthday + " 00:00:00" : null;
	}

	public class SaveAsy extends AsyncTask<Void, Void, Entity> {

		@Override
		protected void onPreExecute() {
			pd.setMessage("正在提交网络数据...");
			pd.show();
		}

		@Override
		protected Entity doInBackground(Void... params) {
			// The user id comes from the "userid" extra and defaults to 0 when it is missing.
			return AppContext.getInstance().updateUserInfo(getIntent().getIntExtra("userid", 0),
					value(0), value(1), value(2), fullBirthday(), value(4), value(5), value(6), value(7));
		}

		@Override
		protected void onPostExecute(Entity result) {
			pd.dismiss();
			// A null result or any state other than 1 counts as failure. Nothing is stored and the
			// form stays open for another try.
			if (result == null || result.getState() != 1) {
				UIHelper.Toast(DetailInfoEditActicity.this, "保存失败，请检查您的网络");
				return;
			}
			SharedPreferences.Editor editor = getSharedPreferences("user_preferences", MODE_PRIVATE).edit();
			Intent data = new Intent();
			int count = 0;
			for (int i = 0; i < KEYS.length; i++) {
				// Preferences get the birthday in full timestamp form (or null), while the result
				// intent gets the field as typed.
				String stored = i == 3 ? fullBirthday() : value(i);
				// the nickname is kept under "nikename", as saveUserInfo stores it
				editor.putString(i == 0 ? "nikename" : KEYS[i], stored);
				data.putExtra(KEYS[i], value(i));
				// Counts the non-empty stored values among the eight. For example, nickname,
				// title, sexual, birthday, interest and place filled gives 6, so the profile is
				// reported complete.
				if (!TextUtils.isEmpty(stored))
					count++;
			}
			// A null path leaves any earlier saved voice path in place rather than erasing it.
			if (voicePath != null)
				editor.putString("voicePath", voicePath);
			editor.commit();
			data.putExtra("isCurrentUserInfoComplete", count >= 6);
			UIHelper.Toast(DetailInfoEditActicity.this, "信息保存成功");
			setResult(RESULT_CODE, data);
			finish();
		}
	}
}
