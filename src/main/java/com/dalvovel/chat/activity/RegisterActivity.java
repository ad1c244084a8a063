/*
 * Runs the second registration step. It takes the profile extras passed in by
 * RegisterInfoActivity, checks the phone number, SMS code and password, and then calls
 * AppContext.userRegister. The flag copied from AppContext picks one of two SMS paths. On the
 * server path, VerifyCodeAsy requests the code and register calls doRegister directly. On the
 * SMSSDK path, register only submits the code, and the SDK callback calls doRegister on the UI
 * thread once the code is accepted. A countdown thread feeds countdownHandler to keep the code
 * button disabled, and onDestroy stops the thread and unregisters the SDK handler and the SMS
 * receiver.
 */
package com.dalvovel.chat.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.SMSReceiver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.Constant;
import com.dalvovel.chat.R;
import com.dalvovel.chat.bean.Entity;
import com.dalvovel.chat.bean.User;
import com.dalvovel.chat.task.BaseAsyncTask;
import com.dalvovel.chat.utils.StringUtils;
import com.dalvovel.chat.utils.UIHelper;

import java.io.UnsupportedEncodingException;

import org.apache.commons.httpclient.HttpException;

/**
 * 注册
 * 
 */
public class RegisterActivity extends BaseActivity {
	private EditText userNameEditText; // 帐号
	private EditText passwordEditText; // 密码
	private EditText invitation_code; // 邀请码
	private Button btn_verify; // 获取短信验证码按钮
	private EditText verifyEditText; // 短信验证码
	private EditText confirmPwdEditText; // 确认密码
	/**
	 * Set on each verify call and interrupted in onDestroy or when the server rejects the send
	 * request; interrupting it resets the button through countdownHandler.
	 */
	private Thread verifyThread; // 验证码读秒线程
	private CheckBox cbox_agree; // 同意用户协议和隐私条款复选框
	/**
	 * Copied from AppContext in onCreate; true means the server sends and checks SMS codes and
	 * SMSSDK is never initialised.
	 */
	private boolean mIsServiceSms;
	private String sex;
	private String nikename;
	private String birthday;
	private String face_url;
	/**
	 * Read from the code field in register before doRegister runs, so doRegister sends the value
	 * the user submitted.
	 */
	private String smsCode;
	/**
	 * 手机短信注册的处理接收器
	 */
	private EventHandler smsEventHandler;
	/**
	 * 短信监听器
	 */
	private SMSReceiver mSmsReceiver;
	
	/**
	 * Keys passed to showAboutLegalInfoByPopupWindow to choose which bundled HTML page to load.
	 */
	private final int PRIVACY_STATEMENT_HTML = 1;
	private final int USER_PROTOCOL_HTML = 2;
	
	/**
	 * Created while the activity is constructed, so it handles messages on the UI thread. msg.what
	 * carries the seconds left; 0 restores the label and makes the button clickable again, and any
	 * other value is shown, e.g. 42 shows "42S".
	 */
	private Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				btn_verify.setText("获取验证码");
				btn_verify.setClickable(true);
			} else {
				btn_verify.setText(msg.what + "S");
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		getInfoData();
		// onStart runs after onCreate, so this flag is already set when onStart decides whether to
		// initialise the SDK.
		mIsServiceSms = AppContext.getInstance().mIsServiceSms;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 使用服务器发送短信时不需要初始化短信sdk；再次启动时沿用已注册的回调
		if (!mIsServiceSms && smsEventHandler == null) {
			initMob();
		}

	}

	private void initMob() {
		// Must run before registerEventHandler and before verify or register call
		// getVerificationCode or submitVerificationCode.
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		// EventHandler：处理SMSSDK 返回结果的回调
		smsEventHandler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// 处理返回的结果
				if (result == -1) { // 完成
					if (event == 3) {// 提交验证码成功，注册用户
						// Registration touches the views and starts the request, so it is posted
						// to the UI thread whatever thread afterEvent is called on.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {// 处理信息，在UI线程中执行
								doRegister();
							}
						});
					} else if (event == 2) { // 已发送验证码
						// Created and registered once per activity instance, so repeated code
						// requests do not stack receivers; the listener fills the code field from
						// the incoming message.
						if (mSmsReceiver == null) {
							mSmsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener() {

										@Override
										public void onReadVerifyCode(String code) {
											verifyEditText.setText(code);
										}
									});
							IntentFilter intentFilter = new IntentFilter(
									"android.provider.Telephony.SMS_RECEIVED");
							registerReceiver(mSmsReceiver, intentFilter);
						}
					}
				} else {
					// 处理错误
					String msgErr = ((Throwable) data).getMessage();
					// Default text kept if the error message is not JSON; fastjson throws
					// JSONException in that case, and the empty catch leaves this value.
					String errMsg = "验证码错误";
					try {
						errMsg = JSON.parseObject(msgErr).getString("description");
					} catch (JSONException e) {
					}
					// A final copy is needed because the anonymous Runnable can only capture final
					// locals.
					final String tempErr = errMsg;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UIHelper.Toast(RegisterActivity.this, tempErr);
						}
					});

				}
			}
		};
		// EventHandler：注册SDK回调
		SMSSDK.registerEventHandler(smsEventHandler);
	}

	private void initView() {
		userNameEditText = (EditText) this.findViewById(R.id.username);
		passwordEditText = (EditText) this.findViewById(R.id.password);
		confirmPwdEditText = (EditText) this.findViewById(R.id.confirm_password);
		verifyEditText = (EditText) this.findViewById(R.id.verify);
		invitation_code=(EditText)this.findViewById(R.id.invitation_code);
		btn_verify = (Button) this.findViewById(R.id.btn_verify);
		cbox_agree = (CheckBox) this.findViewById(R.id.cbox_agree);
		// Pressing the keyboard's Go action on the last field submits the form; returning false
		// lets the default editor handling continue.
		invitation_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_GO) {
							register(null);
						}
						return false;
					}
		});
	}

	/**
	 * Any extra that is missing comes back null and is passed to User.getRegisterEntity as null.
	 */
	private void getInfoData() {
		Intent intent = getIntent();
		sex = intent.getStringExtra("sex");
		face_url = intent.getStringExtra("face");
		nikename = intent.getStringExtra("nikename");
		birthday = intent.getStringExtra("birthday");
	}

	/**
	 * 获取短信验证码
	 * 
	 * @param view
	 */
	public void verify(View view) {
		String mobileNumber = userNameEditText.getText().toString().trim();
		if (!StringUtils.isMobilePhone(mobileNumber)) {
			UIHelper.Toast(this, "号码格式错误，重新输入");
			return;
		}

		// Both paths start the same countdown below. On the server path, VerifyCodeAsy can cut the
		// countdown short if the send fails.
		if (!mIsServiceSms) {
			SMSSDK.getVerificationCode("86", mobileNumber);
		} else {
			new VerifyCodeAsy().execute(mobileNumber);
		}

		// Disabled here and re-enabled only when countdownHandler receives 0.
		btn_verify.setClickable(false);
		btn_verify.setText("60S");
		verifyThread = new Thread() {
			public void run() {
				// Counts down from Constant.VERIFY_TIME, posting each value after a one-second
				// sleep. If it were 60, the posts would be 59, 58, … 0, and the last post
				// re-enables the button.
				int i = Constant.VERIFY_TIME;
				while (i > 0) {
					i--;
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt during sleep posts 0 so the button is restored before the
						// thread exits.
						countdownHandler.sendEmptyMessage(0);
						return;
					}
					countdownHandler.sendEmptyMessage(i);
				}
			}
		};
		verifyThread.start();
	}

	/**
	 * 勾选、取消勾选--同意用户协议和隐私条款
	 * @param view
	 */
	public void agree(View view) {
		((CheckBox) view).setChecked(((CheckBox) view).isChecked());
	}

	/**
	 * 注册
	 * 
	 * @param view
	 */
	public void register(View view) {
		// checkRegisterData shows its own toast and returns false on the first failing field, so
		// nothing is sent unless every check passes.
		if (checkRegisterData()) {
			smsCode = verifyEditText.getText().toString().trim();
			String mobileNumber = userNameEditText.getText().toString().trim();
			if (!StringUtils.isMobilePhone(mobileNumber)) {
				UIHelper.Toast(this, "号码格式错误，重新输入");
				return;
			}
			if (mIsServiceSms) {
				doRegister();
			} else {
				// On the SDK path registration is not done here; it continues in the
				// smsEventHandler callback once the SDK reports the code as accepted.
				SMSSDK.submitVerificationCode("86", mobileNumber, smsCode);
			}
		}
	}

	private void doRegister() {
		String username = userNameEditText.getText().toString().trim();
		String pwd = passwordEditText.getText().toString().trim();
		String invitationCode = invitation_code.getText().toString().trim();
		// An empty invitation code is passed as null rather than as an empty string.
		if(TextUtils.isEmpty(invitationCode)){
			invitationCode=null;
		}
		// On the SDK path this runs only from the success callback, after the SDK has accepted the
		// code, so a fixed "000000" is sent in place of the typed code; on the server path the
		// typed smsCode goes to the server.
		AppContext.getInstance().userRegister(
				RegisterActivity.this,
				User.getRegisterEntity(
						username,
						nikename,
						pwd,
						sex,
						birthday,
						face_url,
						mIsServiceSms?smsCode:"000000",
						invitationCode));
	}

	/**
	 * 查看用户协议
	 * 
	 * @param view
	 */
	public void lookUserProtocol(View view) {
		showAboutLegalInfoByPopupWindow(USER_PROTOCOL_HTML);
	}

	/**
	 * 查看隐私条款
	 * 
	 * @param view
	 */
	public void lookPrivacyStatement(View view) {
		showAboutLegalInfoByPopupWindow(PRIVACY_STATEMENT_HTML);
	}

	public void back(View view) {
		finish();
	}

	/**
	 * 检察输入的数据
	 * @return
	 */
	private boolean checkRegisterData() {
		// Checks run in order: agreement box, phone format, code present, code format, password
		// format, password match. Only the first failure is reported.
		boolean result = false;
		if (!cbox_agree.isChecked()) {
			UIHelper.Toast(this, "请勾选同意用户协议和隐私条款");
		} else {
			String mobileNumber = userNameEditText.getText().toString().trim();
			if (!StringUtils.isMobilePhone(mobileNumber)) {
				UIHelper.Toast(this, "号码格式错误，重新输入");
			} else {
				if (TextUtils.isEmpty(verifyEditText.getText().toString().trim())) {
					UIHelper.Toast(this, "验证码不能为空");
				} else if (!StringUtils.isUsableverify(verifyEditText.getText().toString().trim())) {
					UIHelper.Toast(this, "6位数字 验证码");
				} else {
					String password = passwordEditText.getText().toString().trim();
					if (!StringUtils.isUsablePassword(password)) {
						UIHelper.Toast(this, "密码：6-16字母或数字");
					} else if (!TextUtils.equals(password, confirmPwdEditText.getText().toString().trim())) {
						UIHelper.Toast(this, "密码不一致，请重新输入");
					} else {
						result = true;
					}
				}
			}
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name passed to onPageStart matches the one passed to onPageEnd in onPause, so
		// the analytics page is paired.
		MobclickAgent.onPageStart("注册账号页");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("注册账号页");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 弹出PopupWindow--显示关于法律的信息
	 * @param htmlId
	 */
	private void showAboutLegalInfoByPopupWindow(int htmlId) {

		// Inflated with a null parent because the view becomes the root of the PopupWindow below.
		View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_about_legal, null);
		String url = "";
		// Each known key maps to an HTML file under the app's assets.
		switch (htmlId) {
		case PRIVACY_STATEMENT_HTML:// 隐私条款
			url = "file:///android_asset/privacy_statement.html";
			break;
		case USER_PROTOCOL_HTML:// 用户协议
			url = "file:///android_asset/user_protocol.html";
			break;
		default:
			break;
		}

		WebView wb = (WebView) view.findViewById(R.id.wv_show_content);
		wb.loadUrl(url);
		// Fills the screen and is focusable, so it takes input until the close button dismisses
		// it.
		final PopupWindow popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		Button closeBtn = (Button) view.findViewById(R.id.btn_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		// Anchored to the decor view and centred over the whole window.
		popWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	@Override
	protected void onDestroy() {
		// Interrupting makes the countdown thread post 0 and exit instead of continuing to post to
		// the handler.
		if (verifyThread != null) {
			verifyThread.interrupt();
		}
		if (smsEventHandler != null) {
			SMSSDK.unregisterEventHandler(smsEventHandler);
		}
		// 如果注册了短信接受器则取消注册
		if (mSmsReceiver != null) {
			unregisterReceiver(mSmsReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Calls AppContext.sendCode off the UI thread and reports the result on the UI thread. State 1
	 * counts as success; any other state shows the server's message and stops the countdown.
	 */
	public class VerifyCodeAsy extends BaseAsyncTask<String, Void, Entity> {
		private String phone;

		@Override
		protected Entity doInBackground(String... params) {
			try {
				phone = params[0];
				return AppContext.sendCode(phone);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			}
			// Either caught exception ends here, and onPostExecute treats the null as a data
			// error.
			return null;
		}

		@Override
		protected void onPostExecute(Entity result) {
			super.onPostExecute(result);
			if (result == null) {
				UIHelper.Toast(getApplicationContext(), "数据错误");
			} else {
				if (result.getState() != 1) {
					UIHelper.Toast(getApplicationContext(), result.getMessage());

					// Interrupting the countdown makes its thread post 0, which re-enables the
					// button so the user can request again.
					if (verifyThread != null) {
						btn_verify.setText("获取验证码");
						verifyThread.interrupt();
					}
				} else {
					UIHelper.Toast(getApplicationContext(), "验证码已发送");
				}

			}

		}
	}

}
