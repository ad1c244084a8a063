/*
 * Acts as the app-wide singleton that initialises the chat SDK, OSS uploads, analytics and
 * notifications, but only in the process whose name resolves as an installed package. It caches
 * the logged-in user's profile from the user_preferences file and the last location from
 * client_preferences, using lazy getters and setters that keep memory and disk in step.
 * Registration and login run as callback chains: location fix, optional avatar upload, ApiClient
 * request, saving the profile, then chat-server login. Most server calls are thin ApiClient
 * wrappers that print exceptions and return null, and several post toasts through a passed
 * activity so they can run off the UI thread.
 */
package com.dalvovel.chat;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.model.OSSResponseInfo;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.easemob.util.ImageUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;
import com.dalvovel.chat.activity.BaseActivity;
import com.dalvovel.chat.activity.ChatActivity;
import com.dalvovel.chat.activity.MainActivity;
import com.dalvovel.chat.bean.Entity;
import com.dalvovel.chat.bean.HomeInfo;
import com.dalvovel.chat.bean.ImgItem;
import com.dalvovel.chat.bean.MyInfo;
import com.dalvovel.chat.bean.NotifyList;
import com.dalvovel.chat.bean.PageData;
import com.dalvovel.chat.db.DbOpenHelper;
import com.dalvovel.chat.db.MyInfoDao;
import com.dalvovel.chat.db.UserDao;
import com.dalvovel.chat.domain.BlumCommentInfo;
import com.dalvovel.chat.domain.Letter;
import com.dalvovel.chat.domain.User;
import com.dalvovel.chat.domain.WaywardCommentInfo;
import com.dalvovel.chat.receiver.VoiceCallReceiver;
import com.dalvovel.chat.task.BaseAsyncTask;
import com.dalvovel.chat.task.CommonCallBack;
import com.dalvovel.chat.task.DoBlackAsy;
import com.dalvovel.chat.task.LocationCallback;
import com.dalvovel.chat.utils.ApiClient;
import com.dalvovel.chat.utils.CommonUtils;
import com.dalvovel.chat.utils.DownloadImageUtils;
import com.dalvovel.chat.utils.FileUtils;
import com.dalvovel.chat.utils.JsonUtils;
import com.dalvovel.chat.utils.OSSUtils;
import com.dalvovel.chat.utils.PreferenceUtils;
import com.dalvovel.chat.utils.StringUtils;
import com.dalvovel.chat.utils.UIHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpException;
import org.w3c.dom.Document;

/**
 * Per-process state: instance and applicationContext are assigned in onCreate, so every static
 * helper that reads instance depends on onCreate having passed the process check.
 */
public class AppContext extends Application {

	private final String LOG_TAG = AppContext.class.getSimpleName();

	// prefer name
	private static final String PREF_PWD = "password";
	/**
	 * Keys into user_preferences; saveUserInfo writes several of the same keys as literal strings
	 * ('username', 'nikename', 'id', 'emId', 'header'), so renaming a constant needs the matching
	 * literal changed too.
	 */
	public final String PREF_USERNAME = "username";
	public final String PREF_NIKENAME = "nikename";
	public final String PREF_USERID = "id";
	public final String PREF_EMID = "emId";
	public final String PREF_ORID = "chatCode";
	public final String PREF_HEADER = "header";
	/**
	 * PREF_LAT, PREF_ROAM and PREF_LON belong to client_preferences, not user_preferences, so the
	 * clear in logout leaves the last location in place.
	 */
	public final String PREF_LAT = "latitude";
	public final String PREF_ROAM = "roam";
	public final String PREF_LON = "longitude";
	/**
	 * In-memory copies of the stored profile; each getter treats null (or 0 for userId) as not yet
	 * loaded and reads SharedPreferences on demand.
	 */
	private String userName = null;
	private String nikename = null;
	private String password = null;
	private int userId;
	private String emId;
	private String orId;
	private String header;
	/**
	 * Kept as the decimal strings written by setLocation; getLatLon joins them as
	 * 'latitude,longitude'.
	 */
	private String longitude;
	private String latitude;
	/**
	 * Result of the latest isNetworkConnected call; it goes stale until that method runs again.
	 */
	public boolean isNetwork;
	/**
	 * Set by addNewTrend, cleared by dealNewTrend and read by hasNewTrend.
	 */
	public boolean hasNewMsg;
	/**
	 * Registered through setMainAct; logout and addNewTrend act on it only when non-null, and
	 * logout drops the reference.
	 */
	private MainActivity mainAct;
	/**
	 * Filled asynchronously by mIsServiceSms(); false when offline, when the request fails, or
	 * when the server does not answer 'true'.
	 */
	public boolean mIsServiceSms;

	/**
	 * Set to this Application in onCreate; stays null in a process whose name getAppName cannot
	 * resolve.
	 */
	public static Context applicationContext;
	/**
	 * Null means not loaded: getContactList fills it from UserDao on demand and logout resets it
	 * to null.
	 */
	private Map<String, User> contactList;
	private static AppContext instance;
	// login user nick
	public static String currentUserNick = "";

	public AppContext() {
	}

	public void setMainAct(MainActivity mainAct) {
		this.mainAct = mainAct;
	}

	public MainActivity getMainAct() {
		return mainAct;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 获取到主进程的名字
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		// 如果APP启动了某个service（或者其他的进程）
		// 这个application会在其他进程 也会被调用
		// 为了防止SDK重新初始化
		// 增加这个判断，如果这个进程的名字等于包名则初始化，其他的不初始化

		if (processAppName == null || processAppName.equals("")) {
			// Returning here also leaves instance and applicationContext null in this process, so
			// getInstance() returns null there.
			return;
		}
		// init OSS
		OSSUtils.initOSS(getApplicationContext());
		MobclickAgent.openActivityDurationTrack(false);
		// Sessions resumed within 120000 ms (two minutes) of leaving count as the same analytics
		// session.
		MobclickAgent
				.setSessionContinueMillis(120000L);
		// Assigned before the SDK init below, which receives applicationContext.
		applicationContext = this;
		instance = this;
		// 初始化环信SDK
		EMChat.getInstance().init(applicationContext);
		// debugmode设为true后，就能看到sdk打印的log了
		EMChat.getInstance().setDebugMode(false);
		Log.d("EMChat Demo", "initialize EMChat SDK");
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setAcceptInvitationAlways(false);
		options.setUseRoster(true);
		// Sound, vibration and speaker options are read from PreferenceUtils once, at startup, in
		// this method.
		options.setNotifyBySoundAndVibrate(PreferenceUtils.getInstance(
				applicationContext).getSettingMsgNotification());
		options.setNoticeBySound(PreferenceUtils.getInstance(
				applicationContext).getSettingMsgSound());
		options.setNoticedByVibrate(PreferenceUtils.getInstance(
				applicationContext).getSettingMsgVibrate());
		options.setUseSpeaker(PreferenceUtils.getInstance(applicationContext)
				.getSettingMsgSpeaker());

		// 设置notification点击listener，跳转的intent为ChatActivity
		options.setOnNotificationClickListener(new OnNotificationClickListener() {

			@Override
			public Intent onNotificationClick(EMMessage message) {
				Intent intent = new Intent(applicationContext,
						ChatActivity.class);
				// The returned intent opens ChatActivity; chatType 1 marks a one-to-one chat and 2
				// a group chat in its extras.
				EMMessage.ChatType chatType = message.getChatType();
				if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
					intent.putExtra("userId", message.getFrom());
					intent.putExtra("chatType", 1);
					String chatNikeName = "";
					String chatHeader = "";
					int chatUserId = 0;
					// If any attribute is missing, the exception skips the remaining reads; a
					// message without chatNikeName therefore yields an empty nickname, an empty
					// header and user id 0 in the intent.
					try {
						chatNikeName = message
								.getStringAttribute("chatNikeName");
						chatHeader = message
								.getStringAttribute("chatHeader");
						chatUserId = message
								.getIntAttribute("chatUserId");
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					intent.putExtra("chatNikeName",
							chatNikeName);
					intent.putExtra("chatHeader", chatHeader);
					intent.putExtra("chatUserId", chatUserId);
				} else { // 群聊信息
					// message.getTo()为群聊id
					intent.putExtra("groupId", message.getTo());
					intent.putExtra("chatType", 2);
				}
				return intent;
			}
		});
		// MyConnectionListener reacts to disconnect codes for the whole application lifetime.
		EMChatManager.getInstance().addConnectionListener(
				new MyConnectionListener());
		// notification提示声音
		options.setNotifyRingUri(Uri.parse("android.resource://com.dalvovel.chat/2131099648"));
		options.setNotifyText(new OnMessageNotifyListener() {
			@Override
			public String onNewMessageNotify(EMMessage message) {
				// 根据message的属性提示不同文字
				try {
					// A bottle attribute of 1 (default 0 when absent) selects the reply wording;
					// otherwise the sender's chatNikeName is used, and the generic text below is
					// the fallback when it is empty or cannot be read.
					if (message.getIntAttribute("bottle", 0) == 1) {
						return "你有一条来信回复";
					} else {
						String chatNikeName = message
								.getStringAttribute("chatNikeName");
						if (!TextUtils.isEmpty(chatNikeName)) {
							return chatNikeName + "发来了一条消息哦";
						}
					}
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				return "你有一条新信息";
			}

			@Override
			public String onLatestMessageNotify(EMMessage message,
					int fromUsersNum, int messageNum) {
				// Summary line for grouped notifications, e.g. 3 senders and 5 messages give
				// '3个联系人，发来了5条消息'.
				return fromUsersNum + "个联系人，发来了" + messageNum + "条消息";
			}

			@Override
			public String onSetNotificationTitle(EMMessage message) {
				// 修改标题
				if (message.getIntAttribute("bottle", 0) == 1) {
					return "偶然信封";
				}
				return "偶然  新消息提醒";
			}

			@Override
			public int onSetSmallIcon(EMMessage message) {
				return 0;
			}
		});

		// 注册语音电话广播
		IntentFilter callFilter = new IntentFilter(EMChatManager.getInstance()
				.getIncomingVoiceCallBroadcastAction());
		// The filter's action comes from EMChatManager, so this receiver sees only the
		// incoming-call broadcasts announced by the chat SDK; it is registered on the Application
		// context.
		VoiceCallReceiver callReceiver = new VoiceCallReceiver();
		registerReceiver(callReceiver, callFilter);

	}

	/**
	 * Returns null until onCreate has run past the process-name check.
	 */
	public static AppContext getInstance() {
		return instance;
	}

	/**
	 * Registers clientId with the server only when no id is cached, the id differs, or the
	 * logged-in user changed; e.g. the same client id with user 12 replacing user 7 triggers a new
	 * bind. The 'cid' cache is updated only after bindClient returns non-null without throwing, so
	 * a failed bind is tried again on the next call. The network request runs on the caller's
	 * thread.
	 */
	public void bindPushId(String clientId) {
		SharedPreferences sp = getSharedPreferences("cid", Context.MODE_PRIVATE);
		String cid_clientId = sp.getString("cid_clientId", null);
		int cid_userId = sp.getInt("cid_userId", 0);
		if (TextUtils.isEmpty(cid_clientId)
				|| !cid_clientId.equals(clientId)
				|| getInstance().getUserId() != cid_userId) {
			cid_clientId = clientId;
			try {
				if (ApiClient.bindClient(getInstance(), getInstance().getUserId(),
						cid_clientId, "android") == null) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("cid_clientId", cid_clientId);
			edit.putInt("cid_userId", getInstance().getUserId());
			edit.commit();
		}
	}

	/**
	 * Sends a text saying the user followed toEmId, carrying both users' id, nickname and header
	 * as attributes; the chatNikeName, chatHeader and chatUserId names match what the notification
	 * handlers in onCreate read.
	 */
	public void addAttConversation(String toEmId, int toChatUserId,
			String toChatNikeName, String toChatHeader, int friend) {
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(toEmId);
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setAttribute("chatUserId", getUserId());
		message.setAttribute("chatNikeName", getNikename());
		message.setAttribute("chatHeader", getHeader());
		message.setAttribute("toChatUserId", toChatUserId);
		message.setAttribute("toChatNikeName",
				toChatNikeName);
		message.setAttribute("toChatHeader", toChatHeader);
		message.setAttribute("friend", friend);
		TextMessageBody txtBody = new TextMessageBody("我已经关注了你 \n\n"
				+ "\t\t\t--" + getNikename());
		message.addBody(txtBody);
		message.setReceipt(toEmId);
		// The message is added to the local conversation before sending, so it is in history even
		// if sendMessage throws; that exception is only printed.
		conversation.addMessage(message);
		try {
			EMChatManager.getInstance().sendMessage(message);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads contacts from UserDao only once and only while a username is stored; with no logged-in
	 * user it returns null or whatever setContactList last stored.
	 */
	public Map<String, User> getContactList() {
		if (getUserName() != null && contactList == null) {
			UserDao dao = new UserDao(applicationContext);
			// 获取本地好友
			contactList = dao.getContactList();
		}

		return contactList;
	}

	/**
	 * 设置好友user list到内存中
	 * 
	 * @param contactList
	 */
	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public void setStrangerList(Map<String, User> strangerList) {
	}

	/**
	 * 获取当前登陆用户名
	 * 
	 * @return
	 */
	public String getUserName() {
		if (userName == null) {
			userName = getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString(
					PREF_USERNAME, null);
		}
		return userName;
	}

	/**
	 * 0 doubles as 'not loaded', so while no id is stored every call rereads preferences and
	 * returns 0.
	 */
	public int getUserId() {
		if (userId == 0) {
			userId = getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getInt(
					PREF_USERID, 0);
		}
		return userId;
	}

	public String getEmId() {
		if (emId == null) {
			emId = getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString(
					PREF_EMID, null);
		}
		return emId;
	}
	public String getORId() {
		if (orId == null) {
			orId = getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString(
					PREF_ORID, null);
		}
		return orId;
	}

	public void setHeader(String newHeader) {
		getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit()
				.putString(PREF_HEADER, newHeader).commit();
		header = newHeader;
	}

	public String getHeader() {
		if (header == null) {
			header = getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString(
					PREF_HEADER, null);
		}
		return header;
	}

	/**
	 * Reloads both coordinates when latitude is not cached and returns null if no latitude was
	 * ever saved. e.g. latitude '30.5' and longitude '114.3' give '30.5,114.3'; callers split on
	 * the comma and pass index 1 (longitude) before index 0 (latitude) to ApiClient.
	 */
	public String getLatLon() {
		String latLon = null;
		if (latitude == null) {
			SharedPreferences sp = getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
			latitude = sp.getString(PREF_LAT, null);
			longitude = sp.getString(PREF_LON, null);
		}
		if (latitude != null) {
			latLon = latitude + "," + longitude;
		}
		return latLon;
	}

	public String getPassword() {
		if (password == null) {
			password = getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString(
					PREF_PWD, null);
		}
		return password;
	}

	public String getNikename() {
		if (nikename == null) {
			nikename = getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString(
					PREF_NIKENAME, null);
		}
		return nikename;
	}

	/**
	 * A null name is ignored, and the field changes only when the commit succeeds, keeping memory
	 * and disk in step.
	 */
	public void setUserName(String username) {
		if (username != null) {
			// 保存用户名
			SharedPreferences preferences = getSharedPreferences(
					"user_preferences", Context.MODE_PRIVATE);
			if (preferences.edit().putString(PREF_USERNAME, username).commit()) {
				userName = username;
			}
		}
	}

	/**
	 * Negative ids are ignored; 0 is stored like any other value and, because getUserId treats 0
	 * as unloaded, reads after setUserId(0) return 0.
	 */
	public void setUserId(int userId) {
		if (userId >= 0) {
			// 保存用户id，0 即清除
			SharedPreferences preferences = getSharedPreferences(
					"user_preferences", Context.MODE_PRIVATE);
			boolean commitFlag = preferences.edit()
					.putInt(PREF_USERID, userId).commit();
			if (commitFlag) {
				this.userId = userId;
			}
		}
	}

	/**
	 * Accepts null, which logout uses to remove the stored password.
	 */
	public void setPassword(String pwd) {
		SharedPreferences preferences = getSharedPreferences("user_preferences",
				Context.MODE_PRIVATE);
		if (preferences.edit().putString(PREF_PWD, pwd).commit()) {
			password = pwd;
		}
	}

	public void logout() {
		logout(true);
	}

	/**
	 * 退出登录,清空数据
	 */
	public void logout(boolean finishMain) {
		// With finishMain false the activity keeps running but is no longer referenced here.
		if (mainAct != null) {
			if (finishMain) {
				mainAct.finish();
			}
			mainAct = null;
		}
		// 先调用sdk logout，在清理app中自己的数据
		EMChatManager.getInstance().logout();

		DbOpenHelper helper = DbOpenHelper.getInstance(applicationContext);
		// Deletes every row of the black_list table so no blocked users carry over to the next
		// account.
		SQLiteDatabase writableDB = helper.getReadableDatabase();
		writableDB.delete("black_list", null, null);
		helper.closeDB();
		// 重置password
		setPassword(null);
		// The old id is captured before setUserId(0) so the unbind request below still names the
		// account that is logging out.
		int oldUserId = getUserId();
		setUserId(0);
		// 清空内存中contactist
		setContactList(null);

		// Clearing wipes every user_preferences key, including emlogin and emPassword, so
		// hasUerInfo and loginEM fail until the next login; the cached userName is then written
		// back, leaving the username as the only stored entry.
		getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit().clear().commit();
		getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit()
				.putString(PREF_USERNAME, userName).commit();
		try {
			// The cid cache is cleared so bindPushId binds again for the next user; an exception
			// from unbindClient is only printed and does not stop the cleanup.
			getSharedPreferences("cid", Context.MODE_PRIVATE).edit().clear().commit();
			ApiClient.unbindClient(this, oldUserId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 请求头里缓存的用户id也清除
		ApiClient.cleanCookie();
	}

	/**
	 * Finds pID among the running processes and returns its name only if getApplicationInfo
	 * resolves that name as a package; for other names it throws, the exception is swallowed and
	 * the loop continues. The result is null when pID is not listed or its name does not resolve.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = processes.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = i.next();
			try {
				if (info.pid == pID) {
					// 只有进程名是应用包名时才能取到应用信息
					pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
				// 非应用主进程，继续查找
			}
		}
		return processName;
	}

	/**
	 * 判断是否有网络
	 * 
	 * @return true:表示网络可用 flase:表示网络不可用
	 */
	public boolean isNetworkConnected() {

		// Side effects on every call: isNetwork is overwritten and a toast is shown when offline,
		// so callers get user feedback without handling it.
		this.isNetwork = CommonUtils.isNetWorkConnected(this);

		if (!this.isNetwork) {
			UIHelper.Toast(this, R.string.network_unavailable);
		}

		return this.isNetwork;
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public String getVersion() {
		String versionName = "";

		PackageManager pm = this.getPackageManager();

		try {
			PackageInfo packinfo = pm.getPackageInfo(this.getPackageName(), 0);

			versionName = packinfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();

			// On lookup failure a fixed error text is returned in place of a version.
			versionName = "版本号错误";
		}

		return versionName;
	}

	public void checkVersion() {
		checkVersion(null);
	}

	/**
	 * 检查版本号
	 */
	public void checkVersion(final FragmentActivity act) {
		final ProgressDialog dialog;
		final int sleepMillis;
		// With an activity the check is user-started: a progress dialog shows and the check begins
		// at once. Without one it runs 30 seconds later, with no dialog and no toast for 'no
		// update' or timeout.
		if (act != null) {
			dialog = new ProgressDialog(act);
			dialog.setMessage("正在检测版本...");
			dialog.show();
			sleepMillis = 0;
		} else {
			sleepMillis = 30 * 1000;
			dialog = null;
		}
		// The wait runs on a separate thread so the caller is not blocked; UmengUpdateAgent.update
		// is called from there afterwards.
		new Thread() {

			@Override
			public void run() {
				try {
					sleep(sleepMillis);
				} catch (InterruptedException e) {
					UmengUpdateAgent.update(AppContext.this);
				}
				UmengUpdateAgent.update(AppContext.this);
			}
		}.start();
		// The listener is set globally on UmengUpdateAgent, so a later checkVersion call replaces
		// it; the dialog is dismissed for any status.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (UpdateStatus.No == updateStatus) {
					if (act != null) {
						UIHelper.Toast(instance, "当前已是最新版本");
					}
				} else if (UpdateStatus.Timeout == updateStatus) {
					if (act != null) {
						UIHelper.Toast(instance, "检测超时");
					}
				} else {
					if (updateStatus == UpdateStatus.Yes) {
						// An update whose log text contains '强制更新' installs a dialog listener that
						// calls logout() when the dialog reports status 6.
						if (updateInfo.updateLog.contains("强制更新")) {
							UmengUpdateAgent
									.setDialogListener(new UmengDialogButtonListener() {

										@Override
										public void onClick(int status) {
											if (status == 6) {
												logout();
											}
										}
									});
						}
					}
				}
			}
		});
	}

	/**
	 * Overwrites the cached userName, password and userId from preferences and returns true only
	 * when username, password and the emlogin flag set in loginEM's success callback are all
	 * present.
	 */
	public boolean hasUerInfo() {
		SharedPreferences preferences = getSharedPreferences("user_preferences",
				Context.MODE_PRIVATE);
		userName = preferences.getString(PREF_USERNAME, null);
		password = preferences.getString(PREF_PWD, null);
		userId = preferences.getInt(PREF_USERID, 0);
		boolean emlogin = preferences.getBoolean("emlogin", false);
		if (userName == null || password == null || !emlogin) {
			return false;
		}
		return true;
	}

	/**
	 * Parses the server's user JSON and writes each profile field to user_preferences, including
	 * emPassword, which loginEM reads. The password is taken from the argument, not the parsed
	 * JSON. The singleton's cached fields are then set directly so the lazy getters need no disk
	 * read.
	 */
	public void saveUserInfo(String userInfo, String password) {
		com.dalvovel.chat.bean.User user = JsonUtils.parseUser(userInfo);
		SharedPreferences.Editor editor = AppContext.getInstance().getSharedPreferences(
				"user_preferences", Context.MODE_PRIVATE).edit();
		editor.putString("addDate", user.getAddDate());
		editor.putString("header", user.getHeader());
		editor.putString("birthday", user.getBirthday());
		editor.putString("emId", user.getEmId());
		editor.putString("emPassword", user.getEmPassword());
		editor.putInt("id", user.getId());
		editor.putString("lastLoginDate", user.getLastLoginDate());
		editor.putString("username", user.getUsername());
		editor.putString("nikename", user.getNikename());
		editor.putString("password", password);
		editor.putString("sex", user.getSex());
		editor.putString("title", user.getTitle());
		editor.putString(PREF_ORID, user.getChatCode());
		editor.putString("sexual", user.getSexual());
		editor.putString("interest", user.getInterest());
		editor.putString("profession", user.getProfession());
		editor.putString("hometown", user.getHometown());
		editor.putString("place", user.getPlace());
		editor.commit();
		// Writes go to the static instance, which is this object once onCreate has completed.
		AppContext app = AppContext.getInstance();
		app.userName = user.getUsername();
		app.userId = user.getId();
		app.emId = user.getEmId();
		app.header = user.getHeader();
		app.password = password;
		app.nikename = user.getNikename();
		app.orId = user.getChatCode();
	}

	/**
	 * Waits for a location fix, then calls ApiClient.autoLogin in a background task with the user
	 * id read straight from preferences and the coordinates as strings. Callback codes: 1 when the
	 * task is cancelled, when the response is null, or on success; -1 when the server state is not
	 * 1 or the data carries a dealcontent message, which is then shown as a toast.
	 */
	public void autoLogin(final BaseActivity act, final CommonCallBack callBack) {
		AppContext.getInstance().getLocation(new LocationCallback() {

			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				final double lat = amapLocation.getLatitude();
				final double lon = amapLocation.getLongitude();
				amapLocation.getAddress();
				new BaseAsyncTask<Void, Void, Entity>() {

					@Override
					protected Entity doInBackground(Void... arg0) {
						try {
							return ApiClient.autoLogin(
									AppContext.getInstance(),
									AppContext
											.getInstance()
											.getSharedPreferences(
													"user_preferences",
													Context.MODE_PRIVATE)
											.getInt(AppContext.getInstance().PREF_USERID,
													0), lat + "", lon + "");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (HttpException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onCancelled() {
						if (callBack != null) {
							callBack.onCallBack0(1);
						}
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected void onPostExecute(Entity result) {
						if (result == null) {
							if (callBack != null) {
								callBack.onCallBack0(1);
							}
							UIHelper.Toast(act, "数据错误");
						} else {
							if (result.getState() == 1) {
								Object oData = result.getData();
								// A null payload becomes an empty string and skips the dealcontent
								// check; a non-empty payload is parsed as a JSON object.
								String data=oData==null?"":oData.toString();
								if(!TextUtils.isEmpty(data)){
									String dealcontent = JSON.parseObject(data).
											getString("dealcontent");
									if(dealcontent!=null){
										if (callBack != null) {
											callBack.onCallBack0(-1);
										}
										UIHelper.Toast(AppContext.getInstance(), dealcontent);
										return;
									}
								}
								// Friend data is refreshed in the background before success is
								// reported.
								AppContext.this.saveMyFriendInfo();
								if (callBack != null) {
									callBack.onCallBack0(1);
								}
							} else {
								if (callBack != null) {
									callBack.onCallBack0(-1);
								}
								if (act != null) {
									UIHelper.Toast(AppContext.getInstance(), result.getMessage());
								}
							}
						}
					}

				}.execute(new Void[0]);
			}
		});
	}

	/**
	 * Registers in stages: get a location, optionally upload the avatar to OSS, call
	 * ApiClient.userRegister, store the returned profile and log into the chat server. A Handler
	 * links the stages: message -1 starts registration and any other value is shown as the upload
	 * percentage. The same ProgressDialog is passed along and dismissed on each failure path or by
	 * loginEM.
	 */
	public void userRegister(final BaseActivity act, final Entity entity) {
		final ProgressDialog pd = new ProgressDialog(act);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在准备数据");
		pd.show();
		AppContext.getInstance().getLocation(new LocationCallback() {

			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				double lat = amapLocation.getLatitude();
				final String latitude = lat + "";
				final String longitude = amapLocation.getLongitude() + "";
				amapLocation.getAddress();
				// The object name comes from getUserId(), which is 0 while no id is stored.
				String imageName = StringUtils.makeImageName(getUserId());
				// what为-1时开始注册，否则为头像上传进度
				@SuppressLint("HandlerLeak")
				final Handler progressHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case -1:
							new BaseAsyncTask<Void, Void, Entity>(act, false,
									pd) {

								@Override
								protected Entity doInBackground(Void... params) {
									try {
										return ApiClient.userRegister(
												AppContext.instance,
												entity, latitude,
												longitude);
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									} catch (HttpException e) {
										e.printStackTrace();
									}
									return null;
								}

								@Override
								protected void onPreExecute() {
									pd.setMessage("正在进行数据初始化...");
								}

								@Override
								protected void onPostExecute(Entity result) {
									if (result == null) {
										UIHelper.Toast(act, "数据错误");
										pd.dismiss();
									} else {
										if (result.getState() == 1) {
											String json = result.getData()
													.toString();
											// Stores the parsed profile together with the password
											// from the submitted entity; after this, loginEM can
											// read emId and emPassword from preferences.
											saveUserInfo(json,
													((com.dalvovel.chat.bean.User) entity)
															.getPassword());
											saveMyFriendInfo();
											loginEM(act, pd);
											// For actionCode 0 an analytics event 'sex_other'
											// records the sex parameter: '1' maps to 男, anything
											// else, including absent, to 女.
											if (entity.actionCode == 0) {
												Map<String, String> map = new HashMap<String, String>();
												String umeng_id = "sex_other";
												map.put("sex", "女");
												if ("1".equals(entity
														.getParams()
														.get("sex"))) {
													map.put("sex", "男");
												}
												MobclickAgent
														.onEventValue(
																getApplicationContext(),
																umeng_id, map,
																1);
											}
										} else {
											pd.dismiss();
											UIHelper.Toast(instance,
													result.getMessage());
										}
									}
								}

							}.execute(new Void[0]);
							break;
						default:
							// e.g. 512 of 2048 bytes arrives as what 25 and shows '上传头像 25%'; with
							// positive progress and total the value stays within 0–100 and cannot
							// equal -1.
							pd.setMessage("上传头像 " + msg.what + "%");
							break;
						}
					}
				};
				// Only actionCode 0 uploads the avatar from the entity's header path, and the
				// returned URL replaces the header before registration starts; other codes start
				// registration at once.
				if (entity.actionCode == 0) {
					com.dalvovel.chat.bean.User mUser = (com.dalvovel.chat.bean.User) entity;
					OSSUtils.upload(mUser.getHeader(), imageName,
							new SaveCallback() {

								@Override
								public void onProgress(int progress,
										int total) {
									// Integer maths: multiplying before dividing keeps small
									// fractions from truncating to 0, e.g. 512*100/2048 = 25
									// whereas 512/2048*100 = 0.
									progressHandler.sendEmptyMessage(progress
											* 100 / total);
								}
								@Override
								public void onFailure(
										OSSException ossException) {
									// Local failures carry a nested cause and server failures an
									// OSS response; both branches only log the details.
									if (ossException.getExceptionType() == OSSException.ExceptionType.LOCAL_EXCEPTION) {
										String objectKey = ossException
												.getObjectKey();
										String mesString = ossException
												.getMessage();
										String info = ossException.toString();
										Exception localException = ossException
												.getException();
										Log.d(LOG_TAG, "objectKey=" + objectKey
												+ ",mesString=" + mesString
												+ ",info=" + info);
										localException.printStackTrace();
									} else if (ossException
											.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
										String objectKey = ossException
												.getObjectKey();
										OSSResponseInfo resp = ossException
												.getOssRespInfo();
										int statusCode = resp.getStatusCode();
										Document dom = resp
												.getResponseInfoDom();
										String errorCode = resp.getCode();
										String requestId = resp.getRequestId();
										String hostId = resp.getHostId();
										String message = resp.getMessage();
										String info = ossException.toString();
										Log.d(LOG_TAG, "objectKey=" + objectKey
												+ ",statusCode=" + statusCode
												+ ",errorCode=" + errorCode
												+ ",dom=" + dom.toString()
												+ ",requestId=" + requestId
												+ ",hostId=" + hostId
												+ ",message=" + message
												+ ",info=" + info);
										ossException.printStackTrace();
									}
									// Any upload failure ends the flow here: the dialog closes and
									// no registration message is sent.
									pd.dismiss();
								}

								@Override
								public void onSuccess(String face_url) {
									((com.dalvovel.chat.bean.User) entity).setHeader(face_url);
									progressHandler
											.sendEmptyMessage(-1);
								}
							});
				} else {
					progressHandler.sendEmptyMessage(-1);
				}
			}
		});

	}

	public void loginEM(final BaseActivity context, final ProgressDialog pd) {
		SharedPreferences preferences = getSharedPreferences("user_preferences",
				Context.MODE_PRIVATE);
		// Chat credentials are those saved by saveUserInfo; if either is missing the login is
		// abandoned with a toast.
		String username = preferences.getString(PREF_EMID, null);
		String password = preferences.getString("emPassword", null);
		if (username == null || password == null) {
			UIHelper.Toast(context, "登录聊天服务器参数错误");
			pd.dismiss();
			return;
		}

		pd.setMessage("正在登录...");
		// MainActivity is opened and the caller finished before the chat login completes; success
		// or failure arrives later in the callbacks. If the caller is already finishing, the
		// dialog stays open until a callback dismisses it.
		if (!context.isFinishing()) {
			Intent startMainActivity = new Intent(context, MainActivity.class);
			startMainActivity.putExtra("execLetterEnterAnim",true);
			context.startActivity(startMainActivity);
			context.finish();
			pd.dismiss();
		}
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(username, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				SharedPreferences sPreferences = AppContext.this
						.getSharedPreferences("user_preferences",
								Context.MODE_PRIVATE);
				// emlogin true is what hasUerInfo requires before it reports a stored session.
				sPreferences.edit().putBoolean("emlogin", true).commit();
				try {
					// 更新当前用户的nick
					boolean updatenick = EMChatManager.getInstance()
							.updateCurrentUserNick(getNikename());
					if (!updatenick) {
						EMLog.e("LoginActivity", "update current user nick fail");
					}
					// 异步加载所有会话
					EMChatManager.getInstance().asyncLoadAllConversations(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				// The dismiss and toast are posted to the activity's UI thread because views and
				// toasts must be touched from the main thread.
				context.runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						UIHelper.Toast(instance, "登录失败: " + message);

					}

				});
			}
		});

	}

	/**
	 * 设置用户的首字母header
	 * 
	 * @param username
	 */
	protected void setUserHeader(String username, User user) {
		// The index header is built from the nick if set, otherwise from the username.
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		// Order matters: the new-friends row gets an empty header before any character test. A
		// leading digit gives '#'; otherwise the first character goes through HanziToPinyin and
		// the first letter of the result is uppercased, and any result outside a–z, such as a
		// symbol, also becomes '#'.
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target.substring(0,
					1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	/**
	 * Persists the roam flag and both coordinates to client_preferences and updates the cached
	 * strings, so getLatLon returns the new value without a disk read.
	 */
	public void setLocation(double lat, double lon, boolean roam) {
		instance
				.getSharedPreferences("client_preferences", Context.MODE_PRIVATE)
				.edit().putBoolean(PREF_ROAM, roam)
				.putString(PREF_LAT, lat + "")
				.putString(PREF_LON, lon + "").commit();
		AppContext.this.latitude = lat + "";
		AppContext.this.longitude = lon + "";
	}

	/**
	 * One-shot request on the 'lbs' provider with GPS disabled: after the first delivery whose
	 * error code is not 32, the listener removes itself and destroys the proxy.
	 */
	public void getLocation(final LocationCallback callback) {
		LocationManagerProxy mLocationManagerProxy = LocationManagerProxy
				.getInstance(this);
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData("lbs", -1,
						15, new AMapLocationListener() {
							@Override
							public void onStatusChanged(String provider,
									int status, Bundle extras) {
							}

							@Override
							public void onProviderEnabled(String provider) {
							}

							@Override
							public void onProviderDisabled(String provider) {
							}

							@Override
							public void onLocationChanged(Location location) {
							}

							@Override
							public void onLocationChanged(
									AMapLocation amapLocation) {
								// Error code 32 shows only a toast; the callback is not reached in
								// that case.
								if (amapLocation.getAMapException()
										.getErrorCode() == 32) {
									UIHelper.Toast(instance,
											"key鉴权失败,请检查签名文件(keystore)是否正确。3秒后程序关闭");

								} else {
									double lat = amapLocation.getLatitude();
									// A latitude of exactly 0 counts as no fix: nothing is saved,
									// but the callback still receives the location.
									if (lat != 0) {
										double lon = amapLocation
												.getLongitude();
										// 保存坐标、是否漫游
										setLocation(lat, lon, false);
									}
									if (callback != null) {
										callback.onLocationChanged(amapLocation);
									}
									mLocationManagerProxy.removeUpdates(this);
									mLocationManagerProxy.destroy();
								}
							}
						});
	}
	/**
	 * Runs the request on the calling thread and posts toasts through act. Returns a PageData with
	 * number -2 when no location is cached, the parsed page on state 1, and null when the response
	 * is null or has another state.
	 */
	public PageData nearBy(final FragmentActivity act, String distence, int pn, int sex) throws UnsupportedEncodingException,
			HttpException {
		PageData pagedata = null;
		String locationString = getLatLon();
		if (locationString == null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UIHelper.Toast(instance, "正在定位...");
				}
			});
			pagedata = new PageData();
			pagedata.setNumber(-2);
		} else {
			String[] coords = locationString.split(",");
			final Entity entity = ApiClient.chatNear(instance,
					userId,coords[1],coords[0],distence,pn,sex);
			if (entity != null) {
				if (entity.getState() == 1) {
					String json = entity.getData().toString();
					pagedata = PageData.parse(json);
				} else {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UIHelper.Toast(instance, entity.getMessage());

						}
					});
				}
			}
		}
		return pagedata;
	}
	/**
	 * When no location is cached it returns null without a request and starts a new fix on the UI
	 * thread, so a later retry can succeed; otherwise it returns the parsed HomeInfo on state 1
	 * and null otherwise.
	 */
	public HomeInfo homeInfo(final FragmentActivity act, int buserid) throws UnsupportedEncodingException,
			HttpException {
		HomeInfo homeInfo = null;
		String locationString = getLatLon();
		if (locationString == null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UIHelper.Toast(instance, "重新定位中，请稍后重试");
					getLocation(null);
				}
			});
		} else {
			String[] coords = locationString.split(",");
			final Entity homeEntity = ApiClient.homeInfo(instance,
					userId,buserid,coords[1],coords[0]);
			if (homeEntity == null) {
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UIHelper.Toast(instance, "数据错误");

					}
				});
			} else {
				if (homeEntity.getState() == 1) {
					String json = homeEntity.getData().toString();
					homeInfo=JsonUtils.homeInfo(json);
				} else {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UIHelper.Toast(instance, homeEntity.getMessage());

						}
					});
				}
			}
		}
		return homeInfo;
	}

	/**
	 * Returns the parsed page on state 1; a null response or another state gives null plus a toast
	 * posted through act.
	 */
	public PageData blackList(final FragmentActivity act,int pn) throws UnsupportedEncodingException, HttpException {
		PageData pageData = null;
		final Entity blackEntity = ApiClient.blackList(instance, userId,pn);
		if (blackEntity == null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UIHelper.Toast(instance, "数据错误");
				}
			});
		} else {
			if (blackEntity.getState() == 1) {
				String json = blackEntity.getData().toString();
				pageData = PageData.parse(json);
			} else {
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UIHelper.Toast(instance, blackEntity.getMessage());
					}
				});
			}
		}
		return pageData;
	}
	/**
	 * Returns the entity only when state is 1, otherwise null; callBack.onSuccess or onFail and
	 * the toast run on the UI thread. The last argument to ApiClient.doBlackList is 1 here and 0
	 * in doAttention.
	 */
	public Entity doBlackList(final FragmentActivity act, int opt,int addtype,int buserid,String reason,String emid,String bemid,int blackid,DoBlackAsy.BlackCallBack callBack) throws UnsupportedEncodingException, HttpException {
		Entity doBlackEntity = ApiClient.doBlackList(instance, userId,opt,addtype,buserid,reason,emid,bemid,blackid,1);
		if(doBlackEntity==null){
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UIHelper.Toast(instance, "操作失败");
					if(callBack!=null){
						callBack.onFail("操作失败");
					}
				}
			});
			doBlackEntity=null;
		}else{
			if(doBlackEntity.getState()==1){
				// An effectively final copy is needed because doBlackEntity is reassigned, and the
				// Runnable can capture only final locals.
				final Entity entityCopy = doBlackEntity;
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(callBack!=null){
							callBack.onSuccess();
						}
						UIHelper.Toast(instance, entityCopy.getMessage());
					}
				});
			}else{
				final Entity entityCopy = doBlackEntity;
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(callBack!=null){
							callBack.onFail(entityCopy.getMessage());
						}
						UIHelper.Toast(instance, entityCopy.getMessage());
					}
				});
				doBlackEntity=null;
			}
		}
		return doBlackEntity;
	}
	/**
	 * Follows or unfollows through ApiClient.doBlackList with addtype 0, null reason and ids,
	 * blackid 0 and last argument 0. On state 1 with opt 1, a follow message is sent to bemid
	 * through addAttConversation on the UI thread; a failure returns null after a toast.
	 */
	public Entity doAttention(final FragmentActivity act, int opt,int buserid,String emid,String bemid,int blackid,
			final String toChatNikeName,final String toChatHeader,final int friend) throws UnsupportedEncodingException, HttpException {
		Entity doBlackEntity = ApiClient.doBlackList(instance, userId,opt,0,buserid,null,null,null,0,0);
		if(doBlackEntity==null){
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UIHelper.Toast(instance, "操作失败");
				}
			});
			doBlackEntity=null;
		}else{
			if(doBlackEntity.getState()==1){
				if(opt==1){
					final String toEmId=bemid;
					final int toChatUserId=buserid;
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							addAttConversation(toEmId, toChatUserId, toChatNikeName, toChatHeader, friend);
						}
					});
				}
			}else{
				final Entity entityCopy = doBlackEntity;
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UIHelper.Toast(instance, entityCopy.getMessage());
					}
				});
				doBlackEntity=null;
			}
		}
		return doBlackEntity;
	}
	public void upLoadUserHeader(BaseActivity act, final String filePath,
			ProgressBar pbar, final ImageView iv) {
		// Taps on iv are blocked during the upload; success shows the local file as a rounded
		// bitmap (radius 200) and error only re-enables taps.
		if (iv != null) {
			iv.setClickable(false);
		}
		DownloadImageUtils.LoadFileListener loadFileListener = new DownloadImageUtils.LoadFileListener() {

			@Override
			public void success(byte[] result, String path, int id) {
				if (iv != null) {
					iv.setImageBitmap(ImageUtils.getRoundedCornerBitmap(
							BitmapFactory.decodeFile(filePath), 200));
					iv.setClickable(true);
				}
				// path is the uploaded URL that upLoadImage passes to success, so the stored
				// header points to the remote copy.
				setHeader(path);
			}

			@Override
			public void progress(int cur, int total) {

			}

			@Override
			public void error(String err) {
				if (iv != null) {
					iv.setClickable(true);
				}
			}
		};
		upLoadUserHeader(act, filePath, pbar, loadFileListener);
	}
	public void upLoadUserHeader(BaseActivity act, final String filePath,
			ProgressBar pbar, DownloadImageUtils.LoadFileListener loadFileListener) {
		// Passes flag 1 to ApiClient.doImage, where the plain upLoadImage overload passes 0, and
		// lets upLoadImage generate the file name.
		upLoadImage(act, filePath, pbar, null, loadFileListener, 1);
	}

	public void upLoadImage(BaseActivity act, final String filePath,
			ProgressBar pbar, final String fileName) {
		upLoadImage(act, filePath, pbar, fileName, null, 0);
	}
	/**
	 * Uploads to OSS, then registers the URL with ApiClient.doImage in a background task started
	 * from the UI thread, posts a fixed-text trend for the image through addTrend, and reports the
	 * new image id parsed from the response (0 when the data is empty). All view and listener work
	 * is posted through act.
	 */
	public void upLoadImage(final BaseActivity act, final String filePath,
			final ProgressBar pbar, final String fileName, final DownloadImageUtils.LoadFileListener callback, final int flage) {
		OSSUtils.upload(filePath, fileName == null ? StringUtils.makeImageName(userId) : fileName,
				new SaveCallback() {
					@Override
					public void onSuccess(final String url) {
						act.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (pbar != null) {
									pbar.setVisibility(View.GONE);
								}
								new BaseAsyncTask<Integer, Void, Entity>() {

									@Override
									protected Entity doInBackground(
											Integer... params) {
										try {
											return ApiClient.doImage(
													instance, getUserId(), url,
													flage);
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										} catch (HttpException e) {
											e.printStackTrace();
										}
										return null;
									}

									@Override
									protected void onPostExecute(Entity result) {
										if (result == null || result.getState() != 1) {
											UIHelper.Toast(act, "数据错误");
											if (callback != null) {
												callback.error("数据错误");
											}
										} else {
											UIHelper.Toast(act, "上传成功");
											int id = 0;
											addTrend(url, "Duang Duang Duang, 就是这么任性", null, null);
											Object oData = result.getData();
											if(oData!=null&&oData.toString().length()>0){
												JSONObject object = JSON.parseObject(result.getData().toString());
												ImgItem imgItem = JSON.parseObject(object.toJSONString(), ImgItem.class);
												id = imgItem.getId();
											}
											if (callback != null) {
												callback.success(null, url, id);
											}
										}
									}

								}.execute(new Integer[0]);
							}
						});
						// Runs on the OSS callback thread right after the UI work is posted,
						// copying the source file into the local image folder under the file name
						// taken from the uploaded URL.
						FileUtils.copyFile(
								filePath,
								new File(Environment
										.getExternalStorageDirectory(),
										Constant.CLIENT_IMG_PATH
												+ "/"
												+ FileUtils
														.getAllFileName(url))
										.getAbsolutePath());
					}

					@Override
					public void onFailure(final OSSException exception) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (pbar != null) {
									pbar.setVisibility(View.GONE);
								}
								if (callback != null) {
									callback.error(exception.getMessage());
								}
							}

						});
					}

					@Override
					public void onProgress(final int progress, final int total) {
						act.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (callback != null) {
									callback.progress(progress, total);
								}
								if (pbar != null) {
									// The maximum is reset on every event because total arrives
									// only through this callback.
									pbar.setMax(total);
									pbar.setProgress(progress);
								}
							}
						});

					}

				});
	}

	/**
	 * Reuses ApiClient.doImage with user 0 and no URL, passing the image id in the argument that
	 * upLoadImage uses for its flag.
	 */
	public Entity delImage(int id) throws UnsupportedEncodingException,
			HttpException {
		return ApiClient.doImage(instance, 0, null, id);
	}

	public void upLoadTrendImage(BaseActivity act, String file_path,
			ProgressDialog pd, BaseAsyncTask.AsyncTaskCallBack callBack) {
		upLoadTrendImage(act, file_path, null, pd, callBack);
	}

	/**
	 * Shows pd, then either reports callBack.onCancelled at once when offline or uploads via
	 * baseUpLoadImage. On success the file is copied into the local image folder before
	 * callBack.onSuccess(1, url) runs on the UI thread; pd is dismissed here only on failure.
	 */
	public void upLoadTrendImage(final BaseActivity act,
			final String file_path, String imgName, final ProgressDialog pd,
			final BaseAsyncTask.AsyncTaskCallBack callBack) {
		if (pd != null && !pd.isShowing()) {
			pd.show();
		}
		if (!isNetworkConnected()) {
			callBack.onCancelled("无网络连接，请检测网络");
		} else {
			baseUpLoadImage(file_path, imgName, new SaveCallback() {

				@Override
				public void onProgress(final int progress, final int total) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (pd != null) {
								pd.setMax(total);
								pd.setProgress(progress);
							}
						}
					});
				}

				@Override
				public void onSuccess(final String url) {
					final String target_path = new File(
							Environment.getExternalStorageDirectory(),
							Constant.CLIENT_IMG_PATH
									+ "/"
									+ FileUtils.getAllFileName(url))
							.getAbsolutePath();
					FileUtils.copyFile(file_path, target_path);
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(1, url);
						}
					});
				}

				@Override
				public void onFailure(OSSException exception) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (pd != null) {
								pd.dismiss();
							}
							UIHelper.Toast(instance, "上传图片失败");
							callBack.onFail(-1, "上传图片失败");
						}
					});
				}
			});
		}
	}

	public void baseUpLoadImage(final String file_path, String file_name,
			SaveCallback saveCallBack) {
		// The default name comes from the cached userId field rather than getUserId(), so it uses
		// 0 if the id was never loaded into memory.
		OSSUtils.upload(file_path,
				file_name == null ? StringUtils.makeImageName(userId)
						: file_name, saveCallBack);
	}

	/**
	 * These static helpers go through the singleton, so they need a process where onCreate
	 * completed.
	 */
	public static Entity sendCode(String userPhone) throws UnsupportedEncodingException, HttpException {
		return ApiClient.sendCode(AppContext.getInstance(), userPhone, 1);
	}

	public static Entity getBottle() throws UnsupportedEncodingException, HttpException {
		return ApiClient.getBottle(AppContext.instance);
	}

	/**
	 * Same pattern as homeInfo: with no cached location it returns null and starts a new fix;
	 * otherwise it returns the MyInfo parsed from the data on state 1 and null in the other cases.
	 */
	public MyInfo myInfo(final FragmentActivity act) throws UnsupportedEncodingException,
			HttpException {
		MyInfo myInfo = null;
		String locationString = getLatLon();
		if (locationString == null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UIHelper.Toast(instance, "正在定位，请稍后再试");
					getLocation(null);
				}
			});
		} else {
			String[] coords = locationString.split(",");
			final Entity myInfoEntity = ApiClient.chatMyInfo(instance,
					userId, coords[1], coords[0]);
			if (myInfoEntity != null) {
				if (myInfoEntity.getState() == 1) {
					String json = myInfoEntity.getData().toString();
					myInfo = JSON.parseObject(json, MyInfo.class);
				} else {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UIHelper.Toast(instance, myInfoEntity.getMessage());
						}
					});
				}
			}
		}
		return myInfo;
	}

	/**
	 * The DAO is created in onPreExecute on the UI thread. The background step replaces all stored
	 * data only when the request succeeds with state 1, so a failed fetch keeps the previous data.
	 * Coordinates are the cached longitude and latitude fields, passed in the same order as
	 * myInfo's coords[1], coords[0].
	 */
	public void saveMyFriendInfo() {
		new BaseAsyncTask<Void, Void, Void>() {
			private MyInfoDao dao;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dao = new MyInfoDao(instance);
			}

			@Override
			protected Void doInBackground(Void... params) {
				Entity myInfoEntity=null;
				try {
					myInfoEntity = ApiClient.chatMyInfo(instance,
							userId, longitude, latitude);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				}
				if (myInfoEntity != null) {
					if (myInfoEntity.getState() == 1) {
						Log.d(LOG_TAG, "好友列表数据开始初始化...");
						String json = myInfoEntity.getData().toString();
						MyInfo myInfo = JSON.parseObject(json, MyInfo.class);
						dao.clearAllData();
						dao.addMyInfo(myInfo);
					}
				}
				Log.d(LOG_TAG, "好友列表数据初始化完成。");
				return null;
			}
		}.execute(new Void[0]);
	}

	/**
	 * After a letter is saved with state 1, successes are counted per calendar day in
	 * day_preferences and charm type 8 is awarded for the first five.
	 */
	public void saveLetterInfo(final com.dalvovel.chat.bean.User user, final Letter letter) {
		new BaseAsyncTask<Object, Void, Void>() {
			@Override
			protected Void doInBackground(Object... params) {
				Entity entity = null;
				try {
					entity = ApiClient.saveLetter(instance, (com.dalvovel.chat.bean.User) params[0],
							(Letter) params[1]);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				}
				if (entity != null) {
					if (entity.getState() == 1) {
						// 每天前5次成功投递增加魅力值
						SharedPreferences sp = getSharedPreferences(
								"day_preferences", Context.MODE_PRIVATE);
						String date = sp.getString("date", null);
						String cur_date = new SimpleDateFormat("yyyy-MM-dd")
								.format(new Date());
						// A new day clears the whole day_preferences file and stores today's date,
						// which resets the count.
						if (!cur_date.equals(date)) {
							sp.edit().clear()
									.putString("date", cur_date)
									.commit();
						}
						int num = sp.getInt("bootle_numbers", 0);
						// Counts 0 to 4 are each raised by one with a charm award, so the fifth
						// success stores 5 and later successes that day add nothing.
						if (num <= 4) {
							sp.edit().putInt("bootle_numbers", ++num)
									.commit();
							AppContext.getInstance().addCharmAsy(
									8);
						}
					}
				}
				return null;
			}
		}.execute(user, letter);
	}

	public Entity updateUserInfo(int userid, String nickename, String title,
			String sexual, String birthday, String interest, String profession,
			String hometown, String place) {
		return updateUserInfo(userid, nickename, title, sexual, birthday, interest, profession, hometown, place,
				"2");
			}

	public Entity updateUserInfo(int userid, String nickename, String title,
			String sexual, String birthday, String interest, String profession,
			String hometown, String place,String updatetype) {
		try {
			return ApiClient.modifyUserDetailInfo(instance, userId,
					nickename, title, sexual, birthday, interest, profession,
					hometown, place,updatetype);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Entity note_Name(int buserid,String name){
		try {
			return ApiClient.noteName(instance, userId,buserid,name);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void addCharmAsy(final int type) {
		addCharmAsy(type, null);
	}

	/**
	 * Callback codes: -1 for a null response, 0 when state is not 1, 1 on success; with no
	 * callback the result is dropped.
	 */
	public void addCharmAsy(final int type, final CommonCallBack callBack) {
		new AsyncTask<Void, Void, Entity>() {
			@Override
			protected Entity doInBackground(Void... params) {
				return addCharm(type);
			}

			@Override
			protected void onPostExecute(Entity result) {
				if (result == null) {
					if (callBack != null) {
						callBack.onCallBack0(-1);
					}
				}else{
					if(result.getState()!=1){
						if (callBack != null) {
							callBack.onCallBack0(0);
						}
					}else{
						if (callBack != null) {
							callBack.onCallBack0(1);
						}
					}
				}
			}

		}.execute(new Void[0]);

	}

	public Entity addCharm(int type) {
		try {
			return ApiClient.addCharm(instance, userId, type);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Entity ShareText(String chatcode) throws UnsupportedEncodingException, HttpException {
		return ApiClient.ShareText(instance, chatcode);
	}
	/**
	 * Offline sets false at once; otherwise the server's sendByService value is fetched in the
	 * background, and only the exact string 'true' gives true.
	 */
	public void mIsServiceSms() {
		if(!isNetworkConnected()){
			mIsServiceSms=false;
		}else{
			new BaseAsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					Boolean mIsService=null;
					try {
						Entity entity = ApiClient.mIsServiceSms(instance);
						if(entity!=null){
							if(entity.getState()==1){
								JSONObject obj = JSON.parseObject(entity.getData().toString());
								mIsService="true".equals(obj.getString("sendByService"));
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (HttpException e) {
						e.printStackTrace();
					}
					return mIsService;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					if(result==null){
						mIsServiceSms=false;
					}else{
						mIsServiceSms=result;
					}
				}

			}.execute(new Void[0]);

		}
	}

	/**
	 * state 0 fetches newer items (opt '1', max ids) and any other state older items (opt '2', min
	 * ids). Stored ids are keyed per user, e.g. user 42 reads 'max_imgid42'. The first request
	 * uses the img keys with last argument 0, the second the rx keys with last argument 1, and
	 * NotifyList combines both results.
	 */
	public NotifyList getNoticeList(int state) throws UnsupportedEncodingException,HttpException{
		SharedPreferences preferences = getInstance().getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		String opt="";
		if(state==0){
			opt="1";
		}else{
			opt="2";
		}
		int maxid=0;
		if(state==0){
			maxid = preferences.getInt("max_imgid"+userId, 0);
		}else{
			maxid = preferences.getInt("min_imgid"+userId, 0);
		}
		Entity imgEntity = ApiClient.getNoticeList(instance, userId, maxid, opt, 0);
		if(state==0){
			maxid = preferences.getInt("max_rxid"+userId, 0);
		}else{
			maxid = preferences.getInt("min_rxid"+userId, 0);
		}
		Entity rxEntity = ApiClient.getNoticeList(instance, userId, maxid, opt, 1);
		return NotifyList.getInstance(rxEntity,imgEntity,opt);
	}
	
	/**
	 * This and the following wrappers print UnsupportedEncodingException and HttpException and
	 * return null, so callers test for null instead of catching; each request runs on the calling
	 * thread.
	 */
	public Entity addComment(BlumCommentInfo c) {
		try {
			return ApiClient.requestAddComment(instance, c);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Entity deleteComment(BlumCommentInfo c) {
		try {
			return ApiClient.requestDeleteComment(instance, c);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Entity queryCommentByPaging(String uid, int maxId,
			String cid) {
		try {
			return ApiClient.requestQueryComment(instance, uid, maxId, cid);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Entity queryDynamicByPaging(String uid, int maxId,
			int minId, boolean isAllDynamic) {
		try {
			return ApiClient.requestQueryDynamic(instance, uid, maxId, minId, isAllDynamic);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}
	public Entity likePage(int maxId, int cid, int type){
		try {
		return ApiClient.likePage(instance, maxId, cid, type);
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	} catch (HttpException e) {
		e.printStackTrace();
	}
	return null;
		}
	public  Entity addLike(int lid,int cid,int opt,int type){
		// Liking one's own item sends no request and returns a state-1 entity with an empty
		// message.
		if(userId==lid){
			return new Entity(1, "");
		}
		try {
			return ApiClient.addLike(instance, userId,lid, cid, opt, type);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}
	public Entity isLike(int pid,int type){
		try {
			return ApiClient.isLike(instance, userId,pid, type);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Entity delData(int dataid,int datatype,int type) {
		try {
			return ApiClient.delData(instance, dataid, datatype, type);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Network is checked in doInBackground: when offline the task cancels itself, so AsyncTask
	 * calls onCancelled instead of onPostExecute, and callBack.onCancelled runs on the background
	 * thread. pd is shown only when online at start and dismissed in onPostExecute. A null
	 * response reports -1, another state reports that state with its message, and success passes
	 * the data text or '返回空' when the data is null.
	 */
	public void addTrend(final String imgUrl, final String imgDesc,final BaseAsyncTask.AsyncTaskCallBack callBack,final ProgressDialog pd) {
			new AsyncTask<Void, Void, Entity>() {

				@Override
				protected Entity doInBackground(Void... params) {
					if (!isNetworkConnected()) {
						cancel(true);
						if (callBack != null) {
							callBack.onCancelled("网络连接不可用，请检查网络");
						}
						return null;
					} else {
						try {
							return ApiClient.addTrend(instance, getUserId(),
									getHeader(), imgUrl, imgDesc, getEmId(),
									getNikename());
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (HttpException e) {
							e.printStackTrace();
						}
					}
					return null;
				}

				@Override
				protected void onPreExecute() {
					if (isNetworkConnected()) {
						if (pd != null && !pd.isShowing()) {
							pd.show();
						}
					}
				}

				@Override
				protected void onPostExecute(Entity result) {
					super.onPostExecute(result);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					if (result == null) {
						if (callBack != null) {
							callBack.onFail(-1, "数据错误");
						}
					} else {
						if (result.getState() != 1) {
							if (callBack != null) {
								callBack.onFail(result.getState(),result.getMessage());
							}
						} else {
							final Object utData = result.getData();
							String responseOfUpdateTrend=utData==null?"返回空":utData.toString();
							if (callBack != null) {
								callBack.onSuccess(result.getState(),responseOfUpdateTrend);
							}
						}
					}
				}

			}.execute(new Void[0]);
	}

	/**
	 * opt 0 sends user id 0 with the request, any other opt sends the current userId; the result
	 * is reported only as a toast.
	 */
	public void delTrend(final int rxId,final int opt) {
		new BaseAsyncTask<Void, Void, Entity>() {
			@Override
			protected Entity doInBackground(Void... params) {
				try {
					return ApiClient.delTrend(instance, rxId,opt==0?0:userId);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Entity result) {
				super.onPostExecute(result);
				if(result==null||(result.getState()!=1))
					UIHelper.Toast(instance, "删除失败");
				else
					UIHelper.Toast(instance, "删除成功");
			}
		}.execute(new Void[0]);
	}
	
	/**
	 * A uid of 0 or less means the current user.
	 */
	public Entity trendList(int uid,int markId,long addDate,int type) throws UnsupportedEncodingException, HttpException {
		return ApiClient.trendList(
				instance, uid<=0?userId:uid, markId, addDate, type);
	}

	public Entity addComment(WaywardCommentInfo c) {
		try {
			return ApiClient.requestAddWaywardComment(instance, c);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Entity deleteComment(WaywardCommentInfo c) {
		try {
			return ApiClient.requestDeleteWaywardComment(instance, c);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Entity queryLookWaywardCommentDeatil(String uid, int rxId,
			int minId) {
		try {
			return ApiClient.requestQueryWaywardCommenDetail(instance, uid,rxId, minId);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Entity queryWaywardCommentByPaging(String uid, int rxId, int minId) {
		try {
			return ApiClient.requestQueryWaywardComment(instance, uid,rxId, minId);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean hasNewTrend() {
		return hasNewMsg;
	}

	/**
	 * Sets the flag even when no MainActivity is registered, so hasNewTrend reports it once the
	 * activity asks.
	 */
	public void addNewTrend() {
		hasNewMsg=true;
		if (mainAct != null) {
			mainAct.hasNewTrend();
		}
	}

	public void dealNewTrend() {
		hasNewMsg=false;
	}

	/**
	 * On disconnect code -1014 opens MainActivity with the conflict extra; FLAG_ACTIVITY_NEW_TASK
	 * is required because startActivity is called on the Application context, not an activity.
	 * Other codes are ignored.
	 */
	class MyConnectionListener implements EMConnectionListener {
		@Override
		public void onConnected() {
		}

		@Override
		public void onDisconnected(int error) {
			// 账号在其他设备登录
			if (error == -1014) {
				Intent intent = new Intent(applicationContext, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("conflict", true);
				startActivity(intent);
			}
		}
	}

}
