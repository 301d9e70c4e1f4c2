// Stand-in for the Easemob chat SDK 2.x class EMChatOptions.
package com.easemob.chat;

public class EMChatOptions {
    /**
     * When false, contact invitations wait for the app to answer them instead of being accepted
     * by the SDK.
     */
    private boolean acceptInvitationAlways = true;

    public void setAcceptInvitationAlways(boolean acceptInvitationAlways) {
        this.acceptInvitationAlways = acceptInvitationAlways;
    }
}
