// Stand-in for the EaseUI 2.x class EaseUI.
package com.easemob.easeui.controller;

import android.content.Context;

import com.easemob.easeui.domain.EaseUser;

public class EaseUI {
    private static EaseUI instance;

    private Context appContext;
    private EaseUserProfileProvider userProvider;

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    /**
     * False when there is no context to run in.
     */
    public synchronized boolean init(Context context) {
        if (context == null) {
            return false;
        }
        appContext = context.getApplicationContext();
        return true;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }

    /**
     * Supplies the nick and avatar that the chat screens show for a user name.
     */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }
}
