/*
 * Handles push broadcasts with action code 10001 by reading the payload bytes as JSON and parsing
 * a notification item from its "jsonstr" field, or from "rxstr" when that is absent. Items with a
 * zero createTime only bump the app's new-trend count. Other items are marked read, and their id
 * is stored as the latest seen in preferences. They are then saved through NotifyDao, counted as
 * unread, reflected in any visible list or main screen, and posted as a system notification that
 * opens the comment screen. Other action codes are ignored.
 */
package com.dalvovel.chat.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.activity.BlumCommentActivity;
import com.dalvovel.chat.activity.ChatAllHistoryFragment;
import com.dalvovel.chat.activity.MainActivity;
import com.dalvovel.chat.bean.NotifyItem;
import com.dalvovel.chat.db.NotifyDao;
import com.dalvovel.chat.utils.FileUtils;
import com.dalvovel.chat.utils.JsonUtils;
import com.dalvovel.chat.utils.UIHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushRecevier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		// The action code selects the work; only 10001 is handled, and any other value falls to
		// default and does nothing.
		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				boolean isTest =false;
				if(isTest){
					String str = "\t \u5904\u7406\u65f6\u95f4\uff1a   "
							+ new SimpleDateFormat("yyyy,MM,dd HH:mm:ss")
									.format(new Date())
							+ "\r\n \t \u5904\u7406\u5185\u5bb9\uff1a   "
							+ new String(payload) + "\n\n\n";
					System.out.println("AAA : "+str);
					FileUtils.writeFile(str.getBytes(), "dalvovel/json",
							"notifity.txt", true);
				}
				String data = new String(payload);
				JSONObject json = JSON.parseObject(data);
				data = json.getString("jsonstr");
				// The body can arrive under either of two keys; "jsonstr" wins when both are
				// present.
				if(data==null){
					data=json.getString("rxstr");
				}
				NotifyItem item = JsonUtils.parseNotifyItem(data);
				if (item != null) {
					// A zero createTime only bumps the trend counter, so nothing is stored,
					// counted or shown for such an item.
					if (item.createTime==0) {
						AppContext.getInstance().addNewTrend();
					}else {
						item.isRead="1";
						String title =null;
						SharedPreferences sharedPre = AppContext.getInstance()
								.getSharedPreferences(
										"client_preferences",
										Context.MODE_PRIVATE);	
						int type =item.type;
						String key="";
						// Types above 4 map onto the same four kinds shifted by 4 but are tracked
						// under a separate per-user key. For example, type 7 becomes 3 (comment)
						// and writes max_rxid plus the user id, while type 3 writes max_imgid plus
						// the user id.
						if (type>4) {
							type=type-4;
							key="max_rxid"+AppContext.getInstance().getUserId();
						}else {
							key="max_imgid"+AppContext.getInstance().getUserId();
						}
						// commit() writes synchronously, so the stored id is on disk before the
						// notice is saved and shown.
						sharedPre.edit().putInt(key, item.id).commit();
						if(type ==1){
							title ="你收到新的通知";
						}else if(type ==2){
							title ="有人对你心动";
							item.noticeText="心动了你";
						}else if(type ==3){
							title ="你收到新的评论";
						}else if(type ==4){
							title ="你收到新的回复";
						}
						NotifyDao mNotifyDao = new NotifyDao(context);
						mNotifyDao.saveNotice(item);// 存储数据库
						mNotifyDao.addUnReadNotify();
						mNotifyDao.setUnReadNotifyFlage(true);
						// The conversation list is refreshed only when its shared instance exists
						// and is not hidden.
						if (ChatAllHistoryFragment.instance != null
								&& !ChatAllHistoryFragment.instance.hidden) {
							ChatAllHistoryFragment.instance.refreshNotify();
						}
						MainActivity mMainActivity = AppContext.getInstance()
								.getMainAct();// 可能为null，activity已被销毁
						if (mMainActivity != null) {
							mMainActivity.updateUnreadLabel();
						}
						
						Intent targetIntent = BlumCommentActivity
								.goToThereIntent(context, item);
						PendingIntent contentIntent = PendingIntent
								.getActivity(context, 0, targetIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						Notification notification = UIHelper.getNotification(context,
								title, title, item.uName + "："
										+ item.noticeText, contentIntent);
						NotificationManager m_NotificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						// Every notice uses notification id 0, so each new one replaces the
						// previous one in the tray. With request code 0 and FLAG_UPDATE_CURRENT,
						// the pending intent likewise carries the newest item's extras.
						m_NotificationManager.notify(0, notification);

					}

				}
			}
			break;

		default:
			break;
		}
	}
}
