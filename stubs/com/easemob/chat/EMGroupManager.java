// Stand-in for the Easemob chat SDK 2.x class EMGroupManager: groups kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
    private static EMGroupManager instance = new EMGroupManager();

    private final Map<String, EMGroup> allGroups = new LinkedHashMap<String, EMGroup>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /**
     * The groups are made on the app's server, whose members only EMChatManager.sendMessage asks
     * for; the groups of the signed-in account are those it holds group conversations with, named
     * by their id.
     */
    public synchronized void loadAllGroups() {
        allGroups.clear();
        for (EMConversation conversation : EMChatManager.getInstance().accountConversations().values()) {
            if (conversation.isGroup()) {
                allGroups.put(conversation.getUserName(), new EMGroup(conversation.getUserName(), conversation.getUserName()));
            }
        }
    }

    public synchronized List<EMGroup> getAllGroups() {
        return new ArrayList<EMGroup>(allGroups.values());
    }
}
