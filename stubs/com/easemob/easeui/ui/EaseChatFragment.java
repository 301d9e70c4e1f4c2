// Stand-in for the EaseUI 2.x class EaseChatFragment: one conversation's title bar, message list and text input, built in code.
package com.easemob.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.EaseConstant;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.widget.EaseTitleBar;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation screen built in code rather than inflated from EaseUI's layout, with a plain
 * text box and send button in place of EaseUI's input menu of emoji, voice and extend items, so
 * onExtendMenuItemClick is never called here.
 */
public class EaseChatFragment extends Fragment {
    protected Bundle fragmentArgs;
    protected int chatType;
    protected String toChatUsername;
    protected EaseTitleBar titleBar;
    protected ListView listView;
    protected EditText inputView;
    protected Button sendButton;
    protected EMConversation conversation;
    protected EaseCustomChatRowProvider chatRowProvider;
    protected EaseChatFragmentListener chatFragmentListener;
    private final MessageAdapter messageAdapter = new MessageAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new EaseTitleBar(context);
        root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        listView = new ListView(context);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout inputBar = new LinearLayout(context);
        inputView = new EditText(context);
        inputBar.addView(inputView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        sendButton = new Button(context);
        sendButton.setText("发送");
        inputBar.addView(sendButton);
        root.addView(inputBar);
        return root;
    }

    /**
     * Reads the chat type and the user name or group id from the arguments, then sets up the
     * views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentArgs = getArguments();
        chatType = fragmentArgs.getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        toChatUsername = fragmentArgs.getString(EaseConstant.EXTRA_USER_ID);
        setUpView();
    }

    /**
     * Title (the user's nick, or the group id), back button, details button, the conversation's
     * messages (marked read) and the send button.
     */
    protected void setUpView() {
        // A group shows its id as the title, where EaseUI shows the group's name.
        titleBar.setTitle(chatType == EaseConstant.CHATTYPE_SINGLE ? nickOf(toChatUsername) : toChatUsername);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFragmentListener != null) {
                    chatFragmentListener.onEnterToChatDetails();
                }
            }
        });
        // The list is read only here and after each send; unlike EaseUI's fragment, which
        // registers for incoming messages and refreshes as they arrive, nothing here adds messages
        // received while the screen is open.
        conversation = EMChatManager.getInstance().getConversation(toChatUsername, chatType == EaseConstant.CHATTYPE_GROUP);
        conversation.markAllMessagesAsRead();
        if (chatFragmentListener != null) {
            chatRowProvider = chatFragmentListener.onSetCustomChatRowProvider();
        }
        listView.setAdapter(messageAdapter);
        refreshMessages();
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputView.getText().toString();
                if (content.length() > 0) {
                    sendTextMessage(content);
                    inputView.setText("");
                }
            }
        });
    }

    /**
     * The listener adds its attributes before the message goes out.
     */
    protected void sendTextMessage(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        if (chatFragmentListener != null) {
            chatFragmentListener.onSetMessageAttributes(message);
        }
        EMChatManager.getInstance().sendMessage(message);
        refreshMessages();
    }

    protected void refreshMessages() {
        messageAdapter.messages = conversation.getAllMessages();
        messageAdapter.notifyDataSetChanged();
        if (messageAdapter.getCount() > 0) {
            listView.setSelection(messageAdapter.getCount() - 1);
        }
    }

    public void onBackPressed() {
        getActivity().finish();
    }

    public void setChatFragmentListener(EaseChatFragmentListener chatFragmentListener) {
        this.chatFragmentListener = chatFragmentListener;
    }

    /**
     * The nick from EaseUI's user profile provider, or the user name when it has none.
     */
    private String nickOf(String username) {
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        EaseUser user = provider == null ? null : provider.getUser(username);
        return user != null && user.getNick() != null ? user.getNick() : username;
    }

    /**
     * One row a message: the sender's nick (the avatar) and the text (the bubble), on the right
     * for messages sent.
     */
    private class MessageAdapter extends BaseAdapter {
        List<EMMessage> messages = new ArrayList<EMMessage>();

        @Override
        public int getCount() {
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
            final EMMessage message = messages.get(position);
            if (chatRowProvider != null) {
                View row = chatRowProvider.getCustomChatRow(message, position, this);
                if (row != null) {
                    return row;
                }
            }
            Context context = parent.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.RIGHT : Gravity.LEFT);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            TextView avatarView = new TextView(context);
            // The sender's nick stands as text where EaseUI shows an avatar image.
            avatarView.setText(nickOf(message.getFrom()) + ": ");
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatFragmentListener != null) {
                        chatFragmentListener.onAvatarClick(message.getFrom());
                    }
                }
            });
            row.addView(avatarView);
            TextView bubbleView = new TextView(context);
            bubbleView.setText(message.getBody().getMessage());
            // A text message has nothing to open, so a click does only what the listener does.
            bubbleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatFragmentListener != null) {
                        chatFragmentListener.onMessageBubbleClick(message);
                    }
                }
            });
            bubbleView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chatFragmentListener != null) {
                        chatFragmentListener.onMessageBubbleLongClick(message);
                    }
                    return true;
                }
            });
            row.addView(bubbleView);
            return row;
        }
    }

    public interface EaseChatFragmentListener {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }
}
