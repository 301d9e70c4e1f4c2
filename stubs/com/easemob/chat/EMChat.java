// Stand-in for the Easemob chat SDK 2.x class EMChat.
package com.easemob.chat;

public class EMChat {
    private static EMChat instance = new EMChat();

    /**
     * No session outlives the process in this stand-in, so there is nothing to sign in to again
     * at start; the flag is only kept.
     */
    private boolean autoLogin = true;
    boolean debugMode;
    boolean appInited;

    public static EMChat getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /**
     * On: EMChatManager logs sign-in, sign-out and sent messages.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Tells the SDK the app is ready: events held back until now are delivered.
     */
    public void setAppInited() {
        appInited = true;
        EMChatManager.getInstance().deliverPendingEvents();
    }
}
