/*
 * The message tab: it gathers the chat SDK's conversations that have at least one message, sorts
 * them by the time of their last message, newest first, and shows them with name, last text, time
 * and unread count. The fragment's conversations list is shared with its inner adapter and the
 * item click handler, so list positions index the same objects in all three. refresh rebuilds that
 * list in place and runs from initView and from every onResume. Tapping a row opens ChatActivity2
 * as a single or a group chat.
 */
package com.mellezo.ejianli.base.details;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.EaseConstant;
import com.lidroid.xutils.BitmapUtils;
import com.mellezo.R;
import com.mellezo.ejianli.addresslist.ChatActivity2;
import com.mellezo.ejianli.db.UserDao;
import com.mellezo.ejianli.fragment.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 消息 tab: the chat conversations, newest first, with the last message and the unread count.
 * A row opens the chat.
 */
public class MessagePager extends BaseFragment {

	private ListView lv_conversation;
	private ConversationAdapter adapter;
	/**
	 * Cleared and refilled in place by refresh; the adapter reads this same list, so it is never
	 * replaced.
	 */
	private List<EMConversation> conversations = new ArrayList<EMConversation>();

	public MessagePager() {
	}

	@Override
	public View initView() {
		View view = createViewTitleAndLoad(R.layout.fragment_message_pager);
		setBaseTitle("消息");
		lv_conversation = (ListView) view.findViewById(R.id.lv_conversation_message_pager);
		adapter = new ConversationAdapter();
		lv_conversation.setAdapter(adapter);
		lv_conversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list the adapter shows, as refresh only changes it
				// together with notifyDataSetChanged.
				EMConversation conversation = conversations.get(position);
				Intent intent = new Intent(activity, ChatActivity2.class);
				// The conversation's user name is the peer's chat user name, or the chat group id
				// for a group.
				intent.putExtra("userId", conversation.getUserName());
				if (conversation.isGroup()) {
					// Without group_name the chat looks the group up by this chat group id.
					intent.putExtra("chatType", EaseConstant.CHATTYPE_GROUP);
					intent.putExtra("group_id", conversation.getUserName());
				} else {
					intent.putExtra("chatType", EaseConstant.CHATTYPE_SINGLE);
				}
				startActivity(intent);
			}
		});
		// Fills the list once the adapter exists; calls before that return early.
		refresh();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each return to the tab so new messages and unread counts show.
		refresh();
	}

	/**
	 * Reloads the list from the chat SDK; conversations without messages are left out.
	 */
	public void refresh() {
		// No adapter means initView has not run yet, so there is nothing to refresh.
		if (adapter == null) {
			return;
		}
		conversations.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Conversations with no messages are skipped, which also guarantees lastMessage below
			// finds a message.
			if (conversation.getAllMessages().size() > 0) {
				conversations.add(conversation);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				long ta = lastMessage(a).getMsgTime();
				long tb = lastMessage(b).getMsgTime();
				// Three-way comparison avoids subtracting longs into an int. For times 200 and
				// 100, compare returns -1, so the newer conversation comes first.
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
		adapter.notifyDataSetChanged();
		// Chooses the empty or the loaded state of the base fragment after the list is rebuilt.
		if (conversations.size() == 0) {
			loadNoData();
		} else {
			loadSuccess();
		}
	}

	/**
	 * Takes the last element of the message list; callers pass only conversations that refresh
	 * kept, which have at least one message.
	 */
	private EMMessage lastMessage(EMConversation conversation) {
		List<EMMessage> messages = conversation.getAllMessages();
		return messages.get(messages.size() - 1);
	}

	private class ConversationAdapter extends BaseAdapter {

		/**
		 * Month-day hour:minute in the device's default time zone; used only from getView on the
		 * UI thread.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.item_conversation, null);
				holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar_conversation);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_conversation);
				holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message_conversation);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time_conversation);
				holder.tv_unread = (TextView) convertView.findViewById(R.id.tv_unread_conversation);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EMConversation conversation = conversations.get(position);
			// Reset first so a recycled row shows the default head unless this user's avatar is
			// loaded below.
			holder.iv_avatar.setImageResource(R.drawable.headicon);
			if (conversation.isGroup()) {
				// Group rows get a fixed label rather than a group name.
				holder.tv_name.setText("群聊");
			} else {
				// Names and avatars of chat users are kept in the local user table.
				EaseUser user = new UserDao(activity).getUser(conversation.getUserName());
				if (user != null && user.getNick() != null) {
					holder.tv_name.setText(user.getNick());
				} else {
					holder.tv_name.setText(conversation.getUserName());
				}
				if (user != null && user.getAvatar() != null) {
					BitmapUtils bitmapUtils = new BitmapUtils(activity);
					bitmapUtils.configDefaultLoadingImage(R.drawable.headicon);
					bitmapUtils.configDefaultLoadFailedImage(R.drawable.headicon);
					bitmapUtils.display(holder.iv_avatar, user.getAvatar());
				}
			}
			EMMessage message = lastMessage(conversation);
			// A message without a body shows an empty text.
			holder.tv_message.setText(message.getBody() == null ? "" : message.getBody().getMessage());
			// getMsgTime is in milliseconds, as java.util.Date expects.
			holder.tv_time.setText(format.format(new Date(message.getMsgTime())));
			int unread = conversation.getUnreadMsgCount();
			if (unread > 0) {
				holder.tv_unread.setText(String.valueOf(unread));
				holder.tv_unread.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the badge's space so the row layout does not shift between read
				// and unread rows.
				holder.tv_unread.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	static class ViewHolder {
		public ImageView iv_avatar;
		public TextView tv_name;
		public TextView tv_message;
		public TextView tv_time;
		public TextView tv_unread;
	}
}
