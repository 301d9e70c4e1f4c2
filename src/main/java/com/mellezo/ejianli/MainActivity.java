/*
 * Builds the main tabbed screen shown after login and keeps the chat and push state for the
 * session. onCreate first checks for the "account_removed" and "conflict" extras and leaves early
 * if either is set. Otherwise it injects views, logs into the chat server if needed, starts the
 * first-project request, registers for app updates, contact-change broadcasts and chat connection
 * events, and sets the JPush alias and tags. The five tabs are built only by initView, which runs
 * from the project request's callbacks, so the pager adapter stays null until that answer arrives.
 * Some state is shared across callbacks. isLogout is set by the connection listener and consumed
 * in onResume. aliasAndTags is filled by setAlias and read by the handler, the alias callback and
 * updatePush.
 */
package com.mellezo.ejianli;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.NetUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.mellezo.R;
import com.mellezo.ejianli.base.details.AddresslistPager;
import com.mellezo.ejianli.base.details.HomePageFragment;
import com.mellezo.ejianli.base.details.MessagePager;
import com.mellezo.ejianli.base.details.MyPager;
import com.mellezo.ejianli.bean.InviteMessage;
import com.mellezo.ejianli.bean.ProjectGroupResut;
import com.mellezo.ejianli.bean.UserInfo;
import com.mellezo.ejianli.db.InviteMessgeDao;
import com.mellezo.ejianli.fragment.ReferenceDataFragment;
import com.mellezo.ejianli.listener.DialogButtonOnClickListener;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.ui.Login;
import com.mellezo.ejianli.ui.dailymanager.StatusBarUtil;
import com.mellezo.ejianli.utils.ActivityCollector;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.DataCleanManager;
import com.mellezo.ejianli.utils.ExampleUtil;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.MD5Utils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, EMEventListener {

    /**
     * Assigned in onCreate only after the early logout branches, so it points at an activity whose
     * layout was set. updateUnreadMessage uses it as the Context for the invite DAO.
     */
    public static MainActivity instance;// 为finish使用
    /**
     * 聊天部分
     */
    public boolean isConflict = false;
    private boolean isCurrentAccountRemoved = false;// 是否当前登录用户,被从群里删除

    public boolean getCurrentAccountRemoved() {
        return isCurrentAccountRemoved;
    }

    @ViewInject(R.id.rl_message)
    private RelativeLayout rl_message;
    @ViewInject(R.id.iv_message)
    private ImageView iv_message;
    @ViewInject(R.id.tv_unreadmsg_number)
    private TextView tv_unreadmsg_number;

    @ViewInject(R.id.rl_ckzl)
    private RelativeLayout rl_ckzl;
    @ViewInject(R.id.iv_ckzl)
    private ImageView iv_ckzl;

    @ViewInject(R.id.rl_project)
    private RelativeLayout rl_project;
    @ViewInject(R.id.iv_project)
    private ImageView iv_project;

    @ViewInject(R.id.rl_addresslist)
    private RelativeLayout rl_addresslist;
    @ViewInject(R.id.iv_addresslist)
    private ImageView iv_addresslist;
    @ViewInject(R.id.tv_unreadmsg_friend)
    private TextView tv_unreadmsg_friend;

    @ViewInject(R.id.rl_my)
    private RelativeLayout rl_my;
    @ViewInject(R.id.iv_my)
    private ImageView iv_my;

    /**
     * Looked up by hand rather than injected. It is shown only on Lollipop and later, where the
     * status bar is made transparent, so it can fill the space behind it.
     */
    private RelativeLayout rl_top;

    @ViewInject(R.id.main_viewpager)
    private ViewPager main_viewpager;
    /**
     * The list order fixes the tab positions 0 to 4. onClick's setCurrentItem calls and the
     * broadcast receiver's cast of index 2 to AddresslistPager both depend on it.
     */
    private ArrayList<Fragment> mFragments;
    private MessagePager messagepager;
    private AddresslistPager addresslistPager;
    /**
     * Null until initView runs, which is why the broadcast receiver checks it before calling
     * notifyDataSetChanged.
     */
    private MainAdapter mainAdpter;

    private UserInfo userInfo;
    /**
     * Filled from the launching intent by fetchIntent and read by LoginChat, so fetchIntent has to
     * run first.
     */
    private String chatUserName;
    private String chatPassword;
    // 账号被移除
    private boolean isAccountRemovedDialogShow;
    private boolean isConflictDialogShow;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;
    private DHYTConnecttionListener connectionListener;

    /**
     * Taken from the stored "userinfo" JSON in initView. user_type_id is the
     * "project_user_type_id" int preference, default 0, turned into a string, for example 3
     * becomes "3", and it is read again on every onResume.
     */
    private String unit_type_id;

    private String user_type_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When started with the "account_removed" or "conflict" extra (DHYTHXSDKHelper, the
        // connection listener), the app logs out of chat and goes to Login. Both branches return before setContentView, so
        // no views are injected and no receiver is registered. That is why
        // unregisterBroadcastReceiver checks for null.
        if (getIntent().getBooleanExtra("account_removed", false)) {
            //防止被移除后，没点确定按钮然后按了home键，长期在后台又进app导致的crash
            //三个fragment里加的判断同理
            DHYTHXSDKHelper.getInstance().logout(false, null);
            finish();
            startActivity(new Intent(this, Login.class));
            return;
        } else if (getIntent().getBooleanExtra("conflict", false)) {
            DHYTHXSDKHelper.getInstance().logout(false, null);
            startActivity(new Intent(this, Login.class));
            finish();
            return;
        }
        // The transparent status bar is applied before setContentView and only on API 21 and
        // later, matching the rl_top visibility check below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        setContentView(R.layout.activity_main);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rl_top.setVisibility(View.VISIBLE);
        } else {
            rl_top.setVisibility(View.GONE);
        }

        if (Login.instance != null) {
            //结束之前的activiyt
            Login.instance.finish();
        }
        //添加当前的activity
        ActivityCollector.addActivity(this);
        instance = this;

        // Injection has to come before initView, which wires click listeners on the injected tab
        // views. initView runs later from the network callback, so it sees the filled fields.
        ViewUtils.inject(this, this);

        // Besides reading the chat credentials, this may upload a stored crash report. It must run
        // before LoginChat, which uses the credentials it sets.
        fetchIntent();
        if (!EMChat.getInstance().isLoggedIn()) {
            LoginChat();
        }

        //获取第一的的项目
        getFirstProject();
        //更新
        initUpdata();
        // Saved as the string "true" rather than a boolean, so any reader has to compare it as a
        // string.
        SpUtils.getInstance(getApplicationContext()).save("isstartmain", "true");
        //聊天
        registerBroadcastReceiver();
        // 注册一个监听连接状态的listener
        connectionListener = new DHYTConnecttionListener();
        // The same listener object is kept in a field so that onDestroy can remove exactly this
        // instance.
        EMChatManager.getInstance().addConnectionListener(connectionListener);

        // Turns push back on, since the connection listener calls JPushInterface.stopPush when the
        // account logs in on another device.
        JPushInterface.resumePush(getApplicationContext());
        //设置极光别名以及标签
        setAlias();
    }

    /**
     * 获取第一个项目的信息
     */
    private void getFirstProject() {

        // Sends a GET for page 1 with 20 items and status "1", with the stored token as the
        // Authorization header. A progress dialog shows until either callback dismisses it.
        HttpUtils http = new HttpUtils();

        RequestParams params = new RequestParams();
        String token = SpUtils.getInstance(context).get("token", null);
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("pageIndex", String.valueOf(1));

        params.addQueryStringParameter("pageSize", String.valueOf(20));

        params.addQueryStringParameter("status", "1");
        UtilLog.e("获取项目信息传参", "" + params.getQueryStringParams());
        final Dialog dialog = Util.createProgressDialog(context, "");

        Util.showDialog(dialog, context);

        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getMyProjectGroups, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String errorMsg) {
                UtilLog.e("获取项目信息tag", "返回错误" + errorMsg);
                dialog.dismiss();
                error.printStackTrace();
                // A network failure still builds the tabs, so the screen is usable without a saved
                // project.
                initView();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    dialog.dismiss();
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String str = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");

                    UtilLog.e("tag", "项目信息" + responseInfo.result.toString());
                    // errcode arrives as a string and is parsed to an int. 200 means success, 4011
                    // means the login expired, and any other code shows the server's msg as a
                    // toast after the tabs are built.
                    if (Integer.parseInt(str) == 200) {
                        ProjectGroupResut result = JsonUtils.ToGson(responseInfo.result, ProjectGroupResut.class);
                        // Only the first group of the returned page is saved. A null or empty list
                        // leaves the earlier saved project info as it was and just builds the
                        // tabs.
                        if (result.msg.pgs != null && result.msg.pgs.size() > 0) {
                            //保存项目的信息
                            Util.saveProjectInfo(context, result.msg.pgs.get(0));
                            initView();
                        } else {
                            initView();
                        }
                    } else if (Integer.parseInt(str) == 4011) {
                        toLogin();
                    } else {
                        initView();
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    initView();
                }

            }
        });

    }

    private void fetchIntent() {
        Intent intent = getIntent();
        //环信的登录用户名
        chatUserName = intent.getStringExtra("chatUserName");
        //环信登录密码
        chatPassword = intent.getStringExtra("chatPassword");
        //错误信息
        String err_msg = SpUtils.getInstance(context).get(SpUtils.ERR_MSG, null);
        String err_code = SpUtils.getInstance(context).get(SpUtils.ERR_CODE, null);
        String err_type = SpUtils.getInstance(context).get(SpUtils.ERR_TYPE, null);
        // A crash report is sent only when all three error preferences exist. uploadServer deletes
        // them only after the server answers errcode "200", so a failed upload is tried again on
        // the next start.
        if (err_msg != null && err_code != null && err_type != null) {
            uploadServer(err_msg, err_code, err_type);
        }
    }


    /**
     * 登录聊天服务器
     */
    private void LoginChat() {
        String chatUserId = chatUserName;
        String password = chatPassword;
        try {
            // The plain password is MD5-encoded twice before login. Any exception from the
            // encoding or the login call is only printed, and no retry dialog appears in that
            // case.
            password = MD5Utils.encode(MD5Utils.encode(password));

            //登录聊天服务器
            EMChatManager.getInstance().login(chatUserId, password, new EMCallBack() {

                @Override
                public void onSuccess() {
                    UtilLog.e("tag", "环信登录成功");

                    // After login, groups and conversations are loaded into memory and the group
                    // and contact listeners are registered, so unread counts and lists can be
                    // filled.
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                    DHYTHXSDKHelper.getInstance().registerGroupAndContactListener();

                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, final String message) {
                    // The SDK reports errors off the main thread, so the toast and the dialog are
                    // posted to the UI thread.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            UtilLog.e("tag", "环信登录失败" + message);
                            MainActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    ToastUtils.shortgmsg(getApplicationContext(), "登录失败");

                                    // The first button ("继续") does nothing and leaves chat logged
                                    // out. The second ("重试") calls LoginChat again with the same
                                    // credentials, so each tap starts one new attempt.
                                    Util.showDialog(MainActivity.this, "聊天服务器登录失败,是否重试", "继续", "重试",
                                            new DialogButtonOnClickListener() {

                                                @Override
                                                public void onClick(View v) {

                                                }
                                            }, new DialogButtonOnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    LoginChat();
                                                }

                                            });
                                }
                            });
                        }
                    });

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 检查最新版本，进行更新
     */
    private void initUpdata() {

        // Registers an update check with PgyUpdateManager. When a newer build exists, the result
        // string is parsed into an AppBean and the user is asked to confirm. Confirming starts the
        // download from that bean's URL, and the cancel button has no listener.
        PgyUpdateManager.register(this,

                new UpdateManagerListener() {

                    @Override
                    public void onUpdateAvailable(String result) {

                        final AppBean appBean = getAppBeanFromString(result);

                        Util.showDialog(MainActivity.this, "有新版本是否更新?", "确定", "取消", new DialogButtonOnClickListener() {

                            @Override
                            public void onClick(View v) {
                                UpdateManagerListener.startDownloadTask(
                                        MainActivity.this,
                                        appBean.getDownloadURL());
                            }
                        }, null);

                    }

                    @Override
                    public void onNoUpdateAvailable() {

                    }

                });

    }

    /**
     * 初始化控件
     */
    public void initView() {
        // Rebuilds the whole fragment list and a new adapter on each call. It reads the stored
        // "userinfo" JSON, so that preference is expected to be present once the user is logged
        // in.
        mFragments = new ArrayList<Fragment>();
        messagepager = new MessagePager();
        addresslistPager = new AddresslistPager();
        String result = SpUtils.getInstance(context).get("userinfo", null);
        userInfo = JsonUtils.ToGson(result, UserInfo.class);
        unit_type_id = userInfo.getMsg().getUser().unit_type_id;
        user_type_id = SpUtils.getInstance(context).getInt("project_user_type_id", 0) + "";

        Log.e("tag", unit_type_id + "登录公司类型" + user_type_id);
        HomePageFragment homePageFragment = new HomePageFragment();

        mFragments.add(homePageFragment);
        mFragments.add(messagepager);
        mFragments.add(addresslistPager);
        mFragments.add(new ReferenceDataFragment());
        mFragments.add(new MyPager());

        mainAdpter = new MainAdapter(getSupportFragmentManager());
        main_viewpager.setAdapter(mainAdpter);
        // With five pages, a limit of 5 keeps every tab alive on both sides of the current one, so
        // switching tabs does not destroy fragments.
        main_viewpager.setOffscreenPageLimit(5);
        rl_project.setOnClickListener(this);
        rl_message.setOnClickListener(this);
        rl_addresslist.setOnClickListener(this);
        rl_my.setOnClickListener(this);
        rl_ckzl.setOnClickListener(this);

        // Page 0 is the project home page, so its icon starts selected to match the pager's first
        // item.
        iv_project.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // Each branch selects exactly one of the five icons, clears the other four, and moves the
        // pager to the matching index 0 to 4.
        switch (v.getId()) {
            case R.id.rl_project:
                iv_project.setSelected(true);
                iv_message.setSelected(false);
                iv_addresslist.setSelected(false);
                iv_ckzl.setSelected(false);
                iv_my.setSelected(false);
                main_viewpager.setCurrentItem(0);
                break;
            case R.id.rl_message:
                iv_project.setSelected(false);
                iv_message.setSelected(true);
                iv_addresslist.setSelected(false);
                iv_ckzl.setSelected(false);
                iv_my.setSelected(false);
                main_viewpager.setCurrentItem(1);
                // The message tab also refreshes the unread badge, and because the pager is now on
                // page 1, it refreshes the conversation list too.
                refreshUIWithMessage();
                break;
            case R.id.rl_addresslist:
                iv_project.setSelected(false);
                iv_message.setSelected(false);
                iv_addresslist.setSelected(true);
                iv_ckzl.setSelected(false);
                iv_my.setSelected(false);
                main_viewpager.setCurrentItem(2);
                break;
            case R.id.rl_ckzl:
                iv_project.setSelected(false);
                iv_message.setSelected(false);
                iv_addresslist.setSelected(false);
                iv_ckzl.setSelected(true);
                iv_my.setSelected(false);
                main_viewpager.setCurrentItem(3);
                break;
            case R.id.rl_my:
                iv_project.setSelected(false);
                iv_message.setSelected(false);
                iv_addresslist.setSelected(false);
                iv_ckzl.setSelected(false);
                iv_my.setSelected(true);
                main_viewpager.setCurrentItem(4);
                break;
            default:
                break;
        }
    }

    /**
     * 刷新消息未读数
     */
    public void updateUnreadLabel() {
        // For example, 3 unread messages show "3". Zero hides the badge with INVISIBLE, which
        // keeps its space in the layout so the tab does not shift.
        int count = getUnreadMsgCountTotal();
        if (count > 0) {
            tv_unreadmsg_number.setText(String.valueOf(count));
            tv_unreadmsg_number.setVisibility(View.VISIBLE);
        } else {
            tv_unreadmsg_number.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取未读消息数
     *
     * @return
     */
    public int getUnreadMsgCountTotal() {
        // The total comes from the chat manager across all loaded conversations, so it is 0 until
        // conversations are loaded after login.
        return EMChatManager.getInstance().getUnreadMsgsCount();
    }

    /**
     * 用来计算返回键的点击间隔时间
     */
    private long lastTimePressBackButton = 0;
    /**
     * 两次点击按钮之间的点击间隔不能少于3000毫秒
     */
    private static final int PRESS_TO_EXIT_TIME_INTERVAL = 3000;

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // For example, a press at t=10000 stores the time and shows the hint. A second press at
        // 12500 gives 2500 < 3000 and exits. A press at 13500 instead gives 3500 and starts a new
        // window. The very first press compares against 0 and always shows the hint.
        if (currentTime - lastTimePressBackButton < PRESS_TO_EXIT_TIME_INTERVAL) {
            super.onBackPressed();
            finish();
        } else {
            ToastUtils.shortgmsg(getApplicationContext(), getResources().getString(R.string.press_again_to_exit));
            lastTimePressBackButton = currentTime;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;

            default:
                break;
        }
        // Returns true for every action, so the activity consumes any touch its views did not
        // handle.
        return true;
    }

    //监听刷新,是否能收到通讯录的广播
    private void registerBroadcastReceiver() {
        // Listens for the in-process "action_contact_changed" broadcast. Each broadcast reloads
        // the contacts list when that tab is showing, refreshes both badges, and rebuilds the
        // pages.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                //更新联系人界面
                if (main_viewpager.getCurrentItem() == 2 && main_viewpager.getChildAt(2) != null) {
                    //通知该界面刷新列表
                    ((AddresslistPager) mFragments.get(2)).initDatas();
                }

                updateUnreadLabel();
                //判断是否有好友请求或者邀请
                updateUnreadMessage();
                //刷新了界面得重新更新
                // The tabs exist only once initView has run (after the project answer).
                if (mainAdpter != null) {
                    // Because MainAdapter returns POSITION_NONE, this makes the pager recreate
                    // every page, not just the changed one.
                    mainAdpter.notifyDataSetChanged();
                }
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Reset at the start of each updateUnreadMessage pass and counted up for each invitation still
     * in the BEINVITEED state.
     */
    int beinviteed_num = 0;

    /**
     * 只有被邀请加入的才弹小点
     */
    protected void updateUnreadMessage() {
        // Reads every stored invite message through the DAO. Only messages with the BEINVITEED
        // status light the friend badge on the contacts tab and trigger the point on
        // AddresslistPager.
        InviteMessgeDao dao = new InviteMessgeDao(instance);
        List<InviteMessage> list = dao.getMessagesList();
        beinviteed_num = 0;
        for (final InviteMessage msg : list) {
            if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        tv_unreadmsg_friend.setVisibility(View.VISIBLE);
                        if (addresslistPager != null) {
                            addresslistPager.showPoint();
                        }

                        beinviteed_num++;
                    }
                });
            }
        }
        UtilLog.e("tag", "main---beinviteed_num" + beinviteed_num);
        // With no pending invitations, the friend badge is hidden with GONE.
        if (beinviteed_num == 0) {
            tv_unreadmsg_friend.setVisibility(View.GONE);
            if (addresslistPager != null) {
                addresslistPager.showPoint();
            }
        }

    }

    private void unregisterBroadcastReceiver() {
        // onCreate 提前结束时接收器未注册
        if (broadcastManager != null && broadcastReceiver != null) {
            broadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceiver();
        if (connectionListener != null) {
            EMChatManager.getInstance().removeConnectionListener(connectionListener);
        }
        // Drops a pending alias retry, which may be queued up to 60 seconds ahead, so the handler
        // does not call JPush after this activity is gone.
        mHandler.removeMessages(MSG_SET_ALIAS);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("main", "onrestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("main", "onresume");
        // isLogout is set when the chat account logs in on another device. The next resume then
        // clears all preferences, logs out of chat, opens Login on top of a cleared task, resets
        // the flag so this runs once, and finishes.
        if (isLogout) {
            SpUtils.getInstance(context).clear();
            DHYTHXSDKHelper.getInstance().logout(false, null);
            Intent intent2 = new Intent(context, Login.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent2.putExtra("isLogout", isLogout);
            startActivity(intent2);
            isLogout = false;
            finish();
        } else {
            // Re-read on every resume because other screens may change the current project's user
            // type.
            user_type_id = SpUtils.getInstance(context).getInt("project_user_type_id", 0) + "";
            updateUnreadLabel();
            //在 Activity 的 onResume 事件中注册观察者来接收消息
            EMChatManager.getInstance().registerEventListener(this,
                    new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage, EMNotifierEvent.Event.EventConversationListChanged});
        }

    }

    @Override
    protected void onStop() {
        lastTimePressBackButton = 0;
        // Pairs with the registration in onResume, so chat events reach this activity only between
        // onResume and onStop.
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onStop();
        Log.i("main", "onStop");
    }

    private String jpush_type1;

    /**
     * 环信事件监听
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        // New messages, offline messages and conversation list changes all take the same path:
        // refresh the badge, and refresh the list when it is visible.
        switch (event.getEvent()) {
            case EventNewMessage:
                //获取到message
                EMMessage message = (EMMessage) event.getData();
                refreshUIWithMessage();
                break;
            /**离线消息*/
            case EventOfflineMessage:
                refreshUIWithMessage();
                break;
            /**
             * 会话列表会话改变
             */
            case EventConversationListChanged:
                refreshUIWithMessage();
                break;
            default:
                break;
        }

    }
    //刷新ui
    public void refreshUIWithMessage() {
        // Posted to the UI thread because chat events arrive on the SDK's threads, and the badge
        // and list are views.
        runOnUiThread(new Runnable() {
            public void run() {
                // 刷新bottom bar消息未读数
                updateUnreadLabel();
                // The conversation list is refreshed only while the message tab (page 1) is
                // showing. Otherwise the badge alone is updated.
                if (main_viewpager.getCurrentItem() == 1 && messagepager != null) {
                    // 当前页面如果为聊天历史页面，刷新此页面
                    messagepager.refresh();
                }
            }
        });
    }

    /**
     * 监听与环信服务器的连接状态
     */
    private class DHYTConnecttionListener implements EMConnectionListener {

        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected(final int error) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // For -1023, which the branch comment marks as a removed account, only the
                    // chat logout happens here. This activity stays open.
                    if (error == -1023) {
                        // 帐号已经被移除
                        DHYTHXSDKHelper.getInstance().logout(false, null);
                    } else if (error == -1014) {
                        // 帐号在其他设备登录
                        isLogout = true;

                        JPushInterface.stopPush(getApplicationContext());
                        updatePush(true);

                        isConflict = true;
                        // Restarts this activity with the "conflict" extra. The early branch in
                        // onCreate then logs out and opens Login.
                        Intent intent2 = new Intent(context, MainActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.putExtra("conflict", true);
                        startActivity(intent2);

                    } else {
                        if (NetUtils.hasNetwork(MainActivity.this))
                            ;
                        //连接不到聊天服务器
                        else
                            ;
                        //当前网络不可用，请检查网络设置
                    }
                }
            });
        }
    }


    /**
     * 把错误的信息上传到服务器
     *
     * @param err_msg
     * @param err_code
     * @param err_type
     */
    private void uploadServer(String err_msg, String err_code, String err_type) {
        // Collects the OS release, the app label, the versionName (or "未知版本" when the package
        // lookup fails) and the device model. These are sent with the stored error fields as a
        // form POST.
        String os_version = android.os.Build.VERSION.RELEASE;
        PackageManager pm = context.getPackageManager();
        String app_name = context.getApplicationInfo().loadLabel(pm).toString();
        String version = "未知版本";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName + "";
        } catch (PackageManager.NameNotFoundException e) {
        }
        String device_model = android.os.Build.MODEL;
        ToastUtils.shortgmsg(context, "程序出现异常,即将退出");
        String url = ConstantUtils.addMobileError;
        String token = SpUtils.getInstance(context).get("token", null);
        RequestParams params = new RequestParams();
        // The Authorization header is added only when a token exists, so a crash from before login
        // can still be reported.
        if (token != null) {
            params.addHeader("Authorization", token);
        }

        params.addBodyParameter("os", "Android");
        params.addBodyParameter("os_version", os_version);
        params.addBodyParameter("app_name", app_name);
        params.addBodyParameter("app_version", version);
        params.addBodyParameter("device_model", device_model);
        params.addBodyParameter("api_name", ConstantUtils.base_url_host);
        params.addBodyParameter("api_info", "params");
        params.addBodyParameter("err_type", err_type);
        params.addBodyParameter("err_msg", err_msg);
        params.addBodyParameter("err_code", err_code);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onFailure(HttpException error, String errorMsg) {
                Log.i("addMobileError", "上传失败" + errorMsg.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("addMobileError", responseInfo.result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String str = jsonObject.getString("errcode");
                    // Only errcode "200" deletes the three stored error fields. Any other answer
                    // or a network failure keeps them for the next launch.
                    if (str.equals("200")) {
                        SpUtils.getInstance(context).remove(SpUtils.ERR_CODE);
                        SpUtils.getInstance(context).remove(SpUtils.ERR_MSG);
                        SpUtils.getInstance(context).remove(SpUtils.ERR_TYPE);
                        Log.i("error", "上传成功");
                    } else {
                        Log.i("error", "上传失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 是否退出登录
     */
    private boolean isLogout = false;

    /**
     * 是否取消极光的推送
     *
     * @param isCancel
     */
    private void updatePush(boolean isCancel) {

        // Sends a JSON PUT that registers or clears this device's push id on the server. When
        // isCancel is true, the id is "[clear]". Otherwise it is the current alias, which is set
        // whenever this runs from the alias callback, because only setAlias queues that callback.
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);

        HttpUtils httpUtils = new HttpUtils();

        RequestParams params = new RequestParams();

        params.addHeader("Authorization", token);

        Map<String, String> hasMap = new HashMap<>();

        int jpush_type = 0;
        ApplicationInfo appInfo;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // If the meta-data lookup throws, the value stays 0. Bundle.getInt also returns 0 when
            // the key holds a value of another type.
            jpush_type  = appInfo.metaData.getInt(
                    "JPUSH_TYPE");
        } catch (Exception e) {
            e.printStackTrace();
        }

        UtilLog.e("tag", "哈哈"+jpush_type);


        if (isCancel) {
            hasMap.put("jpush_id", "[clear]");
        } else {
            hasMap.put("jpush_id", aliasAndTags.alias);
        }
        try {
            ApplicationInfo appInfo_fest = getApplicationContext().getPackageManager()
                    .getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            Log.e("TAG", "fest_metedata的值=" + appInfo_fest.metaData.toString());
            // The same meta-data key is read again as a string. Bundle.getString gives null if the
            // value was stored as a number.
            jpush_type1 = appInfo_fest.metaData.getString("JPUSH_TYPE");
            Log.e("TAG", "fest_metedata的值=" + jpush_type1);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        hasMap.put("appkey", "YOUR_JPUSH_APPKEY");

        Gson gson = new Gson();

        try {
            // Gson turns the map into a JSON object such as {"jpush_id":"[clear]","appkey":...},
            // sent as a UTF-8 string body. A HashMap does not fix the key order.
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        Log.e("TAG", "更新极光推送=" + hasMap.toString());
        httpUtils.send(HttpRequest.HttpMethod.PUT, ConstantUtils.updateJPushId, params, new RequestCallBack<String>() {


            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    UtilLog.e("updatePush=tag", responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    int num = Integer.parseInt(str);

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String errorMsg) {

            }
        });
    }

    /**
     * Serves the pages from mFragments. As a state adapter it saves and drops fragments outside
     * the offscreen limit rather than keeping them in memory.
     */
    class MainAdapter extends FragmentStatePagerAdapter {
        public MainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE treats every page as changed, so notifyDataSetChanged recreates all
            // pages from the current mFragments.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    /**
     * The message code the handler uses to call JPush, and the code onDestroy removes to cancel a
     * pending retry.
     */
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * 设置极光的别名和标签
     */
    private void setAlias() {
        // The alias is the stored "loginid", and the tags come from the comma-separated "tags"
        // preference. Each item must pass ExampleUtil.isValidTagAndAlias, and the LinkedHashSet
        // drops repeats while keeping the first order, so "a,b,a" gives {a, b} when both are
        // valid.
        aliasAndTags = new AliasAndTags();
        aliasAndTags.alias = SpUtils.getInstance(context).getString("loginid", "");
        String tags = SpUtils.getInstance(context).getString("tags", "");
        String[] sArray = tags.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            if (ExampleUtil.isValidTagAndAlias(sTagItme)) {
                tagSet.add(sTagItme);
            }
        }
        aliasAndTags.tagSet = tagSet;
        // Goes through the handler instead of calling JPush directly, so the first attempt and the
        // delayed retry share one path and onDestroy can cancel them.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, aliasAndTags));
    }

    private String TAG = "tag";
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                // Code 0 is success. Only then is the alias registered with the server through
                // updatePush(false).
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    updatePush(false);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    // On code 6002, reported as a timeout, the same aliasAndTags is queued again
                    // 1000 * 60 = 60000 ms later. Any other code is only logged, with no retry.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, aliasAndTags), 1000 * 60);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }

        }

    };
    private AliasAndTags aliasAndTags;

    /**
     * Created with no Looper argument during field setup, so it is bound to the looper of the
     * thread that constructs the activity, which is the main thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    // msg.obj must be an AliasAndTags. Both senders, setAlias and the 6002 retry,
                    // pass the aliasAndTags field.
                    JPushInterface.setAliasAndTags(getApplicationContext(), ((AliasAndTags) msg.obj).alias, ((AliasAndTags) msg.obj).tagSet, mAliasCallback);
                    break;

                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };


    /**
     * Carries the alias and tag set as Message.obj from setAlias to the handler, and keeps the
     * alias for updatePush.
     */
    class AliasAndTags implements Serializable {
        String alias;
        Set<String> tagSet;
    }

    /**
     * 登录过期
     */
    public void toLogin() {
        // Runs only when Util.isActivityRun reports true for this context. Otherwise an expired
        // login is ignored here.
        if (Util.isActivityRun(context)) {
            ToastUtils.shortgmsg(context, "登陆过期");
            Intent intent2 = new Intent(context, Login.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The extra carries the current isLogout value. The intent is built before the
            // preferences are cleared.
            intent2.putExtra("isLogout", isLogout);
            SpUtils.getInstance(context).clear();
            DataCleanManager.cleanExternalCache(context);
            DataCleanManager.cleanInternalCache(context);
            // Clears all preferences and both cache folders before logging out of chat with true,
            // then opens Login on a cleared task and closes this screen.
            DHYTHXSDKHelper.getInstance().logout(true, null);
            startActivity(intent2);
            finish();
        }
    }
}
