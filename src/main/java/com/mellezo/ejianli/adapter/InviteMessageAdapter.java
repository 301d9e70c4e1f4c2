/*
 * Lists received friend invitations with the sender's name, avatar and reason. Pending rows show
 * accept and refuse buttons; answered rows show a status text instead. A button runs answer, which
 * calls the chat SDK off the UI thread, stores the new status in the invite table and, back on the
 * UI thread, updates the row and sends a local broadcast. Sender details are read from the local
 * user table on each getView.
 */
package com.mellezo.ejianli.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.BitmapUtils;
import com.mellezo.R;
import com.mellezo.ejianli.bean.InviteMessage;
import com.mellezo.ejianli.db.InviteMessgeDao;
import com.mellezo.ejianli.db.UserDao;
import com.mellezo.ejianli.utils.ToastUtils;

import java.util.List;

/**
 * 申请与通知: one row per friend invitation, with the sender from the local user table. A pending
 * invitation can be accepted or refused; the answer is stored and the friend list reloads.
 */
public class InviteMessageAdapter extends BaseAdapter {

	private Activity activity;
	private List<InviteMessage> messages;

	public InviteMessageAdapter(Activity activity, List<InviteMessage> messages) {
		this.activity = activity;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		// The list must not be null; unlike the other adapters there is no empty fallback.
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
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
			convertView = View.inflate(activity, R.layout.item_invite_message, null);
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar_invite_message);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_invite_message);
			holder.tv_reason = (TextView) convertView.findViewById(R.id.tv_reason_invite_message);
			holder.btn_agree = (Button) convertView.findViewById(R.id.btn_agree_invite_message);
			holder.btn_refuse = (Button) convertView.findViewById(R.id.btn_refuse_invite_message);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status_invite_message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final because the click listeners below capture this message.
		final InviteMessage msg = messages.get(position);
		// The sender's name and avatar come from the local user table once NewMessage has fetched
		// them; until then the chat user name is shown.
		EaseUser user = new UserDao(activity).getUser(msg.getFrom());
		// Falls back to the chat user name when the user is unknown or has no nick.
		holder.tv_name.setText(user != null && user.getNick() != null ? user.getNick() : msg.getFrom());
		BitmapUtils bitmapUtils = new BitmapUtils(activity);
		// The head icon shows both while the avatar loads and if loading fails.
		bitmapUtils.configDefaultLoadingImage(R.drawable.headicon);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.headicon);
		if (user != null && user.getAvatar() != null) {
			bitmapUtils.display(holder.iv_avatar, user.getAvatar());
		} else {
			// Set explicitly so a recycled row does not keep another sender's avatar.
			holder.iv_avatar.setImageResource(R.drawable.headicon);
		}
		holder.tv_reason.setText(msg.getReason());

		// Only a pending invitation can still be answered; any other status hides the buttons and
		// shows a status text.
		if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
			holder.btn_agree.setVisibility(View.VISIBLE);
			holder.btn_refuse.setVisibility(View.VISIBLE);
			holder.tv_status.setVisibility(View.GONE);
		} else {
			holder.btn_agree.setVisibility(View.GONE);
			holder.btn_refuse.setVisibility(View.GONE);
			holder.tv_status.setVisibility(View.VISIBLE);
			// AGREED shows the agreed text; every other non-pending status, that is REFUSED, shows
			// the refused text.
			holder.tv_status.setText(msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED ? "已同意" : "已拒绝");
		}
		// Listeners are set on every call because a recycled row's buttons would otherwise still
		// point at the message of its old position.
		holder.btn_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(msg, true);
			}
		});
		holder.btn_refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(msg, false);
			}
		});
		return convertView;
	}

	/**
	 * Answers the invitation through the chat SDK on a background thread, then stores the new
	 * status and tells the friend list to reload.
	 */
	private void answer(final InviteMessage msg, final boolean agree) {
		// The SDK's accept and refuse calls run on a new thread; they report failure by throwing
		// EaseMobException.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (agree) {
						EMChatManager.getInstance().acceptInvitation(msg.getFrom());
					} else {
						EMChatManager.getInstance().refuseInvitation(msg.getFrom());
					}
					// Reached only when the SDK call did not throw, so the stored status reflects
					// an answer the chat server took.
					final InviteMessage.InviteMesageStatus status = agree ? InviteMessage.InviteMesageStatus.AGREED
							: InviteMessage.InviteMesageStatus.REFUSED;
					// The invite table is updated by the message's local id before the UI is
					// touched.
					new InviteMessgeDao(activity).updateMessage(msg.getId(), status);
					// The adapter's data and notifyDataSetChanged are changed on the UI thread,
					// where the ListView reads them.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							msg.setStatus(status);
							notifyDataSetChanged();
							// Local broadcast with the contact-changed action, for receivers in
							// this app that reload contacts.
							LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_contact_changed"));
						}
					});
				} catch (final EaseMobException e) {
					// On failure nothing is stored and the row keeps its buttons, so the user can
					// try again.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.shortgmsg(activity, (agree ? "同意失败:" : "拒绝失败:") + e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	static class ViewHolder {
		public ImageView iv_avatar;
		public TextView tv_name;
		public TextView tv_reason;
		public Button btn_agree;
		public Button btn_refuse;
		public TextView tv_status;
	}
}
