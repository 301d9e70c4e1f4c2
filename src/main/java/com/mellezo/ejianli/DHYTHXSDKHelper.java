/*
 * Keeps one process-wide helper that configures the chat SDK and turns its events into app
 * actions. init must run first, and it only does its work when EaseUI.init succeeds: it then
 * creates the model, keeps the context, and installs the profile provider, the connection listener
 * and the contact listener. It also creates the broadcast manager and the invite DAO. Profile
 * lookups read the local UserDao and, on a miss, fetch the user over HTTP with the stored token,
 * save the result to UserDao and ask MainActivity to refresh. Contact events become invite records
 * and an "action_contact_changed" local broadcast. Account removal or a conflict relaunches
 * MainActivity with a flag extra, and logout clears cached session state through reset once the
 * SDK reports success.
 */
package com.mellezo.ejianli;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.applib.model.DHYTHXSDKModel;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.ejianli.bean.InviteMessage;
import com.mellezo.ejianli.bean.OtherEMUser;
import com.mellezo.ejianli.bean.OtherUserInfo;
import com.mellezo.ejianli.db.InviteMessgeDao;
import com.mellezo.ejianli.db.UserDao;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.UtilLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DHYTHXSDKHelper {
    /**
     * Created lazily by getInstance and kept for the life of the process, so every field below is
     * shared by all callers.
     */
    private static DHYTHXSDKHelper instance = null;
    private DHYTHXSDKModel dhytHXSDKModel;
    private EaseUI easeUI;
    private InviteMessgeDao inviteMessgeDao;
    private LocalBroadcastManager broadcastManager;
    private boolean isSyncingGroupsWithServer = false;
    private boolean isSyncingContactsWithServer = false;
    private boolean isSyncingBlackListWithServer = false;
    private boolean isGroupsSyncedWithServer = false;
    private boolean isContactsSyncedWithServer = false;
    private boolean isBlackListSyncedWithServer = false;
    /**
     * Makes registerGroupAndContactListener install the contact listener once; reset clears it so
     * the next call installs a new one.
     */
    private boolean isGroupAndContactListenerRegisted;
    private EMConnectionListener connectionListener;
    private List<DHYTHXSDKHelper.DataSyncListener> syncGroupsListeners;
    private List<DHYTHXSDKHelper.DataSyncListener> syncContactsListeners;
    private List<DHYTHXSDKHelper.DataSyncListener> syncBlackListListeners;
    /**
     * Lets notifyForRecevingEvents call setAppInited at most once until reset clears it.
     */
    private boolean alreadyNotified = false;
    private Context appContext;
    private String username;
    OtherEMUser user;

    /**
     * Synchronized so two threads making the first call cannot create two helpers; every later
     * call returns the same object.
     */
    public static synchronized DHYTHXSDKHelper getInstance() {
        if (instance == null) {
            instance = new DHYTHXSDKHelper();
        }

        return instance;
    }

    /**
     * Every field below is assigned only when EaseUI.init returns true; if it returns false,
     * appContext, the model, broadcastManager and the DAO stay null. Later methods need these
     * fields.
     */
    public void init(Context context) {
        if (EaseUI.getInstance().init(context)) {
            this.dhytHXSDKModel = new DHYTHXSDKModel(context);
            this.appContext = context;
            // With auto-login off, the SDK does not restore a session by itself on start.
            EMChat.getInstance().setAutoLogin(false);
            EMChat.getInstance().setDebugMode(false);
            this.easeUI = EaseUI.getInstance();
            // Needs easeUI assigned on the line above, because the provider is set on that field.
            this.setEaseUIProviders();
            this.setChatoptions();
            this.setGlobalListeners();
            this.registerGroupAndContactListener();
            // Contact callbacks use broadcastManager, so an event delivered before this line would
            // find it null.
            this.broadcastManager = LocalBroadcastManager.getInstance(this.appContext);
            EMChat.getInstance().setAppInited();
            this.initDao();
        }
    }

    private void setGlobalListeners() {
        this.connectionListener = new EMConnectionListener() {
            // Code -1023 goes to onCurrentAccountRemoved and -1014 goes to onConnectionConflict;
            // any other code is ignored. onConnected does nothing.
            public void onDisconnected(int error) {
                if (error == -1023) {
                    DHYTHXSDKHelper.this.onCurrentAccountRemoved();
                } else if (error == -1014) {
                    DHYTHXSDKHelper.this.onConnectionConflict();
                }

            }

            public void onConnected() {
            }
        };
        EMChatManager.getInstance().addConnectionListener(this.connectionListener);
    }

    private void initDao() {
        this.inviteMessgeDao = new InviteMessgeDao(this.appContext);
    }

    private void setChatoptions() {
        // Friend invitations are not accepted automatically by the SDK.
        EMChatManager.getInstance().getChatOptions().setAcceptInvitationAlways(false);
    }

    private void setEaseUIProviders() {
        this.easeUI.setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            // Returns at once. On a UserDao hit the nick and avatar are copied in. On a miss the
            // user carries only the username, and getDataFromNet fills UserDao in the background
            // so that a later call finds the row; the EaseUser it returns is discarded here.
            public EaseUser getUser(String username) {
                EaseUser easeuser = new EaseUser(username);
                UserDao dao = new UserDao(DHYTHXSDKHelper.this.appContext);
                if (dao.getUser(username) != null) {
                    easeuser.setNick(dao.getUser(username).getNick());
                    easeuser.setAvatar(dao.getUser(username).getAvatar());
                } else {
                    DHYTHXSDKHelper.this.getDataFromNet(username);
                }

                return easeuser;
            }
        });
    }

    /**
     * The request runs asynchronously, so the returned EaseUser is bare when it is returned and
     * only gains nick and avatar if onSuccess runs later. The callers in this class ignore the
     * return value and rely on the UserDao write and the MainActivity refresh.
     */
    private EaseUser getDataFromNet(final String username) {
        final EaseUser easeuser = new EaseUser(username);
        SpUtils sp = SpUtils.getInstance(this.appContext);
        // The token is read with a null default and sent unchanged as the Authorization header.
        String token = sp.get("token", null);
        // For example, username "42" gives getOtherUser + "/42".
        String url = ConstantUtils.getOtherUser + "/" + username;
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        utils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            public void onFailure(HttpException arg0, String arg1) {
                Log.i("获取陌生人", arg1.toString());
            }

            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject jsonObject = new JSONObject(arg0.result);
                    // Only the string "200" counts as success. If errcode is absent, getString
                    // throws a JSONException, which is caught below and only printed.
                    String errcode = jsonObject.getString("errcode");
                    if (errcode.equals("200")) {
                        Log.i("获取陌生人成功", arg0.result.toString());
                        OtherUserInfo otherUserInfo = JsonUtils.ToGson(arg0.result, OtherUserInfo.class);
                        UserDao dao = new UserDao(DHYTHXSDKHelper.this.appContext);
                        // The row is keyed by the user_id from the response, not by the requested
                        // username, and nick and avatar are then read back from the DAO by that
                        // same id.
                        dao.addUser(otherUserInfo.getMsg().getUser().getUser_id() + "", otherUserInfo.getMsg().getUser().getUser_pic(), otherUserInfo.getMsg().getUser().getName());
                        easeuser.setNick(dao.getUser(otherUserInfo.getMsg().getUser().getUser_id() + "").getNick());
                        easeuser.setAvatar(dao.getUser(otherUserInfo.getMsg().getUser().getUser_id() + "").getAvatar());
                        // The refresh is skipped while MainActivity.instance is null.
                        if (MainActivity.instance != null) {
                            MainActivity.instance.refreshUIWithMessage();
                        }
                    } else {
                        Log.i("获取陌生人失败", arg0.result.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        return easeuser;
    }

    private String getuserinfo(String username) {
        return null;
    }

    public void registerGroupAndContactListener() {
        // Repeated calls do nothing until reset clears the flag, for example after a logout.
        if (!this.isGroupAndContactListenerRegisted) {
            UtilLog.e("tag", "注册联系人监听");
            EMContactManager.getInstance().setContactListener(new DHYTHXSDKHelper.MyContactListener());
            EMChat.getInstance().setAppInited();
            this.isGroupAndContactListenerRegisted = true;
        }

    }

    /**
     * Relaunches MainActivity with account_removed=true; FLAG_ACTIVITY_NEW_TASK is needed because
     * appContext is not an activity.
     */
    protected void onCurrentAccountRemoved() {
        Intent intent = new Intent(this.appContext, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
        // context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("account_removed", true);
        this.appContext.startActivity(intent);
    }

    /**
     * Creates the DAO here if it is still null, for example when init did not reach initDao,
     * before saving the invite.
     */
    public void notifyNewIviteMessage(InviteMessage msg) {
        if (this.inviteMessgeDao == null) {
            this.inviteMessgeDao = new InviteMessgeDao(this.appContext);
        }

        this.inviteMessgeDao.saveMessage(msg);
    }

    /**
     * Same relaunch as onCurrentAccountRemoved, but with the extra conflict=true.
     */
    protected void onConnectionConflict() {
        Intent intent = new Intent(this.appContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("conflict", true);
        this.appContext.startActivity(intent);
    }

    /**
     * Read from the model once and cached; reset() clears this cache.
     */
    public String getCurrentUsernName() {
        if (this.username == null) {
            this.username = this.dhytHXSDKModel.getCurrentUsernName();
        }

        return this.username;
    }

    /**
     * Synchronized together with reset, so the flag check and set cannot interleave with the flag
     * being cleared.
     */
    public synchronized void notifyForRecevingEvents() {
        if (!this.alreadyNotified) {
            EMChat.getInstance().setAppInited();
            this.alreadyNotified = true;
        }

    }

    /**
     * reset runs only on success, and before the caller's onSuccess, so the caller already sees
     * cleared state. On error the state is kept. The callback may be null, and each forward checks
     * for that.
     */
    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        EMChatManager.getInstance().logout(unbindDeviceToken, new EMCallBack() {
            public void onSuccess() {
                DHYTHXSDKHelper.this.reset();
                if (callback != null) {
                    callback.onSuccess();
                }

                UtilLog.e("tag", "退出成功");
            }

            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }

            }

            public void onError(int code, String error) {
                if (callback != null) {
                    callback.onError(code, error);
                }

                UtilLog.e("tag", "退出失败");
            }
        });
    }

    /**
     * Clears the session-level flags and the cached username, so the next session re-registers the
     * contact listener and rereads the name. It leaves appContext, the model, the DAO and the
     * listeners already given to the SDK untouched.
     */
    synchronized void reset() {
        this.isSyncingGroupsWithServer = false;
        this.isSyncingContactsWithServer = false;
        this.isSyncingBlackListWithServer = false;
        this.isGroupsSyncedWithServer = false;
        this.isContactsSyncedWithServer = false;
        this.isBlackListSyncedWithServer = false;
        this.alreadyNotified = false;
        this.isGroupAndContactListenerRegisted = false;
        this.username = null;
    }

    /**
     * Each callback sends the same "action_contact_changed" local broadcast; only onContactInvited
     * also writes to the invite store.
     */
    public class MyContactListener implements EMContactListener {

        public void onContactAdded(List<String> usernameList) {
            Log.i("MyContactListener", "好友请求被同意");
            DHYTHXSDKHelper.this.broadcastManager.sendBroadcast(new Intent("action_contact_changed"));
        }

        public void onContactAgreed(String username) {
            Log.i("MyContactListener", "好友请求被拒绝");
            DHYTHXSDKHelper.this.broadcastManager.sendBroadcast(new Intent("action_contact_changed"));
        }

        public void onContactDeleted(List<String> usernameList) {
            UtilLog.e("tag", "//被删除时回调此方法");
            DHYTHXSDKHelper.this.broadcastManager.sendBroadcast(new Intent("action_contact_changed"));
        }

        public void onContactInvited(String username, String reason) {
            UtilLog.e("tag", "收到好友请求" + username + "--" + reason);
            // A new DAO replaces the field on every invite.
            DHYTHXSDKHelper.this.inviteMessgeDao = new InviteMessgeDao(DHYTHXSDKHelper.this.appContext);
            // 得到集合
            List<InviteMessage> msgs = DHYTHXSDKHelper.this.inviteMessgeDao.getMessagesList();
            UtilLog.e("tag", "查询数据库" + msgs.size());
            // 和已有的user匹配
            for(InviteMessage inviteMessage:msgs){
                // 如果数据库里有同一个人的好友请求就删除之前的
                if(inviteMessage.getGroupId()==null && inviteMessage.getFrom().equals(username)){
                    DHYTHXSDKHelper.this.inviteMessgeDao.deleteMessage(username);
                    UtilLog.e("tag", "username:" + username);
                }
            }
            // The new record gets BEINVITEED status and the current time in milliseconds.
            InviteMessage msg = new InviteMessage();
            msg.setFrom(username);
            msg.setTime(System.currentTimeMillis());
            msg.setReason(reason);
            UtilLog.e("tag", username + "请求加你为好友,reason: " + reason);
            msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
            DHYTHXSDKHelper.this.notifyNewIviteMessage(msg);
            // Prefetches the inviter's profile into UserDao so that a nick and avatar can be shown
            // for them.
            DHYTHXSDKHelper.this.getDataFromNet(username);
            // Sent after the save, so receivers that read the store see the new invite.
            DHYTHXSDKHelper.this.broadcastManager.sendBroadcast(new Intent("action_contact_changed"));
            UtilLog.e("tag", "收到好友请求" + username + "--" + reason);
        }

        public void onContactRefused(String username) {
            UtilLog.e("tag", "被拒绝了");
            DHYTHXSDKHelper.this.broadcastManager.sendBroadcast(new Intent("action_contact_changed"));
        }
    }

    public interface DataSyncListener {
        void onSyncComplete(boolean success);
    }
}
