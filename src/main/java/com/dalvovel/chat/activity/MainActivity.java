/*
 * Hosts the four main tabs and app-wide session work. onCreate sends users without stored info to
 * login unless the activity was launched right after login or registration (execLetterEnterAnim).
 * It then registers itself with AppContext and builds the fragments, which share indices 0 to 3
 * with the tab views. Launched after login it plays the letter animation and binds push at once;
 * otherwise it auto-logs in and binds push on success. A new-message receiver and onResume keep
 * the unread badge and the new-trend dot current, onNewIntent handles conflict logouts, and
 * onActivityResult passes results to the tab fragments by request code.
 */
package com.dalvovel.chat.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.bean.LetterEnterAnimManager;
import com.dalvovel.chat.bean.Trend;
import com.dalvovel.chat.db.NotifyDao;
import com.dalvovel.chat.fragment.IndividualDynamicFragment;
import com.dalvovel.chat.task.CommonCallBack;
import com.dalvovel.chat.utils.UIHelper;
import com.easemob.chat.EMChatManager;
import com.igexin.sdk.PushManager;

/**
 * 主页：发现、动态、会话、我 四个tab
 *
 */
public class MainActivity extends BaseActivity {

	private Fragment[] fragments;
	private View[] tabs;
	/**
	 * -1 means no tab is shown yet, so the first onTabClicked has nothing to hide.
	 */
	private int currentTabIndex = -1;
	private TextView unreadLabel;
	private View newTrendDot;
	private BroadcastReceiver msgReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext appContext = AppContext.getInstance();
		// This path returns before any view or receiver is set up, which is why onDestroy checks
		// msgReceiver for null.
		if (!appContext.hasUerInfo() && !getIntent().getBooleanExtra("execLetterEnterAnim", false)) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		appContext.setMainAct(this);
		setContentView(R.layout.activity_main);
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
		newTrendDot = findViewById(R.id.iv_new_trend);
		tabs = new View[] { findViewById(R.id.btn_nearby), findViewById(R.id.btn_trend),
				findViewById(R.id.btn_conversation), findViewById(R.id.btn_my) };
		fragments = new Fragment[] {
				new NearbyFragment(), // 发现
				new IndividualDynamicFragment(), // 动态
				new ChatAllHistoryFragment(), // 会话
				new MyFragment() }; // 我
		// Only the first tab is added now. The others are added the first time they are chosen.
		onTabClicked(tabs[0]); // 每个tab在第一次显示时才加入

		View cover = findViewById(R.id.rl_cover);
		// After login or registration the cover is opened with 0 instead of a third of the screen
		// width, and push is bound at once without auto-login.
		if (getIntent().getBooleanExtra("execLetterEnterAnim", false)) {
			// 刚登录或注册：不显示开屏，执行进信动画
			UIHelper.open(cover, 0);
			bindPush();
			new LetterEnterAnimManager(this, findViewById(R.id.iv_letter),
					findViewById(R.id.iv_letter_fix)).startEnterAnim();
		} else {
			UIHelper.open(cover, getResources().getDisplayMetrics().widthPixels / 3);
			// A flag of -1 logs out and opens login, and 1 binds push. Any other value does
			// nothing.
			appContext.autoLogin(this, new CommonCallBack() {
				@Override
				public void onCallBack0(int flage) {
					if (flage == -1) {
						AppContext.getInstance().logout();
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
					} else if (flage == 1) {
						bindPush();
					}
				}

				@Override
				public void onCallBack1(int obj) {
				}

				@Override
				public void onCallBack2(int flage) {
				}
			});
		}
		appContext.checkVersion();

		msgReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateUnreadLabel();
				// The conversation list is refreshed only when its static instance is this
				// activity's fragment, which excludes a list that has not been created yet.
				if (ChatAllHistoryFragment.instance == fragments[2]) {
					ChatAllHistoryFragment.instance.refresh(); // 会话列表已建好时刷新
				}
			}
		};
		registerReceiver(msgReceiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
		// The conflict flag is checked both when the activity is created and on every later intent
		// delivered through onNewIntent.
		showConflictDialog(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showConflictDialog(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUnreadLabel();
		hasNewTrend();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
		// The reference is cleared only if it still points here, so a newer MainActivity that
		// registered itself is not wiped.
		if (AppContext.getInstance().getMainAct() == this) {
			AppContext.getInstance().setMainAct(null);
		}
	}

	/**
	 * 已登录：启动推送服务，把它的clientid绑定到当前用户
	 */
	private void bindPush() {
		final Context context = getApplicationContext();
		PushManager.getInstance().initialize(context);
		// The client id is fetched and bound on a worker thread, off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppContext.getInstance().bindPushId(PushManager.getInstance().getClientid(context));
			}
		}).start();
	}

	/**
	 * 账号在别处登录
	 */
	private void showConflictDialog(Intent intent) {
		if (!intent.getBooleanExtra("conflict", false)) {
			return;
		}
		// The session is ended before the dialog appears. The dialog cannot be cancelled, so the
		// only way out is confirming, which opens login and finishes this screen.
		AppContext.getInstance().logout(false);
		new AlertDialog.Builder(this).setTitle("下线通知").setMessage("同一账号已在其他设备登录")
				.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
						finish();
					}
				}).show();
	}

	public void onTabClicked(View view) {
		int index = 0;
		// view must be one of the four tab views. Any other view runs the index past the array and
		// throws.
		while (tabs[index] != view) {
			index++;
		}
		if (index == currentTabIndex) {
			return;
		}
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		if (currentTabIndex >= 0) {
			trx.hide(fragments[currentTabIndex]);
			tabs[currentTabIndex].setSelected(false);
		}
		// Each fragment is added once and afterwards only shown or hidden, so it keeps its state
		// between tab switches.
		if (fragments[index].isAdded()) {
			trx.show(fragments[index]);
		} else {
			trx.add(R.id.fragment_container, fragments[index]);
		}
		trx.commit();
		tabs[index].setSelected(true);
		currentTabIndex = index;
		newTrendDot.setVisibility(AppContext.getInstance().hasNewTrend() ? View.VISIBLE : View.GONE);
	}

	public int getUnreadMsgCountTotal() {
		// Unread chat messages plus one if any notification is unread. For example, 3 unread
		// messages and an unread notification gives 4.
		int count = EMChatManager.getInstance().getUnreadMsgsCount();
		if (new NotifyDao(this).HasUnReadNotifyFlage()) {
			count++;
		}
		return count;
	}

	public void updateUnreadLabel() {
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
			unreadLabel.setText(String.valueOf(count));
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}

	public void hasNewTrend() {
		newTrendDot.setVisibility(AppContext.getInstance().hasNewTrend() ? View.VISIBLE : View.GONE);
		// The trend fragment is told about new trends only once its view exists.
		if (fragments[1].getView() != null) {
			((IndividualDynamicFragment) fragments[1]).hasNewTrend();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		IndividualDynamicFragment trendFragment = (IndividualDynamicFragment) fragments[1];
		if (requestCode == WaywardCommentActivity.TREND_REQUEST_CODE) {
			// 卡片详情里点了心动：顶部卡片随之右滑或左滑
			if (resultCode == RESULT_OK && data != null) {
				trendFragment.hasChangeTrend((Trend) data.getSerializableExtra("trend"));
			}
		} else if (requestCode == UpDataTrendActivity.UpDataTrendCode) {
			// 新发的任性：全部动态从最新的一张重新加载
			if (resultCode == RESULT_OK) {
				trendFragment.refresh();
				// After reloading, the first tab of the trend fragment is clicked so the list
				// shows from the newest item.
				trendFragment.getView().findViewById(R.id.tab_1).performClick();
			}
		} else if (requestCode == 100) {
			// 从资料页返回：重新获取好友、关注、粉丝
			((MyFragment) fragments[3]).setListView();
		} else if (requestCode == SelectImageActivity.TAKE_PHOTO_LOCAL || requestCode == SelectImageActivity.TAKE_PHOTO_CAMERA
				|| requestCode == SelectImageActivity.TAKE_PHOTO_CROP_NOMAL) {
			// Photo results from picking, camera or crop are handed to TrendListActivity's
			// handler.
			TrendListActivity.delUpImageResult(this, requestCode, resultCode, data);
		}
	}
}
