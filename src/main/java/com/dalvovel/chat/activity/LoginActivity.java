/*
 * Collects a phone number and password, checks their format with StringUtils, and hands a login
 * entity to AppContext.userRegister. The register button opens RegisterInfoActivity instead. The
 * phone field is prefilled with the account name last saved in user_preferences.
 */
package com.dalvovel.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.bean.User;
import com.dalvovel.chat.utils.StringUtils;
import com.dalvovel.chat.utils.UIHelper;

/**
 * 登录
 *
 */
public class LoginActivity extends BaseActivity {

	private EditText et_phone;
	private EditText et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		// 上次登录的账号
		et_phone.setText(getSharedPreferences("user_preferences", MODE_PRIVATE).getString(
				AppContext.getInstance().PREF_USERNAME, ""));
	}

	public void login(View view) {
		// Both values are trimmed before they are checked and before they are sent.
		String phone = et_phone.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		// Checks run in order and only the first one that fails shows a toast, so a bad phone
		// number hides any password problem.
		if (!StringUtils.isMobilePhone(phone)) {
			UIHelper.Toast(this, "号码格式错误，重新输入");
		} else if (!StringUtils.isUsablePassword(password)) {
			UIHelper.Toast(this, "密码：6-16字母或数字");
		} else {
			// Login goes through userRegister with the entity built by User.getLoginEntity. What
			// happens after the request is handled there.
			AppContext.getInstance().userRegister(this, User.getLoginEntity(phone, password));
		}
	}

	public void register(View view) {
		startActivity(new Intent(this, RegisterInfoActivity.class));
	}
}
