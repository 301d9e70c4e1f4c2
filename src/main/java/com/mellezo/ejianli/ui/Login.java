/*
 * Login screen that checks the entered account against the server, saves the returned profile in
 * SpUtils preferences and opens MainActivity. onCreate wires the views, then initAutoLogin either
 * calls login() at once with saved credentials or clears preferences and cache. login() posts the
 * loginid and an MD5 hash of the password as JSON. On errcode 200 it stores profile fields through
 * saveSpData and branches on the user status: a reject popup, the main screen (after getFriends
 * fills the local contact store), or a toast. A popup switches the server base address among fixed
 * entries, and the manual's PDF link is built from that address.
 */
package com.mellezo.ejianli.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.domain.EaseUser;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.MainActivity;
import com.mellezo.ejianli.bean.AddressListInfo;
import com.mellezo.ejianli.bean.UserInfo;
import com.mellezo.ejianli.db.UserDao;
import com.mellezo.ejianli.listener.DialogButtonOnClickListener;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.DataCleanManager;
import com.mellezo.ejianli.utils.EmptyUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.MD5Utils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.BasePopWindow;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 *
 */

public class Login extends BaseActivity implements View.OnClickListener {


    private EditText et_username, et_password;
    private TextView tv_miss_pwd, tv_regist, tv_jianjie, tv_shuomingshu;
    private TextView tv_fuwuqiaddress;
    private Button btn_login;
    /**
     * Set in onCreate to the latest instance; login() uses it as the toast context for the
     * empty-input message.
     */
    public static Login instance;

    private boolean isConflictDialogShow;// 账户冲突

    private boolean isLogout;

    private ProgressBar pb_login;

    /**
     * Holds the "autologin" preference read in initAutoLogin; login() writes "YES" there after any
     * errcode 200 response.
     */
    private String isAutoLogin;
    /**
     * Parsed login response, assigned in onSuccess just before saveSpData reads it, so saveSpData
     * must not be called earlier.
     */
    private UserInfo userInfo;
    private RelativeLayout rl_login;
    /**
     * Phone number from the starting intent, used to prefill the username when auto-login does not
     * run; getStringExtra replaces the initial "" and gives null when the extra is absent.
     */
    private String phone = "";

    // 服务器地址选择
    private String[] addressName = {"外网正式", "外网测试", "内网测试", "张三", "李四", "王五"};
    /**
     * Parallel to addressName: entry i here is labelled by entry i there, and both initData and
     * the address popup rely on equal length and matching order.
     */
    private String[] addressUrl = {"http://www.server.example:8070/rqjlzs/api",
            "http://www.server.example:8080/rqjlzs_test/api",
            "http://192.168.1.251:8080/rqjlzs/api", "http://192.168.1.233:9010/rqjlzs/api",
            "http://192.168.1.236:8081/rqjlzs/api", "http://192.168.1.242:8081/rqjlzs/api"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before a content view is set, so this comes before
        // super.onCreate and setViewLoad.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setViewLoad(R.layout.activity_login, 0, R.id.rl_login);
        instance = this;
        // Order matters: fetchIntent fills phone before initAutoLogin reads it, and initView must
        // find the views before initOnClick and initAutoLogin use them.
        fetchIntent();
        initView();
        initOnClick();
        initAutoLogin();
        initData();

        tv_jianjie.setText("版权归示例软件公司&示例管理公司所有");
    }


    /**
     * 当前服务器地址显示
     */
    private void initData() {
        // Looks for the current host in addressUrl by exact string match and shows the label at
        // the same position; for example, the second URL gives "外网测试".
        int index = -1;
        for (int i = 0; i < addressUrl.length; i++) {
            if (ConstantUtils.base_url_host.equals(addressUrl[i])) {//当前配置的服务器地址
                index = i;
                break;
            }
        }
        tv_fuwuqiaddress.setText(addressName[index]);
    }


    private void fetchIntent() {
        // Set when this screen is opened because the account was logged in elsewhere; the only
        // effect here is the toast.
        if (getIntent().getBooleanExtra("isLogout", false)) {
            ToastUtils.imgmsg(context, "您的账号已经在别的地方登录", false);
        }
        phone = getIntent().getStringExtra("phone");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When an existing instance is reused, both fields are emptied so the new caller starts
        // with blank input.
        et_username.setText("");
        et_password.setText("");
    }

    /**
     * 初始化UI控件
     */
    private void initView() {
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);

        tv_miss_pwd = (TextView) findViewById(R.id.tv_miss_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_regist = (TextView) findViewById(R.id.tv_regist);
        pb_login = (ProgressBar) findViewById(R.id.pb_login);
        rl_login = (RelativeLayout) findViewById(R.id.rl_login);
        tv_fuwuqiaddress = (TextView) findViewById(R.id.tv_fuwuqiaddress);
        tv_shuomingshu = (TextView) findViewById(R.id.tv_shuomingshu);
        tv_jianjie = (TextView) findViewById(R.id.tv_jianjie);
    }

    /**
     * 自动登录
     */
    private void initAutoLogin() {
        String statu = null;
        // Auto-login needs "autologin" equal to "YES" and a stored "status" of "1", the approved
        // value saveSpData writes; any other combination falls to the else branch.
        isAutoLogin = SpUtils.getInstance(getApplicationContext()).get("autologin", "NO");
        statu = SpUtils.getInstance(getApplicationContext()).get("status", null);

        if ("YES".equals(isAutoLogin) && "1".equals(statu)) {
            Log.e("tag", "!!!@@@");
            String loginId = SpUtils.getInstance(getApplicationContext()).get("loginid", null);
            String loginPwd = SpUtils.getInstance(getApplicationContext()).get("loginpwd", null);
            et_username.setText(loginId);
            et_password.setText(loginPwd);
            // Restored credentials go through the same login() path as a button tap, so the
            // request and the status branching are identical.
            login();
        } else {
            if (EmptyUtils.isNotEmpty(phone)) {
                et_username.setText(phone);
            } else {
                et_username.setText("");
            }
            et_password.setText("");
            // Without auto-login, every saved preference and the internal cache are wiped, so no
            // token or profile from an earlier session remains.
            SpUtils.getInstance(getApplicationContext()).clear();
            DataCleanManager.cleanInternalCache(getApplicationContext());// 清除缓存
        }
    }

    /**
     * 注册点击事件
     */
    private void initOnClick() {
        btn_login.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        tv_miss_pwd.setOnClickListener(this);
        tv_fuwuqiaddress.setOnClickListener(this);
        tv_shuomingshu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fuwuqiaddress:// 服务器地址
                // Builds one label and one listener per server entry; the index is copied into a
                // final local so that each listener keeps its own position.
                List<View.OnClickListener> listenerList = new ArrayList<>();
                List<String> nameList = new ArrayList<>();
                for (int i = 0; i < addressName.length; i++) {
                    nameList.add(addressName[i]);
                    final int index = i;
                    listenerList.add(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the ConstantUtils instance, the current host value and the
                            // chosen URL to Util, then shows the chosen label.
                            Util.decompileClassFieldVale(new ConstantUtils(), ConstantUtils.base_url_host, addressUrl[index]);
                            tv_fuwuqiaddress.setText(addressName[index]);
                        }
                    });
                }
                BasePopWindow basePopWindow = new BasePopWindow(context, nameList, null, listenerList, 3, 0, 0);
                basePopWindow.setTextColor(Color.WHITE);
                basePopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_change_pw));
                basePopWindow.showPopupWindow(tv_fuwuqiaddress);
                break;
            case R.id.btn_login:
                login();
                break;

            case R.id.tv_miss_pwd:// 找回密码
                startActivity(new Intent(this, BackPasswordActivity.class));
                break;
            case R.id.tv_regist:
                Intent intent = new Intent(this, Registered.class);
                // Preferences are cleared before registration, so no saved login data remains
                // while the user registers.
                SpUtils.getInstance(getApplicationContext()).clear();
                startActivity(intent);
                break;
            case R.id.tv_shuomingshu://说明书
                Intent shuomingshu = new Intent(this, BasePDFActivity.class);
                String pdfUrl = ConstantUtils.base_url_host.replace("api", "") + "template/about/instructions.pdf";
                shuomingshu.putExtra("url_path", pdfUrl);
                shuomingshu.putExtra("pdf_name", "平台简介");
                startActivity(shuomingshu);
                break;
            default:
                break;
        }

    }

    /**
     * 登录
     */
    private void login() {
        // The button stays unclickable for the whole request and is made clickable again on every
        // exit: empty input, network failure and any response.
        btn_login.setClickable(false);
        final String username = et_username.getText().toString().trim();
        final String password = et_password.getText().toString().trim();
        // The check runs on trimmed values, so input made only of spaces counts as empty.
        if (username.isEmpty() || password.isEmpty()) {
            ToastUtils.shortgmsg(instance, "用户名密码不能为空");
            btn_login.setClickable(true);
            return;
        }

        pb_login.setVisibility(View.VISIBLE);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Map<String, String> hasMap = new HashMap<String, String>();
        try {
            // Only the MD5 hash of the password is sent; if hashing throws, the key is left out
            // and the request still goes.
            hasMap.put("password", MD5Utils.encode(password));
        } catch (Exception e) {
            e.printStackTrace();
        }

        hasMap.put("loginid", username);
        Gson gson = new Gson();
        try {
            // The body is a JSON object with the keys password and loginid; if the UTF-8 entity
            // cannot be built, the body is left unset.
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.login, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                // The network failure path hides progress, re-enables the button and shows a
                // timeout message.
                Log.e("TAG", "Login==" + message);
                exception.printStackTrace();
                ToastUtils.shortgmsg(context, "连接超时，请检查网络");
                pb_login.setVisibility(View.GONE);
                btn_login.setClickable(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                btn_login.setClickable(true);
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    // 保存用户基本信息
                    SpUtils.getInstance(getApplicationContext()).save("userinfo", responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    UtilLog.e("login", msg);
                    // errcode arrives as a string and is compared as a number; 200 means the
                    // server accepted the credentials.
                    if (Integer.parseInt(str) == 200) {
                        userInfo = JsonUtils.ToGson(responseInfo.result,
                                UserInfo.class);
                        saveSpData();
                        // Status codes per the branches below: 1 approved, 0 not yet reviewed, 2
                        // rejected, 3 illegal user.
                        int status = userInfo.getMsg().getUser().getStatus();
                        final int chatUserName = userInfo.getMsg().getUser().getUser_id();
                        final String chatPassword = password;
                        // Credentials and the autologin flag are saved before the status check, so
                        // they are written for every status; statuses 0 and 3 clear them again.
                        SpUtils.getInstance(getApplicationContext()).save("loginid", username);
                        SpUtils.getInstance(getApplicationContext()).save("loginpwd", password);
                        SpUtils.getInstance(getApplicationContext()).save("autologin", "YES");
                        SpUtils.getInstance(getApplicationContext()).save("localuserid", chatUserName + "");

                        if (status == 2) {// 被拒绝
                            // The popup shows the server's reject_reason text; preferences are
                            // kept in this branch.
                            showRejectDialog(userInfo.getMsg().getUser().getReject_reason() + "");
                            pb_login.setVisibility(View.GONE);
                            return;
                        } else if (status == 1) {
                            // getFriends runs asynchronously with the token saveSpData just
                            // stored, and is not awaited, so MainActivity can open before the
                            // contacts are saved.
                            getFriends();
                            pb_login.setVisibility(View.GONE);
                            final Intent intent = new Intent(Login.this, MainActivity.class);
                            // The user_id and the plain password are handed to MainActivity as the
                            // chat account and password.
                            intent.putExtra("chatUserName", chatUserName + "");
                            intent.putExtra("chatPassword", chatPassword + "");
                            Log.e("tag", chatUserName + "!环信帐号!");
                            startActivity(intent);
                            // finish removes the login screen, so back does not return to it.
                            finish();
                        } else if (status == 0) {// 未通过审核
                            pb_login.setVisibility(View.GONE);
                            ToastUtils.shortgmsg(context, "用户未审核");
                            // Clearing preferences also drops the autologin flag and the saved
                            // credentials, so the next launch shows an empty form.
                            SpUtils.getInstance(getApplicationContext()).clear();
                        } else if (status == 3) {// 非法用户
                            pb_login.setVisibility(View.GONE);
                            ToastUtils.shortgmsg(context, "非法用户");
                            SpUtils.getInstance(getApplicationContext()).clear();
                        }

                    } else {
                        // Any errcode other than 200 shows the server's msg as it is.
                        pb_login.setVisibility(View.GONE);
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (JSONException e1) {
                    // Malformed JSON or a missing errcode or msg key ends here with a generic
                    // failure toast.
                    e1.printStackTrace();
                    pb_login.setVisibility(View.GONE);
                    ToastUtils.shortgmsg(context, "登录失败");
                }

            }
        });
    }

    /**
     * 聊天登录
     */
    private void loginChat(int chatUserName, final String chatPassword) {
        // Logs into the chat service with the user id as account name and the password hashed
        // twice with MD5, that is MD5(MD5(plain)); success loads groups and conversations into
        // memory.
        final String chatUserId = chatUserName + "";
        try {
            final String password = MD5Utils.encode(MD5Utils.encode(chatPassword));
            // 调用sdk登陆方法登陆聊天服务器
            EMChatManager.getInstance().login(chatUserId, password, new EMCallBack() {

                @Override
                public void onSuccess() {
                    Log.i("EMLogin", "环信登录成功");
                    // 加载所有群组到内存，如果使用了群组的话
                    EMGroupManager.getInstance().loadAllGroups();
                    // 加载所有会话到内存
                    EMChatManager.getInstance().loadAllConversations();
                }

                @Override
                public void onProgress(int progress, String status) {
                }

                @Override
                public void onError(int code, final String message) {
                    // The error handling is posted through runOnUiThread, so the toast and dialog
                    // are shown on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("EMLogin", "环信登录失败" + message);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.shortgmsg(getApplicationContext(), "登录失败");
                                    // "继续" does nothing, and "重试" calls loginChat again with the
                                    // same id and password, so retries go on until the user picks
                                    // "继续" or the login succeeds.
                                    Util.showDialog(Login.this, "聊天服务器登录失败,是否重试",
                                            "继续", "重试", new DialogButtonOnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            }, new DialogButtonOnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    loginChat(chatUserName, chatPassword);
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
     * Shows a centred popup with the reject reason and dims the screen to 0.8 alpha until it is
     * dismissed; "重新申请" opens Registered and cancel closes it. The width is 80% of the screen, for
     * example 864 px on a 1080 px screen.
     */
    protected void showRejectDialog(String rejectReason) {
        final PopupWindow pw_reject_reason = new PopupWindow(context);
        View view = View.inflate(context, R.layout.pw_prompt_information, null);
        TextView tv_reject_reason = (TextView) view.findViewById(R.id.tv_reason);
        TextView tv_allpy_again = (TextView) view.findViewById(R.id.tv_allpy_again);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        tv_reject_reason.setText(rejectReason);

        Util.setScreenAlpha(this, 0.8f);
        int width = (int) (Util.getScreenWidth(context) * 0.8);
        pw_reject_reason.setWidth(width);
        pw_reject_reason.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_reject_reason.setContentView(view);
        // A background drawable together with focusable and outside-touchable lets back or a tap
        // outside dismiss the popup, and the dismiss listener then restores full brightness.
        pw_reject_reason.setBackgroundDrawable(new BitmapDrawable());
        pw_reject_reason.setFocusable(true);
        pw_reject_reason.setOutsideTouchable(true);
        // Anchored to rl_login, so the layout set in onCreate must already be in place.
        pw_reject_reason.showAtLocation(rl_login, Gravity.CENTER, 0, 0);
        pw_reject_reason.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Util.setScreenAlpha(Login.this, 1f);
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pw_reject_reason != null && pw_reject_reason.isShowing()) {
                    pw_reject_reason.dismiss();
                }
            }
        });
        tv_allpy_again.setOnClickListener(new View.OnClickListener() {
            // 重新申请
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, Registered.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 登录所需保存Sp信息
     */
    protected void saveSpData() {
        // Copies the fields that other screens read from preferences; numbers are stored as
        // strings, so an approved user gets "status" = "1", which initAutoLogin compares against.
        SpUtils.getInstance(getApplicationContext()).save("user_name", userInfo.getMsg().getUser().getName());
        SpUtils.getInstance(getApplicationContext()).save("user_id", Integer.toString(userInfo.getMsg().getUser().getUser_id()));
        SpUtils.getInstance(getApplicationContext()).save("token", userInfo.getMsg().getToken());
        SpUtils.getInstance(getApplicationContext()).save("user_type_id", Integer.toString(userInfo.getMsg().getUser().getUser_type_id()));
        // Same key as the raw JSON saved in onSuccess; this call replaces that value with the
        // parsed object.
        SpUtils.getInstance(getApplicationContext()).save("userinfo", userInfo);
        SpUtils.getInstance(getApplicationContext()).save(SpUtils.SIGNATURE, userInfo.getMsg().getUser().getSignature());
        UserInfo.MsgEntity.UserEntity user = userInfo.getMsg().getUser();
        SpUtils.getInstance(getApplicationContext()).save("status", user.getStatus() + "");
        SpUtils.getInstance(getApplicationContext()).save("userlevel", user.getLevel() + "");
        SpUtils.getInstance(getApplicationContext()).save("unit_id", user.getUnit_id() + "");
        SpUtils.getInstance(getApplicationContext()).save("unit_type", user.getUnit_type() + "");
        SpUtils.getInstance(getApplicationContext()).save("unit_name", user.getUnit_name());
    }

    /**
     * 查询好友列表
     */
    protected void getFriends() {
        // Uses the token saveSpData stored and sends it as the raw Authorization header value.
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        String url = ConstantUtils.getfriends_url;
        HttpUtils httpUtils = new HttpUtils();
        // Not cached, so that the contacts page's reload after a change gets the server's list.
        httpUtils.configCurrentHttpCacheExpiry(0);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String error) {
                // Failure only logs, and the contact store is left as it was.
                Log.i("friend", error.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        AddressListInfo friend = JsonUtils
                                .ToGson(responseInfo.result, AddressListInfo.class);
                        List<AddressListInfo.MsgEntity.FriendsEntity> friends = friend
                                .getMsg().getFriends();
                        // Keyed by user_id, so a friend id that appears twice keeps only its last
                        // entry.
                        Map<String, EaseUser> users = new HashMap<String, EaseUser>();
                        for (int i = 0; i < friends.size(); i++) {
                            EaseUser user = new EaseUser(friends.get(i)
                                    .getUser_id() + "");
                            user.setAvatar(friends.get(i).getUser_pic());
                            user.setNick(friends.get(i).getName());
                            user.setUsername(friends.get(i).getUser_id() + "");
                            users.put(friends.get(i).getUser_id() + "", user);
                        }

                        UserDao dao = new UserDao(Login.this);
                        List<EaseUser> userslist = new ArrayList<EaseUser>(
                                users.values());
                        // 把自己放进去
                        String myinfo = SpUtils.getInstance(
                                Login.this.getApplicationContext()).get(
                                "userinfo", null);
                        // The current user is rebuilt from the stored "userinfo", so the user's
                        // own nick and avatar are in the contact store too.
                        UserInfo userinfo = JsonUtils.ToGson(myinfo,
                                UserInfo.class);
                        EaseUser user = new EaseUser(userinfo.getMsg()
                                .getUser().getUser_id() + "");
                        user.setAvatar(userinfo.getMsg().getUser().getUser_pic());
                        user.setNick(userinfo.getMsg().getUser().getName());
                        user.setUsername(userinfo.getMsg().getUser().getUser_id() + "");
                        userslist.add(user);
                        // A fixed customer-service contact with id "dhytkefu" is added after the
                        // friends and the user.
                        EaseUser kefu = new EaseUser("dhytkefu");
                        kefu.setAvatar("");
                        kefu.setNick("客服小助手");
                        kefu.setUsername("dhytkefu");
                        userslist.add(kefu);
                        // All entries go to UserDao in a single add call.
                        dao.add(userslist);

                    }

                } catch (JSONException e) {
                    // Parse errors are only printed, and nothing is stored.
                    e.printStackTrace();
                }
            }
        });

    }
}
