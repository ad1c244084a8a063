package com.dalvovel.chat.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.activity.ChatAllHistoryFragment;
import com.dalvovel.chat.activity.MainActivity;
import com.dalvovel.chat.bean.ChatConversation;
import com.dalvovel.chat.db.InviteMessgeDao;
import com.dalvovel.chat.task.CommonCallBack;
import com.dalvovel.chat.utils.DownloadImageUtils;
import com.dalvovel.chat.utils.SmileUtils;
import com.dalvovel.chat.utils.StringUtils;
import com.dalvovel.chat.utils.UIHelper;
import com.dalvovel.chat.widget.SlideView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天历史的Adapter
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<ChatConversation> {
	private LayoutInflater inflater;
	private List<ChatConversation> conversationList;
	private List<ChatConversation> copyConversationList;
	private ConversationFilter conversationFilter;
	private DownloadImageUtils downloadImageUtils;
	private Context context;
	private SlideView.OnSlideListener onSlideListener;
	private boolean notifyByFilter;

	public ChatAllHistoryAdapter(Context context, int textViewResourceId,
			List<ChatConversation> objects,
			SlideView.OnSlideListener onSlideListener) {
		super(context, textViewResourceId, objects);
		conversationList = objects;
		copyConversationList = new ArrayList<ChatConversation>();
		copyConversationList.addAll(objects);
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.onSlideListener = onSlideListener;
		downloadImageUtils = new DownloadImageUtils((FragmentActivity) context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SlideView slideView = (SlideView) convertView;
		if (slideView == null) {
			View itemView = inflater.inflate(R.layout.row_chat_history, parent,
					false);
			slideView = new SlideView(context);
			slideView.setContentView(itemView);
			slideView.setButtonText("删除");
			slideView.setOnSlideListener(onSlideListener);
		}

		ViewHolder holder = (ViewHolder) slideView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.name = (TextView) slideView.findViewById(R.id.name);
			holder.unreadLabel = (TextView) slideView
					.findViewById(R.id.unread_msg_number);
			holder.message = (TextView) slideView.findViewById(R.id.message);
			holder.time = (TextView) slideView.findViewById(R.id.time);
			holder.avatar = (ImageView) slideView.findViewById(R.id.avatar);
			holder.envelope = (ImageView) slideView.findViewById(R.id.envelope);
			holder.msgState = slideView.findViewById(R.id.msg_state);
			holder.list_item_layout = (RelativeLayout) slideView
					.findViewById(R.id.list_item_layout);
			// 快速设置删除点击事件
			holder.deleteHolder = (ViewGroup) slideView
					.findViewById(R.id.holder);
			slideView.setTag(holder);
		}
		// 复用时收缩已经展开的SlideView
		slideView.shrink();

		ChatConversation chatConversation = getItem(position);
		chatConversation.slideView = slideView;

		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getItem(position).slideView.shrink();
				UIHelper.showDialog((FragmentActivity) context, "删除当前消息",
						"删除消息后将无法恢复，确定删除吗？", new CommonCallBack() {

							@Override
							public void onCallBack2(int actionCode) {
							}

							@Override
							public void onCallBack0(int actionCode) {
								if (actionCode == 1) {
									// 移出会话列表
									ChatConversation tobeDeleteCons = getItem(position);
									EMChatManager.getInstance()
											.deleteConversation(
													tobeDeleteCons.conversation
															.getUserName(),
													tobeDeleteCons.conversation
															.isGroup());
									InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(
											context);
									// 删除邀请消息
									inviteMessgeDao
											.deleteMessage(tobeDeleteCons.conversation
													.getUserName());
									remove(tobeDeleteCons);
									notifyDataSetChanged();
									// 更新小红点的状态
									((MainActivity) context)
											.updateUnreadLabel();
									if (ChatAllHistoryFragment.instance != null) {
										ChatAllHistoryFragment.instance
												.refresh();
									}
									UIHelper.Toast(context, "消息删除成功！");
								}
							}

							@Override
							public void onCallBack1(int actionCode) {

							}
						});

			}
		});

		// 获取与此用户/群组的会话
		EMConversation conversation = getItem(position).conversation;
		// 获取用户username或者群组groupid
		String username = conversation.getUserName();
		boolean isGroup = false;
		EMContact contact = null;
		List<EMGroup> groups = EMGroupManager.getInstance().getAllGroups();
		for (EMGroup g : groups) {
			if (g.getGroupId().equals(username)) {
				isGroup = true;
				contact = g;
				break;
			}
		}
		if (isGroup) {
			// 群聊消息，显示群聊头像
			holder.avatar.setImageResource(R.drawable.group_icon);
			holder.name
					.setText(contact.getNick() != null ? contact.getNick()
							: username);
		} else {
			holder.avatar.setImageResource(R.drawable.default_avatar);

			if (username.equals("item_groups")) {
				holder.name.setText("群聊");
			} else if (username.equals("item_new_friends")) {
				holder.name.setText("申请与通知");
			}
		}

		if (conversation.getUnreadMsgCount() > 0) {
			// 显示与此用户的消息未读数
			holder.unreadLabel.setText(String.valueOf(conversation
					.getUnreadMsgCount()));
			holder.unreadLabel.setVisibility(View.VISIBLE);
		} else {
			holder.unreadLabel.setVisibility(View.INVISIBLE);
		}

		if (conversation.getMsgCount() != 0) {
			// 把最后一条消息的内容作为item的message内容
			EMMessage lastMessage = conversation.getLastMessage();
			int show = lastMessage.getIntAttribute("show", 0);
			if(show == 1){
				holder.name.setText("匿名");
				holder.avatar.setImageResource(Integer.parseInt("2130838132"));
			}else if(!isGroup){
				String chatHeader = getToEmMessage(conversation).get("chatHeader");
				String chatNikeName = getToEmMessage(conversation)
						.get("chatNikeName");
				holder.name.setText(chatNikeName);
				downloadImageUtils.loadSmallImage(chatHeader, holder.avatar);
			}
			int fromBottle = lastMessage.getIntAttribute("bottle", 0);
			if(fromBottle == 1){
				holder.envelope.setVisibility(View.VISIBLE);
			}else{
				holder.envelope.setVisibility(View.GONE);
			}
			holder.message.setText(SmileUtils.getSmiledText(getContext(),
					getMessageDigest(lastMessage, getContext())),
					TextView.BufferType.SPANNABLE);
			holder.time.setText(DateUtils.getTimestampString(new Date(
					lastMessage.getMsgTime())));
			if (lastMessage.direct == EMMessage.Direct.SEND
					&& lastMessage.status == EMMessage.Status.FAIL) {
				holder.msgState.setVisibility(View.VISIBLE);
			} else {
				holder.msgState.setVisibility(View.GONE);
			}
		}

		return slideView;
	}

	public static Map<String, String> getToEmMessage(EMConversation conversation) {
		Map<String, String> extMap = new HashMap<String, String>();
		int toChatUserId = 0;
		try {
			toChatUserId = conversation.getLastMessage().getIntAttribute(
					"toChatUserId");
		} catch (EaseMobException e) {
			try {
				toChatUserId = StringUtils.parseInt(conversation
						.getLastMessage().getStringAttribute("toChatUserId"));
			} catch (EaseMobException e1) {
			}
		}
		int chatUserId = 0;
		try {
			chatUserId = conversation.getLastMessage()
					.getIntAttribute("chatUserId");
		} catch (EaseMobException e) {
			try {
				chatUserId = StringUtils.parseInt(conversation.getLastMessage()
						.getStringAttribute("chatUserId"));
			} catch (EaseMobException e1) {
			}
		}

		try {
			if (toChatUserId == AppContext.getInstance().getUserId()) {
				extMap.put("chatUserId", String.valueOf(chatUserId));
				extMap.put("chatNikeName", conversation.getLastMessage()
						.getStringAttribute("chatNikeName"));
				extMap.put("chatHeader", conversation.getLastMessage()
						.getStringAttribute("chatHeader"));
			} else {
				extMap.put("chatUserId", String.valueOf(toChatUserId));
				extMap.put("chatNikeName", conversation.getLastMessage()
						.getStringAttribute("toChatNikeName"));
				extMap.put("chatHeader", conversation.getLastMessage()
						.getStringAttribute("toChatHeader"));
			}
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		return extMap;
	}

	public static Map<String, String> getToEmMessage(EMMessage message) {
		Map<String, String> extMap = new HashMap<String, String>();
		try {
			if (message.getIntAttribute("toChatUserId") == AppContext
					.getInstance().getUserId()) {
				extMap.put("chatUserId",
						String.valueOf(message.getIntAttribute("chatUserId")));
				extMap.put("chatNikeName",
						message.getStringAttribute("chatNikeName"));
				extMap.put("chatHeader",
						message.getStringAttribute("chatHeader"));
			} else {
				extMap.put("chatUserId",
						String.valueOf(message.getIntAttribute("toChatUserId")));
				extMap.put("chatNikeName",
						message.getStringAttribute("toChatNikeName"));
				extMap.put("chatHeader",
						message.getStringAttribute("toChatHeader"));
			}
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		return extMap;
	}

	private String getMessageDigest(EMMessage message, Context context) {

		String digest = "";
		switch (message.getType()) {
		case VIDEO: {
			digest = getString(context, R.string.video);
		}
			break;
		case LOCATION: {
			if (message.direct == EMMessage.Direct.RECEIVE) {
				digest = getString(context, R.string.location_recv);
				digest = String.format(digest,
						getToEmMessage(message).get("chatNikeName"));
			}
			else {
				digest = getString(context, R.string.location_prefix);

			}
		}
			break;
		case IMAGE: {
			ImageMessageBody body = (ImageMessageBody) message.getBody();
			digest = getString(context, R.string.picture);
		}
			break;
		case VOICE: {
			digest = getString(context, R.string.voice);
		}
			break;
		case FILE: {
			digest = getString(context, R.string.file);
		}
			break;
		case TXT: {
			if (!message.getBooleanAttribute("is_voice_call",
					false)) {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = txtBody.getMessage();
			} else {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = getString(context, R.string.voice_call) + txtBody.getMessage();
			}
		}
			break;
		default:
			System.err.println("error, unknow type");
			return "";
		}

		return digest;
	}

	String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	@Override
	public Filter getFilter() {
		if (conversationFilter == null) {
			conversationFilter = new ConversationFilter(copyConversationList);
		}
		return conversationFilter;
	}

	/**
	 * 列表不是由搜索改变时，记下完整的会话列表，供搜索使用
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (!notifyByFilter) {
			copyConversationList.clear();
			copyConversationList.addAll(conversationList);
		}
		notifyByFilter = false;
	}

	private static class ViewHolder {
		TextView name;
		TextView unreadLabel;
		TextView message;
		TextView time;
		ImageView avatar;
		ImageView envelope;
		View msgState;
		RelativeLayout list_item_layout;
		public ViewGroup deleteHolder;
	}

	private class ConversationFilter extends Filter {
		List<ChatConversation> mOriginalValues = null;

		public ConversationFilter(List<ChatConversation> mList) {
			mOriginalValues = mList;
		}

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			if (mOriginalValues == null) {
				mOriginalValues = new ArrayList<ChatConversation>();
			}
			if (prefix == null || prefix.length() == 0) {
				results.values = copyConversationList;
				results.count = copyConversationList.size();
			} else {
				String prefixString = prefix.toString();
				final int count = mOriginalValues.size();
				final ArrayList<ChatConversation> newValues = new ArrayList<ChatConversation>();

				for (int i = 0; i < count; i++) {
					final ChatConversation value = mOriginalValues.get(i);
					String username = value.conversation.getUserName();

					// First match against the whole ,non-splitted value
					// 如果是群聊，获取群聊名称，判断是否是要搜索的群聊
					EMGroup group = EMGroupManager.getInstance().getGroup(
							username);
					if (group != null) {
						username = group.getGroupName();
					}
					if (username.startsWith(prefixString)) {
						newValues.add(value);
					} else {
						final String[] words = username.split(" ");
						final int wordCount = words.length;

						// Start at index 0, in case valueText starts with
						// space(s)
						for (int k = 0; k < wordCount; k++) {
							if (words[k].startsWith(prefixString)) {
								newValues.add(value);
								break;
							}
						}
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			conversationList.clear();
			conversationList.addAll((List<ChatConversation>) results.values);
			if (results.count > 0) {
				notifyByFilter = true;
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
