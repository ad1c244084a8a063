/*
 * Shows a two-tab screen: one tab lists chat conversations, the other lists notices. The
 * conversation tab is built from the chat SDK's conversations, sorted newest first, and can be
 * filtered by the search box and deleted through a context menu. The notice tab is first filled
 * from the local NotifyDao by refreshNotify. NoticeAsy then pulls newer notices (argument 0) or
 * older ones (argument 1) from the server, and stores them back to the DAO. mCurCheckedId records
 * the visible tab, and the empty-view and unread-flag helpers act only for that tab. onResume and
 * onHiddenChanged reload both lists whenever the fragment becomes visible.
 */
package com.dalvovel.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.adapter.ChatAllHistoryAdapter;
import com.dalvovel.chat.adapter.ORNotifyAdapter;
import com.dalvovel.chat.bean.ChatConversation;
import com.dalvovel.chat.bean.NotifyItem;
import com.dalvovel.chat.bean.NotifyList;
import com.dalvovel.chat.db.InviteMessgeDao;
import com.dalvovel.chat.db.NotifyDao;
import com.dalvovel.chat.task.BaseAsyncTask;
import com.dalvovel.chat.task.CommonCallBack;
import com.dalvovel.chat.utils.StringUtils;
import com.dalvovel.chat.utils.UIHelper;
import com.dalvovel.chat.widget.PullRefreshListView;
import com.dalvovel.chat.widget.SlideView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.httpclient.HttpException;

/**
 * 显示所有聊天记录fragment
 * 
 */
public class ChatAllHistoryFragment extends BaseFragment implements
		SlideView.OnSlideListener {

	/**
	 * Notice list; it is shown only while the notice tab is checked, and the conversation list is
	 * shown otherwise.
	 */
	private PullRefreshListView lv_notify;

	private ORNotifyAdapter notify_adapter;

	/**
	 * Backing list for notify_adapter, refilled in place so the adapter's reference stays current;
	 * index 0 is treated as the newest notice.
	 */
	private ArrayList<NotifyItem> notifyItems;

	private NotifyDao notifyDao;

	private PullRefreshListView listView;

	private ChatAllHistoryAdapter adapter;

	private EditText query;

	private ImageButton clearSearch;

	private RelativeLayout rlyt_empty_notify;

	private RelativeLayout rlyt_empty_message;

	private InputMethodManager inputMethodManager;

	private List<EMGroup> groups;

	/**
	 * Conversations with at least one message, refilled in place by refresh() rather than
	 * replaced.
	 */
	private List<ChatConversation> conversationList;

	/**
	 * Set to the live fragment in onActivityCreated so other code can reach it statically.
	 */
	public static ChatAllHistoryFragment instance;

	/**
	 * Mirrors the last onHiddenChanged value; onResume skips reloading while this is true.
	 */
	public boolean hidden;

	private View root;

	private RadioGroup rgup_top;

	private RadioButton rbtn_message;

	private RadioButton rbtn_notify;

	/**
	 * Checked tab id, starting on the message tab; the empty-view helpers and setUnreadNotify
	 * compare against it.
	 */
	private int mCurCheckedId = R.id.rbtn_message;

	// 未读消息textview
	private TextView tv_msg_number;

	/**
	 * Id of the newest notice held, taken from the first list entry after a DAO load or a pull to
	 * refresh.
	 */
	private int mNoticeMaxId = 0;

	/**
	 * Id of the oldest notice held, taken from the last list entry after a DAO load or a load
	 * more.
	 */
	private int mNoticeMinId = 0;

	public RelativeLayout errorItem;

	public TextView errorText;

	/**
	 * Last SlideView reported as opened; it stays set after it closes, which is why the click
	 * handlers also check isOpen().
	 */
	private SlideView mLastSlideViewWithStatusOn;

	/**
	 * Dot that marks unread notices, driven by the DAO's unread flag in setUnreadNotify.
	 */
	private View notify_state;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_conversation_history,
				container, false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		instance = this;
		// Views are looked up here rather than in onCreateView because getView() only returns the
		// inflated root after onCreateView has finished.
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		errorItem = (RelativeLayout) getView().findViewById(
				R.id.rl_error_item);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);

		// 获取所有会话，包括陌生人
		conversationList = loadConversationsWithRecentChat();
		View v = getView();
		rlyt_empty_notify = (RelativeLayout) v
				.findViewById(R.id.rlyt_empty_notify);
		rlyt_empty_message = (RelativeLayout) v
				.findViewById(R.id.rlyt_empty_message);
		listView = (PullRefreshListView) v.findViewById(R.id.list);
		// The list is passed to the adapter at construction, so refresh() must change its contents
		// rather than swap it.
		adapter = new ChatAllHistoryAdapter(getActivity(),
				1, conversationList, this);
		listView.setAdapter(adapter);
		changeViewByMessageCount();

		groups = EMGroupManager.getInstance().getAllGroups();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While a row is slid open, a tap only closes it or does nothing, and does not
				// open a chat.
				if (mLastSlideViewWithStatusOn != null
						&& mLastSlideViewWithStatusOn.isOpen()) {

				} else {
					EMConversation conversation = adapter.getItem(position - 1).conversation;
					String username = conversation.getUserName();
					// Conversations are keyed by the peer's id, so a conversation named after the
					// logged-in id would be a chat with oneself, and it is refused.
					if (username.equals(AppContext.getInstance().getEmId()))
						UIHelper.Toast(getActivity(), "不能和自己聊天");
					else {
						// 进入聊天页面
						Intent intent = new Intent(getActivity(),
								ChatActivity.class);

						EMContact emContact = null;
						// Groups are fetched again on each click so that groups joined after the
						// fragment was created are still recognised.
						groups = EMGroupManager.getInstance().getAllGroups();
						for (EMGroup group : groups) {
							if (group.getGroupId().equals(username)) {
								emContact = group;
								break;
							}
						}
						if (emContact != null && emContact instanceof EMGroup) {
							// 是group
							intent.putExtra("chatType", 2);
							intent.putExtra("groupId",
									((EMGroup) emContact).getGroupId());
						} else {
							int showFlag = 0;
							// The three attributes are read in order inside one try. If "friend"
							// or "bottle" is missing, the exception skips the later puts, and
							// showFlag stays 0, so the real nickname is used.
							try {
								// 可能是user或者陌生人（临时会话）
								intent.putExtra(
										"friend",
										conversation.getLastMessage()
												.getIntAttribute("friend"));
								intent.putExtra(
										"bottle",
										conversation.getLastMessage()
												.getIntAttribute("bottle"));
								showFlag = conversation.getLastMessage()
										.getIntAttribute("show");
								intent.putExtra("show", showFlag);
							} catch (EaseMobException e) {

							}
							intent.putExtra("userId", username);
							String nikename;
							// For example, a last message with show=1 sends "匿名" in place of the
							// stored nickname, but the header and user id are still passed.
							if (showFlag == 1) {// 匿名，不应该显示昵称
								nikename = "匿名";
							} else {
								nikename = ChatAllHistoryAdapter.getToEmMessage(conversation).get("chatNikeName");
							}
							intent.putExtra("chatNikeName", nikename);
							String chatHeader = ChatAllHistoryAdapter
									.getToEmMessage(conversation).get(
											"chatHeader");
							intent.putExtra("chatHeader", chatHeader);
							// StringUtils.parseInt turns the string stored on the message into the
							// int extra that ChatActivity receives.
							int chatUserId = StringUtils
									.parseInt(ChatAllHistoryAdapter
											.getToEmMessage(conversation).get(
													"chatUserId"));
							intent.putExtra("chatUserId", chatUserId);
						}
						startActivity(intent);
					}
				}
			}
		});

		// 在消息列表移动事件，隐藏键盘
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the list still scroll and handle taps after the keyboard is
				// hidden.
				hideSoftKeyboard();
				return false;
			}
		});

		query = (EditText) getView().findViewById(R.id.query);
		clearSearch = (ImageButton) getView().findViewById(R.id.search_clear);
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke re-filters the adapter, and the clear button is shown only while
				// text is present.
				adapter.getFilter().filter(s);
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				query.getText().clear();
				hideSoftKeyboard();
			}
		});

		notifyDao = new NotifyDao(getActivity());
		lv_notify = (PullRefreshListView) v.findViewById(R.id.list_notify);
		rgup_top = (RadioGroup) v.findViewById(R.id.rgup_top);
		rbtn_message = (RadioButton) v.findViewById(R.id.rbtn_message);
		rbtn_notify = (RadioButton) v.findViewById(R.id.rbtn_notify);
		tv_msg_number = (TextView) v.findViewById(R.id.unread_msg_number);
		notify_state = v.findViewById(R.id.ic_msg_state);
		notifyItems = new ArrayList<NotifyItem>();
		notify_adapter = new ORNotifyAdapter(this.getActivity(), notifyItems, this);
		lv_notify.setAdapter(notify_adapter);
		lv_notify
				.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Argument 0 asks the server for newer notices (pull to refresh). Argument
						// 1, in onLoadMore below, asks for older ones (load more).
						new NoticeAsy().execute(0);
					}
				});

		lv_notify
				.setOnLoadListener(new PullRefreshListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						new NoticeAsy().execute(1);
					}
				});

		lv_notify.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mLastSlideViewWithStatusOn != null
						&& mLastSlideViewWithStatusOn.isOpen()) {

				} else {
					// The guard drops positions past the last notice, such as a footer row, and
					// the minus one skips the header row.
					if (position <= notifyItems.size()) {
						NotifyItem item = notifyItems.get(position - 1);
						// "1" marks an unread notice: opening it stores "0" and lowers the unread
						// count in the DAO by one, before the detail screen opens.
						if ("1".equals(item.isRead)) {
							item.isRead = "0";
							notifyDao.saveNotice(item);
							notifyDao.delOneUnReadNotify();
							notify_adapter.notifyDataSetChanged();
						}
						BlumCommentActivity.goToThere(getActivity(), item);
					}
				}
			}
		});

		rgup_top.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch swaps the colours and borders of the two buttons, switches which
				// list is visible, and updates the matching empty view.
				mCurCheckedId = checkedId;
				if (checkedId == R.id.rbtn_message) {
					rbtn_message.setTextColor(getResources().getColor(
							R.color.white));
					rbtn_notify.setTextColor(getResources().getColor(
							R.color.dynamic_title_font_red));
					rbtn_message
							.setBackgroundResource(R.drawable.shape_dynamic_title_border_press);
					rbtn_notify
							.setBackgroundResource(R.drawable.shape_dynamic_title_border_unpre);
					lv_notify.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					changeViewByMessageCount();
				} else if (checkedId == R.id.rbtn_notify) {
					rbtn_notify.setTextColor(getResources().getColor(
							R.color.white));
					rbtn_message.setTextColor(getResources().getColor(
							R.color.dynamic_title_font_red));
					rbtn_notify
							.setBackgroundResource(R.drawable.shape_dynamic_title_border_press);
					rbtn_message
							.setBackgroundResource(R.drawable.shape_dynamic_title_border_unpre);
					lv_notify.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					changeViewByNotifyCount();
					// The notice tab is now showing, so setUnreadNotify clears the stored
					// unread flag, while the dot stays visible for this pass.
					setUnreadNotify();
				}
			}
		});
	}

	void hideSoftKeyboard() {
		// Nothing is done when the window's soft input is already in the hidden state, or when no
		// view has focus to supply a window token.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View v,
			android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.delete_message) {
			UIHelper.showDialog(getActivity(), "删除当前消息",
					"删除消息后将无法恢复，确定删除吗？", new CommonCallBack() {

						@Override
						public void onCallBack0(int actionCode) {
							// Action code 1 is the dialog's confirm choice; any other choice
							// leaves the conversation in place.
							if (actionCode == 1) {
								// The menu's position counts the list's header row, as in the item
								// click handler, so adapter row 0 is position 1.
								final ChatConversation tobeDeleteCons = adapter
										.getItem(((AdapterView.AdapterContextMenuInfo) item
												.getMenuInfo()).position - 1);
								// The conversation is removed from the SDK, its invite records are
								// removed from InviteMessgeDao, and it is dropped from the
								// adapter. refresh() then reloads the list from the SDK, so the
								// deletion must already be done there.
								EMChatManager.getInstance()
										.deleteConversation(
												tobeDeleteCons.conversation
														.getUserName(),
												tobeDeleteCons.conversation
														.isGroup());
								InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(
										getActivity());
								inviteMessgeDao
										.deleteMessage(tobeDeleteCons.conversation
												.getUserName());
								adapter.remove(tobeDeleteCons);
								adapter.notifyDataSetChanged();
								// 更新消息未读数
								// 刷新小红点
								refresh();
								((MainActivity) getActivity())
										.updateUnreadLabel();
								UIHelper.Toast(getActivity(), "消息删除成功！");
							}
						}

						@Override
						public void onCallBack1(int actionCode) {

						}

						@Override
						public void onCallBack2(int actionCode) {

						}
					});
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	public void refresh() {
		// The badge is updated first, then the list is refilled and sorted, and then the empty
		// view is updated from the new count.
		setUnreadMsg();
		conversationList.clear();
		conversationList.addAll(loadConversationsWithRecentChat());
		adapter.notifyDataSetChanged();
		changeViewByMessageCount();
	}

	public void refreshNotify() {
		setUnreadNotify();
		// Reads the stored notices off the main thread, then replaces the list and updates both id
		// bounds only when at least one notice came back.
		new BaseAsyncTask<Void, Void, ArrayList<NotifyItem>>() {

			@Override
			protected ArrayList<NotifyItem> doInBackground(Void... params) {
				return notifyDao.getNoticeList();
			}

			@Override
			protected void onPostExecute(ArrayList<NotifyItem> result) {
				notifyItems.clear();
				notifyItems.addAll(result);
				notify_adapter.notifyDataSetChanged();
				int size = notifyItems.size();
				if (size > 0) {
					mNoticeMaxId = notifyItems.get(0).id;
					mNoticeMinId = notifyItems.get(size - 1).id;
				}
				changeViewByNotifyCount();
			};
		}.execute();
	}

	public void setUnreadMsg() {
		// The activity's total appears to count pending notices as one extra unread, so that one
		// is taken off when the DAO flag is set. For example, a total of 5 with the flag set shows
		// 4, and a total of 1 with the flag set hides the badge.
		int unRead = ((MainActivity) getActivity())
				.getUnreadMsgCountTotal()
				- (notifyDao.HasUnReadNotifyFlage() ? 1 : 0);

		if (unRead > 0) {
			tv_msg_number.setText(unRead + "");
			tv_msg_number.setVisibility(View.VISIBLE);
		} else
			tv_msg_number.setVisibility(View.GONE);
	}

	public void setUnreadNotify() {
		// The stored flag is cleared only when the notice tab is the checked one, so on the
		// message tab the dot keeps showing until the user switches tabs.
		if (notifyDao.HasUnReadNotifyFlage()) {
			if (mCurCheckedId == R.id.rbtn_notify) {
				notifyDao.setUnReadNotifyFlage(false);
			}
			notify_state.setVisibility(View.VISIBLE);
		} else
			notify_state.setVisibility(View.GONE);
	}

	/**
	 * 获取所有会话
	 * 
	 */
	private List<ChatConversation> loadConversationsWithRecentChat() {
		// 获取所有会话，包括陌生人
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		List<ChatConversation> list = new ArrayList<ChatConversation>();
		for (EMConversation conversation : conversations.values()) {
			// Conversations with no messages are left out, which also guarantees that the sort's
			// getLastMessage() calls have a message to compare.
			if (conversation.getAllMessages().size() != 0) {
				list.add(new ChatConversation(conversation));
			}
		}

		// 排序
		sortConversationByLastChatTime(list);
		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 */
	private void sortConversationByLastChatTime(List<ChatConversation> conversationList) {
		// The comparator orders by last message time, descending: a message at time 200 sorts
		// before one at time 100, and equal times keep their relative order.
		Collections.sort(conversationList,
				new Comparator<ChatConversation>() {
					@Override
					public int compare(final ChatConversation con1,
							final ChatConversation con2) {
						EMMessage con2LastMessage = con2.conversation
								.getLastMessage();
						EMMessage con1LastMessage = con1.conversation
								.getLastMessage();
						if (con2LastMessage.getMsgTime() == con1LastMessage
								.getMsgTime()) {
							return 0;
						} else if (con2LastMessage.getMsgTime() > con1LastMessage
								.getMsgTime()) {
							return 1;
						} else {
							return -1;
						}
					}
				});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		// Both lists are reloaded whenever the fragment becomes visible again, so that messages or
		// notices received while it was hidden are shown.
		if (!hidden) {
			refresh();
			refreshNotify();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("会话页面"); //统计页面
		// Skipped while hidden, because onHiddenChanged reloads the lists when the fragment is
		// shown again.
		if (!hidden) {
			refresh();
			refreshNotify();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("会话页面"); 
	}

	@Override
	public void onSlide(View view, int status) {
		// Only one row stays open at a time: when a different row slides, the previously opened
		// row is shrunk first.
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// 2: 滑动打开
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	private void changeViewByMessageCount() {
		// Acts only when the message tab is current, so a reload in the background cannot show the
		// message placeholder over the notice tab.
		if (mCurCheckedId == R.id.rbtn_message) {
			rlyt_empty_notify.setVisibility(View.GONE);
			if (adapter != null && adapter.getCount() > 0) {
				rlyt_empty_message.setVisibility(View.GONE);
			} else {
				rlyt_empty_message.setVisibility(View.VISIBLE);
			}
		}
	}

	private void changeViewByNotifyCount() {
		// Acts only when the notice tab is current, so a server load finishing in the background
		// cannot show the notice placeholder over the message tab.
		if (mCurCheckedId == R.id.rbtn_notify) {
			rlyt_empty_message.setVisibility(View.GONE);
			if (notifyItems != null && notifyItems.size() > 0) {
				rlyt_empty_notify.setVisibility(View.GONE);
			} else {
				rlyt_empty_notify.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Fetches one page of notices from the server, where the argument 0 means newer notices and 1
	 * means older ones, then merges them into notifyItems and saves them to the DAO.
	 */
	public class NoticeAsy extends BaseAsyncTask<Integer, Void, NotifyList> {

		/**
		 * Paging direction copied from the execute argument, kept so onPostExecute knows which
		 * indicator to stop and where to insert.
		 */
		private int state;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Both indicators are stopped because a cancelled task does not record which one it
			// started.
			lv_notify.onRefreshComplete();
			lv_notify.onLoadMoreComplete();
		}

		@Override
		protected NotifyList doInBackground(Integer... params) {
			try {
				state = params[0];
				// On an encoding or HTTP error the exception is printed and null is returned, so
				// onPostExecute still stops the spinner but adds nothing.
				return AppContext.getInstance().getNoticeList(state);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(NotifyList result) {
			super.onPostExecute(result);
			// A refresh resets the footer text to "加载更多", since newer pages do not change whether
			// older pages remain.
			if (state == 0) {
				lv_notify.onRefreshComplete();
				lv_notify.setEndText("加载更多");
			} else
				lv_notify.onLoadMoreComplete();
			if (result != null) {
				// A server state other than 1 is a failure, and its message is shown as a toast.
				if (result.getState() != 1) {
					UIHelper.Toast(getActivity(), result.getMessage());
				} else {
					ArrayList<NotifyItem> items = result.getItems();
					if (items != null && items.size() != 0) {
						int size = notifyItems.size();
						// Newer notices are marked unread and put at the front, moving
						// mNoticeMaxId up. Older ones are added at the end, moving mNoticeMinId
						// down.
						if (state == 0) {
							for (int i = 0; i < items.size(); i++) {
								items.get(i).isRead = "1";
							}
							notifyItems.addAll(0, items);
							mNoticeMaxId = items.get(0).id;
						} else {
							notifyItems.addAll(items);
							mNoticeMinId = items.get(items.size() - 1).id;
						}
						// The empty view needs to change only when the list goes from no items to
						// some items.
						if (size == 0) {
							// 之前列表为空
							changeViewByNotifyCount();
						}
						// The whole page is written to the DAO so it can be shown on the next
						// refreshNotify load.
						notifyDao.saveNoticeList(items, true);
						notify_adapter.notifyDataSetChanged();
					} else {
						// An empty load-more page means the server has no older notices, and the
						// footer says so; an empty refresh leaves the footer as it was.
						if (state != 0)
							lv_notify.setEndText("已加载全部");
					}
				}
			}
		}
	}
}
