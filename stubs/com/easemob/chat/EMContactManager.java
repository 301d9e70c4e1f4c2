// Stand-in for the Easemob chat SDK 2.x class EMContactManager: contact requests and answers kept in memory,
// handed to the account they wait for when it signs in; an accepted request makes the pair friends on the app server.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Map;

import server.ContactsApi;

public class EMContactManager {
    private static EMContactManager instance = new EMContactManager();

    private EMContactListener contactListener;
    /**
     * Requests sent by each account: receiver name -> reason. The receiver's contact listener
     * hears of them when it signs in (deliver), until it answers them.
     */
    private final Map<String, Map<String, String>> sentRequests = new LinkedHashMap<String, Map<String, String>>();

    public static EMContactManager getInstance() {
        return instance;
    }

    /**
     * Sends a friend request to username. Throws when no account is signed in or username is the
     * signed-in account.
     */
    public synchronized void addContact(String username, String reason) throws EaseMobException {
        String currentUser = EMChatManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            throw new EaseMobException("not logged in");
        }
        if (currentUser.equals(username)) {
            throw new EaseMobException("can not add yourself as a contact");
        }
        Map<String, String> requests = sentRequests.get(currentUser);
        if (requests == null) {
            requests = new LinkedHashMap<String, String>();
            sentRequests.put(currentUser, requests);
        }
        requests.put(username, reason);
    }

    /** Contacts of each account, filled when a request is accepted. */
    private final Map<String, Set<String>> contacts = new LinkedHashMap<String, Set<String>>();
    /** Accepted requests not yet told to their sender: sender name -> the accounts that accepted. */
    private final Map<String, Set<String>> agreements = new LinkedHashMap<String, Set<String>>();

    synchronized void answer(String currentUser, String from, boolean accept) throws EaseMobException {
        if (currentUser == null) {
            throw new EaseMobException("not logged in");
        }
        Map<String, String> requests = sentRequests.get(from);
        if (requests != null) {
            requests.remove(currentUser);
        }
        if (accept) {
            setOf(contacts, currentUser).add(from);
            setOf(contacts, from).add(currentUser);
            setOf(agreements, from).add(currentUser);
            // The chat account names are the app server's user ids.
            ContactsApi.befriend(currentUser, from);
        }
    }

    /**
     * Tells the contact listener of every request waiting for username's answer, and of the
     * accepted requests username sent (onContactAgreed, onContactAdded), as the SDK does at sign-in.
     */
    void deliver(String username) {
        Map<String, String> waiting = new LinkedHashMap<String, String>();
        Set<String> agreed;
        EMContactListener listener;
        synchronized (this) {
            listener = contactListener;
            if (listener == null) {
                return;
            }
            for (Map.Entry<String, Map<String, String>> sent : sentRequests.entrySet()) {
                if (sent.getValue().containsKey(username)) {
                    waiting.put(sent.getKey(), sent.getValue().get(username));
                }
            }
            agreed = agreements.remove(username);
        }
        for (Map.Entry<String, String> request : waiting.entrySet()) {
            listener.onContactInvited(request.getKey(), request.getValue());
        }
        for (String friend : agreed == null ? Collections.<String>emptySet() : agreed) {
            listener.onContactAgreed(friend);
            listener.onContactAdded(Collections.singletonList(friend));
        }
    }

    private static Set<String> setOf(Map<String, Set<String>> sets, String user) {
        Set<String> set = sets.get(user);
        if (set == null) {
            set = new LinkedHashSet<String>();
            sets.put(user, set);
        }
        return set;
    }

    public synchronized void setContactListener(EMContactListener listener) {
        this.contactListener = listener;
    }
}
