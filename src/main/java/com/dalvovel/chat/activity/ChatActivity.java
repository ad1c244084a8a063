/*
 * Shows a one-to-one chat with a single peer. onCreate reads the peer's identity and flags from
 * the launching intent, opens that peer's conversation from EMChatManager and lists its messages
 * through the inner MessageAdapter. The messages field is shared by the adapter and refresh(),
 * which reloads it from the conversation and scrolls to the end. Both the new-message receiver and
 * send() go through refresh(). The receiver registered in onCreate is unregistered in onDestroy,
 * which also stops any voice that is still playing.
 */
package com.dalvovel.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.task.BaseAsyncTask;
import com.dalvovel.chat.task.ChatVoicePlayClickListener;
import com.dalvovel.chat.utils.DownloadImageUtils;
import com.dalvovel.chat.utils.EMUtils;
import com.dalvovel.chat.utils.SmileUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.util.List;

/**
 * 单聊页面
 *
 */
public class ChatActivity extends BaseActivity {

	/**
	 * The peer's chat-service id. It is the key of the conversation and is compared with the
	 * "from" extra of each new-message broadcast.
	 */
	private String toChatUsername;
	private int chatUserId;
	private String chatNikeName;
	private String chatHeader;
	/**
	 * friend, bottle and show are copied into every outgoing message's extension fields. bottle ==
	 * 1 shows the letter banner, and show == 1 hides the peer's name and avatar.
	 */
	private int friend;
	private int bottle;
	private int show;
	private EMConversation conversation;
	private List<EMMessage> messages;
	private MessageAdapter adapter;
	private ListView listView;
	private EditText et_sendmessage;
	private BroadcastReceiver msgReceiver;

	/**
	 * This launcher always puts bottle 0 and never puts a "show" extra, so a chat opened this way
	 * reads show as 0 and shows the peer's name and avatar.
	 */
	public static void goToThere(Context context, String emId, int chatUserId, String chatHeader, String chatNikeName, int friend) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("userId", emId);
		intent.putExtra("chatUserId", chatUserId);
		intent.putExtra("chatHeader", chatHeader);
		intent.putExtra("chatNikeName", chatNikeName);
		intent.putExtra("friend", friend);
		intent.putExtra("bottle", 0);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		Intent intent = getIntent();
		// The "userId" extra carries the chat-service id string, while the numeric user id travels
		// under "chatUserId".
		toChatUsername = intent.getStringExtra("userId");
		chatUserId = intent.getIntExtra("chatUserId", 0);
		chatNikeName = intent.getStringExtra("chatNikeName");
		chatHeader = intent.getStringExtra("chatHeader");
		friend = intent.getIntExtra("friend", 0);
		bottle = intent.getIntExtra("bottle", 0);
		show = intent.getIntExtra("show", 0);
		((TextView) findViewById(R.id.tv_title)).setText(show == 1 ? "匿名" : chatNikeName);
		TextView tv_bottle = (TextView) findViewById(R.id.tv_bottle);
		if (bottle == 1) {
			tv_bottle.setVisibility(View.VISIBLE);
			String bottleContent = intent.getStringExtra("bottleContent");
			tv_bottle.setText(bottleContent == null ? "来信" : "来信：" + bottleContent);
		}
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		listView = (ListView) findViewById(R.id.list);
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// Opening the chat clears this conversation's unread count, so it no longer adds to the
		// unread total read through EMChatManager.
		conversation.resetUnreadMsgCount();
		messages = conversation.getAllMessages();
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		// Starts the list scrolled to the newest message.
		listView.setSelection(adapter.getCount() - 1);

		msgReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts for other conversations are ignored. Only a message from this peer
				// resets the unread count and reloads the list.
				if (toChatUsername.equals(intent.getStringExtra("from"))) {
					conversation.resetUnreadMsgCount();
					refresh();
				}
			}
		};
		// This registration must be matched by the unregisterReceiver call in onDestroy.
		registerReceiver(msgReceiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgReceiver);
		// The player is held in static fields of ChatVoicePlayClickListener, so it is stopped
		// here; otherwise a voice message would keep playing after this screen is gone.
		if (ChatVoicePlayClickListener.isPlaying && ChatVoicePlayClickListener.currentPlayListener != null) {
			ChatVoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}
	}

	private void refresh() {
		// The list is re-read from the conversation instead of being edited in place, so messages
		// added by send() or by the SDK appear on the next draw.
		messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount() - 1);
	}

	public void back(View view) {
		finish();
	}

	public void send(View view) {
		String content = et_sendmessage.getText().toString();
		// Input that is only whitespace is ignored, but non-blank content is sent as typed,
		// untrimmed.
		if (TextUtils.isEmpty(content.trim())) {
			return;
		}
		AppContext appContext = AppContext.getInstance();
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		// Attaches the sender's and the peer's id, nickname and avatar, plus the friend, bottle
		// and show flags, to the message.
		EMUtils.addExtMessage(message, appContext.getUserId(), chatUserId, appContext.getNikename(), chatNikeName,
				appContext.getHeader(), chatHeader, friend, bottle, show);
		message.setReceipt(toChatUsername);
		// The message is added to the conversation before the network send so it is listed at
		// once. The refresh after sending redraws it with its final status.
		conversation.addMessage(message);
		et_sendmessage.setText("");
		refresh();
		new BaseAsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// A send failure is only printed. The message stays in the conversation, and
					// the refresh in onPostExecute lets a FAIL status show its marker.
					EMChatManager.getInstance().sendMessage(message);
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				refresh();
			}
		}.execute();
	}

	/**
	 * Binds rows to the shared messages list. A recycled row has every view's visibility set again
	 * on each bind, so a row never keeps the state of its previous message.
	 */
	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.row_chat_message, parent, false);
			}
			EMMessage message = getItem(position);
			// Direction decides the row's gravity: sent messages are aligned right and received
			// ones left.
			boolean send = message.direct == EMMessage.Direct.SEND;
			((LinearLayout) convertView).setGravity(send ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT);
			TextView tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			View ll_voice = convertView.findViewById(R.id.ll_voice);
			TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			// The failure marker shows only for messages this side sent whose status is FAIL.
			tv_status.setVisibility(send && message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
			ImageView iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			// The avatar shows only for received messages in a chat that is not anonymous (show !=
			// 1). Tapping it opens DetailInfoActicity with fromChat set.
			iv_userhead.setVisibility(send || show == 1 ? View.GONE : View.VISIBLE);
			if (!send && show != 1) {
				new DownloadImageUtils().loadSmallImage(chatHeader, iv_userhead);
				iv_userhead.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ChatActivity.this, DetailInfoActicity.class);
						intent.putExtra("userId", chatUserId);
						intent.putExtra("userName", chatNikeName);
						intent.putExtra("header", chatHeader);
						intent.putExtra("emId", toChatUsername);
						intent.putExtra("fromChat", true);
						startActivity(intent);
					}
				});
			}
			// A voice row hides the text view and gets a new play listener on each bind, built
			// from the body's local file path and its length.
			if (message.getType() == EMMessage.Type.VOICE) {
				VoiceMessageBody body = (VoiceMessageBody) message.getBody();
				tv_chatcontent.setVisibility(View.GONE);
				ll_voice.setVisibility(View.VISIBLE);
				ChatVoicePlayClickListener listener = new ChatVoicePlayClickListener(
						(ImageView) convertView.findViewById(R.id.iv_voice), ChatActivity.this, body.getLocalUrl());
				listener.initProgress(body.getLength(), (TextView) convertView.findViewById(R.id.tv_length),
						(ProgressBar) convertView.findViewById(R.id.pb_voice));
				ll_voice.setOnClickListener(listener);
			} else {
				// Any message that is not voice is drawn as text, with its smiley codes turned
				// into images by SmileUtils.
				ll_voice.setVisibility(View.GONE);
				tv_chatcontent.setVisibility(View.VISIBLE);
				tv_chatcontent.setText(SmileUtils.getSmiledText(ChatActivity.this,
						((TextMessageBody) message.getBody()).getMessage()));
			}
			return convertView;
		}
	}
}
