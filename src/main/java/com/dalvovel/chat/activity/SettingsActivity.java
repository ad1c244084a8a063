/*
 * Lets the user switch four message-notification settings and reach other settings screens. Each
 * checkbox is loaded from PreferenceUtils in onCreate before its listener is attached. Afterwards
 * one shared listener saves each change to PreferenceUtils and applies it to EMChatManager's chat
 * options at once. A shared click listener handles back, blacklist, activity page, ranking,
 * version check and logout by view id.
 */
package com.dalvovel.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.bean.URLs;
import com.dalvovel.chat.utils.PreferenceUtils;
import com.dalvovel.chat.utils.UIHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;

/**
 * 设置
 *
 */
public class SettingsActivity extends BaseActivity {

	private CheckBox mNotification, mSound, mVibrate, mSpeaker;

	/**
	 * One listener serves all four checkboxes and tells them apart by comparing object identity.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Each change is written twice: to stored preferences so it is reloaded later, and to
			// the live chat options so it takes effect now.
			PreferenceUtils pu = PreferenceUtils.getInstance(SettingsActivity.this);
			EMChatOptions options = EMChatManager.getInstance().getChatOptions();
			if (buttonView == mNotification) {
				pu.setSettingMsgNotification(isChecked);
				options.setNotifyBySoundAndVibrate(isChecked);
			} else if (buttonView == mSound) {
				pu.setSettingMsgSound(isChecked);
				options.setNoticeBySound(isChecked);
			} else if (buttonView == mVibrate) {
				pu.setSettingMsgVibrate(isChecked);
				options.setNoticedByVibrate(isChecked);
			} else if (buttonView == mSpeaker) {
				pu.setSettingMsgSpeaker(isChecked);
				options.setUseSpeaker(isChecked);
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.tv_black_list:
				startActivity(new Intent(SettingsActivity.this, BlacklistActivity0.class));
				break;
			case R.id.tv_active:
				// The activity page and the ranking page open the same ActiveActivity with
				// different URLs; only the activity page shows a share button.
				startActivity(new Intent(SettingsActivity.this, ActiveActivity.class)
						.putExtra("url", URLs.ACTIVE_DETAIL).putExtra("mShowShareBtn", true));
				break;
			case R.id.tv_rank:
				startActivity(new Intent(SettingsActivity.this, ActiveActivity.class)
						.putExtra("url", URLs.ACTIVE_RANKING).putExtra("mShowShareBtn", false));
				break;
			case R.id.tv_version:
				AppContext.getInstance().checkVersion(SettingsActivity.this);
				break;
			case R.id.btn_logout:
				UIHelper.showLogoutDialog(SettingsActivity.this);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		PreferenceUtils pu = PreferenceUtils.getInstance(this);
		mNotification = (CheckBox) findViewById(R.id.cb_notification);
		mSound = (CheckBox) findViewById(R.id.cb_sound);
		mVibrate = (CheckBox) findViewById(R.id.cb_vibrate);
		mSpeaker = (CheckBox) findViewById(R.id.cb_speaker);
		mNotification.setChecked(pu.getSettingMsgNotification());
		mSound.setChecked(pu.getSettingMsgSound());
		mVibrate.setChecked(pu.getSettingMsgVibrate());
		mSpeaker.setChecked(pu.getSettingMsgSpeaker());
		// The listeners are attached only after setChecked, so loading the saved values fires no
		// writes.
		mNotification.setOnCheckedChangeListener(onCheckedChangeListener);
		mSound.setOnCheckedChangeListener(onCheckedChangeListener);
		mVibrate.setOnCheckedChangeListener(onCheckedChangeListener);
		mSpeaker.setOnCheckedChangeListener(onCheckedChangeListener);

		findViewById(R.id.back).setOnClickListener(onClickListener);
		findViewById(R.id.tv_black_list).setOnClickListener(onClickListener);
		findViewById(R.id.tv_active).setOnClickListener(onClickListener);
		findViewById(R.id.tv_rank).setOnClickListener(onClickListener);
		findViewById(R.id.tv_version).setOnClickListener(onClickListener);
		findViewById(R.id.btn_logout).setOnClickListener(onClickListener);
	}
}
