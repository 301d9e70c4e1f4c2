// Stand-in for the Easemob chat SDK 2.x class EMChatManager: sign-in, conversations and events kept in memory;
// as the chat service, it delivers a message to its receiver, or to each member of the app server's chat group.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import server.ContactsApi;

public class EMChatManager {
    private static final String TAG = "EMChatManager";
    /**
     * Error code passed to onDisconnected when the account signs out; the app acts only on -1023
     * and -1014.
     */
    private static final int DISCONNECTED_BY_LOGOUT = 0;
    private static EMChatManager instance = new EMChatManager();

    private final EMChatOptions chatOptions = new EMChatOptions();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
    private final List<EMNotifierEvent> pendingEvents = new ArrayList<EMNotifierEvent>();
    /**
     * Conversations of each account, kept across sign-outs like the SDK's local store; messages
     * sent to an account are added here, unread, whether it is signed in or not.
     */
    private final Map<String, Map<String, EMConversation>> store = new HashMap<String, Map<String, EMConversation>>();
    /**
     * Conversations of the signed-in account that are loaded into memory.
     */
    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
    private String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    /**
     * Signs in on a background thread: any non-empty name and password are accepted. The
     * connection listeners hear onConnected, then the callback onSuccess; after that, on the main
     * thread as from the SDK's connection, the account is handed what waits for it (deliverWaiting).
     */
    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            public void run() {
                if (username == null || username.length() == 0 || password == null || password.length() == 0) {
                    callback.onError(-1, "username or password is empty");
                    return;
                }
                synchronized (EMChatManager.this) {
                    if (!username.equals(currentUser)) {
                        conversations.clear();
                    }
                    currentUser = username;
                }
                log("login " + username);
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
                callback.onSuccess();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        deliverWaiting(username);
                    }
                });
            }
        }).start();
    }

    /**
     * Signs out on a background thread and unloads the conversations. No push token is bound
     * here, so unbindDeviceToken changes nothing.
     */
    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        new Thread(new Runnable() {
            public void run() {
                synchronized (EMChatManager.this) {
                    log("logout " + currentUser);
                    currentUser = null;
                    conversations.clear();
                }
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onDisconnected(DISCONNECTED_BY_LOGOUT);
                }
                callback.onSuccess();
            }
        }).start();
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized void loadAllConversations() {
        conversations.putAll(accountConversations());
    }

    /**
     * The loaded conversations by user name or group id.
     */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<String, EMConversation>(conversations);
    }

    /**
     * The conversation with username (a group id when isGroup), made if there is none yet.
     */
    public synchronized EMConversation getConversation(String username, boolean isGroup) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = storedConversation(currentUser, username, isGroup);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /** The account's stored conversation with username, made if it has none. */
    private EMConversation storedConversation(String account, String username, boolean isGroup) {
        Map<String, EMConversation> saved = conversationsOf(account);
        EMConversation conversation = saved.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username, isGroup);
            saved.put(username, conversation);
        }
        return conversation;
    }

    /**
     * All stored conversations of the signed-in account, loaded or not.
     */
    synchronized Map<String, EMConversation> accountConversations() {
        return conversationsOf(currentUser);
    }

    private Map<String, EMConversation> conversationsOf(String account) {
        Map<String, EMConversation> saved = store.get(account);
        if (saved == null) {
            saved = new LinkedHashMap<String, EMConversation>();
            store.put(account, saved);
        }
        return saved;
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /**
     * Adds the message to the conversation with its receiver and tells the listeners of
     * EventNewMessage. The receiver, or each other member of the group (the app server's chat group
     * with that id), gets it unread in its conversation with the sender or the group.
     */
    public void sendMessage(EMMessage message) {
        boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
        getConversation(message.getTo(), group).addMessage(message);
        log("send " + message.getFrom() + " -> " + message.getTo());
        notifyEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
        for (String receiver : group ? ContactsApi.chatGroupMembers(message.getTo()) : Collections.singletonList(message.getTo())) {
            if (!receiver.equals(message.getFrom())) {
                receive(receiver, group ? message.getTo() : message.getFrom(), group, message.receivedCopy());
            }
        }
    }

    /**
     * Adds the message to the account's conversation with username (a group id when isGroup); a
     * signed-in account's listeners hear EventNewMessage at once.
     */
    private void receive(String account, String username, boolean isGroup, EMMessage message) {
        boolean signedIn;
        synchronized (this) {
            EMConversation conversation = storedConversation(account, username, isGroup);
            conversation.addMessage(message);
            signedIn = account.equals(currentUser);
            if (signedIn) {
                conversations.put(username, conversation);
            }
        }
        if (signedIn) {
            notifyEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
        }
    }

    /**
     * Hands the account, if it is still the signed-in one, the friend requests and answers waiting
     * for it, and its unread messages as EventOfflineMessage.
     */
    private void deliverWaiting(String username) {
        List<EMMessage> unread = new ArrayList<EMMessage>();
        synchronized (this) {
            if (!username.equals(currentUser)) {
                return;
            }
            for (EMConversation conversation : conversationsOf(username).values()) {
                for (EMMessage message : conversation.getAllMessages()) {
                    if (message.isUnread()) {
                        unread.add(message);
                    }
                }
            }
        }
        EMContactManager.getInstance().deliver(username);
        if (!unread.isEmpty()) {
            notifyEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventOfflineMessage, unread));
        }
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * The listener hears only the given events; registering it again replaces them.
     */
    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        eventListeners.put(listener, Arrays.asList(events));
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        eventListeners.remove(listener);
    }

    /**
     * Accepts the friend request from username: the request is dropped from its sender's sent
     * requests, each becomes the other's contact and friend on the app server, and the sender is
     * told at its next sign-in.
     */
    public void acceptInvitation(String username) throws EaseMobException {
        EMContactManager.getInstance().answer(getCurrentUser(), username, true);
    }

    /** Refuses the friend request from username: it is dropped from its sender's sent requests. */
    public void refuseInvitation(String username) throws EaseMobException {
        EMContactManager.getInstance().answer(getCurrentUser(), username, false);
    }

    public EMChatOptions getChatOptions() {
        return chatOptions;
    }

    /**
     * This stand-in places no voice or video calls, so there is never one to end.
     */
    public void endCall() {
    }

    /**
     * Until the app calls EMChat.setAppInited, events are held back.
     */
    void notifyEvent(EMNotifierEvent event) {
        List<EMEventListener> receivers = new ArrayList<EMEventListener>();
        synchronized (this) {
            if (!EMChat.getInstance().appInited) {
                pendingEvents.add(event);
                return;
            }
            for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : eventListeners.entrySet()) {
                if (entry.getValue().contains(event.getEvent())) {
                    receivers.add(entry.getKey());
                }
            }
        }
        for (EMEventListener receiver : receivers) {
            receiver.onEvent(event);
        }
    }

    void deliverPendingEvents() {
        List<EMNotifierEvent> events;
        synchronized (this) {
            events = new ArrayList<EMNotifierEvent>(pendingEvents);
            pendingEvents.clear();
        }
        for (EMNotifierEvent event : events) {
            notifyEvent(event);
        }
    }

    private void log(String text) {
        if (EMChat.getInstance().debugMode) {
            Log.d(TAG, text);
        }
    }
}
