// Stand-in for the Easemob chat SDK 2.x class EMConversation: the messages with one user or group.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final String username;
    private final boolean isGroup;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    public EMConversation(String username, boolean isGroup) {
        this.username = username;
        this.isGroup = isGroup;
    }

    /**
     * The other user's name, or the group id.
     */
    public String getUserName() {
        return username;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public synchronized void addMessage(EMMessage message) {
        messages.add(message);
    }

    /**
     * Oldest first.
     */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.setUnread(false);
        }
    }
}
