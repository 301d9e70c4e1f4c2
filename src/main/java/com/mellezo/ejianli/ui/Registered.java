/*
 * Collects a user name, phone number, SMS code and a repeated password, verifies the code with the
 * SMS SDK and then opens RegisterNextActivity with the entered values. SDK callbacks reach handler
 * as Messages carrying event, result and data, and it reacts to the code being sent and the code
 * being verified. An SMS broadcast receiver registered in onStart can fill in the code field and
 * store the code in mVerifiCode, which isLegal compares against. verifySuccess and verifiedPhone
 * remember a successful check, so pressing next again for the same number skips resubmission.
 * onDestroy unregisters the SDK handlers and the receiver and cancels the countdown.
 */
package com.mellezo.ejianli.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.mellezo.R;
import com.mellezo.ejianli.broadcast.SMSBroadcastReceiver;
import com.mellezo.ejianli.utils.ActivityCollector;
import com.mellezo.ejianli.utils.EmptyUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.ToastUtils;

public class Registered extends BaseActivity implements View.OnClickListener {

    /**
     * Passed with appSecret to SMSSDK.initSDK in initSMSSDK.
     */
    String appKey = "YOUR_SMSSDK_APP_KEY";
    String appSecret = "YOUR_SMSSDK_APP_SECRET";
    private LinearLayout ll_registed_title;
    private Button btn_next;
    private EditText et_check__forget;
    private EditText et_phone_forget;
    private ProgressBar pb_loading;
    private ImageView iv_phone_forget;
    private Button btn_check_forget;
    private EditText et_password_forget;
    private ImageView iv_password_forget;
    private EditText et_password2_forget;
    private ImageView iv_password2_forget;
    private TextView tv_registered;
    private EditText et_user_name;
    /**
     * Code taken from an incoming SMS; while it is null or empty, isLegal skips the match check
     * and the entered code goes straight to server verification.
     */
    private String mVerifiCode;
    private SmsMessage mSmsMessage;
    /**
     * System broadcast action for incoming SMS, used as the filter for the receiver registered in
     * onStart.
     */
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";//广播接收器，动态监听短信
    private SMSBroadcastReceiver mSmsBroadcastReceiver;//自定义短信监听者

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_registered);
        initSMSSDK();
        bindViews();
        bindListener();
        setBaseTitle("注册信息");
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //已注册过则不再重复注册
        if (mSmsBroadcastReceiver != null) {
            // onStart runs on every return to the foreground, so this guard keeps the receiver
            // registered once for the activity's life; it is unregistered only in onDestroy.
            return;
        }
        mSmsBroadcastReceiver = new SMSBroadcastReceiver();//创建自定义的短信监听类
        IntentFilter intentFilter = new IntentFilter(ACTION);//创建动态监听对象
        // The highest priority puts this receiver first among the ordered-broadcast receivers for
        // incoming SMS.
        intentFilter.setPriority(Integer.MAX_VALUE);//设置短信优先级
        registerReceiver(mSmsBroadcastReceiver,intentFilter);//注册短信监听
    }

    private void bindListener() {

        btn_check_forget.setOnClickListener(this);//获取验证码
        btn_next.setOnClickListener(this);

    }

    /**
     * 初始化短信sdk
     */
    private void initSMSSDK() {
        // 初始化短信SDK
        SMSSDK.initSDK(getApplicationContext(), appKey, appSecret);
        // Relays each SDK callback as a Message to handler, which is created on the main thread as
        // a field of the activity, so handleMessage runs there and may touch views.
        final EventHandler eh = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {

                // event goes in arg1, result in arg2 and data in obj; handleMessage reads them
                // back from the same slots.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }

        };
        // 注册回调监听接口
        SMSSDK.registerEventHandler(eh);
        // 60 seconds in one-second ticks; created here in onCreate, so onClick and onDestroy can
        // use it.
        time = new TimeCount(60000, 1000);//构造CountDownTimer对象
    }

    /**
     * As a field initializer it exists from construction, before onCreate registers the SDK
     * handler that posts to it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;

            Log.e("event", "event=" + event);
            Log.e("result", "result=" + result);
            Log.e("data", "data=" + data.toString());
            if (result == SMSSDK.RESULT_COMPLETE) {
                //回调完成
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn_check_forget.setText("已发送");
                        }
                    });
                }
                //提交验证码成功
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    ToastUtils.shortgmsg(getApplicationContext(), "验证身份成功！");
                    Log.e("cc", "验证成功");
                    // Records which number passed, so btn_next can skip resubmitting while the
                    // phone field is unchanged; toNextPage then opens the next screen at once.
                    verifySuccess = true;
                    verifiedPhone = et_phone_forget.getText().toString();
                    pb_loading.setVisibility(View.GONE);
                    toNextPage();
                }

            } else if (result == SMSSDK.RESULT_ERROR && event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                ToastUtils.shortgmsg(getApplicationContext(), "验证失败，请重新验证！");
                verifySuccess = false;
                pb_loading.setVisibility(View.GONE);
            }
        }
    };

    private void bindViews() {
        et_phone_forget = (EditText) findViewById(R.id.et_phone_forget);
        iv_phone_forget = (ImageView) findViewById(R.id.iv_phone_forget);
        et_check__forget = (EditText) findViewById(R.id.et_check__forget);
        btn_check_forget = (Button) findViewById(R.id.btn_check_forget);
        et_password_forget = (EditText) findViewById(R.id.et_password_forget);
        iv_password_forget = (ImageView) findViewById(R.id.iv_password_forget);
        et_password2_forget = (EditText) findViewById(R.id.et_password2_forget);
        iv_password2_forget = (ImageView) findViewById(R.id.iv_password2_forget);
        ll_registed_title = (LinearLayout) findViewById(R.id.ll_registed_title);
        tv_registered = (TextView) findViewById(R.id.tv_registered);
        btn_next = (Button) findViewById(R.id.btn_next);
        et_user_name = (EditText) findViewById(R.id.et_user_name);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_check_forget://获取验证码
                // Asking for a new code clears any earlier verification, so next must submit
                // again.
                verifySuccess = false;
                if (!TextUtils.isEmpty(et_phone_forget.getText().toString())) {
                    SMSSDK.getVerificationCode("86", et_phone_forget.getText().toString());//请求验证，86为国家代码
                    // While ticking, onTick keeps the button unclickable, blocking repeated
                    // requests for 60 seconds.
                    time.start();//启动倒计时
                    
                    // Attaches the auto-fill listener to the receiver that onStart created before
                    // any click could occur.
                    getVerificationCode();//监听短信验证码
                } else {
                    ToastUtils.shortgmsg(this,"电话不能为空");
                }
                break;

            case R.id.btn_next:
                if (isLegal()) {
                    // Submits again unless a verification already succeeded for exactly the
                    // current phone text, e.g. editing the number after verifying forces a new
                    // check.
                    if (!verifySuccess || !et_phone_forget.getText().toString().equals(verifiedPhone)) {
                        pb_loading.setVisibility(View.VISIBLE);
                        // The progress bar stays visible until handler receives the submit result,
                        // success or error.
                        checkOutVerified();
                    } else
                        toNextPage();//跳到下个页面
                }
                break;
        }
    }

    //接受短信验证码，设置到验证码输入框中
    private void getVerificationCode() {
        //绑定监听器
        mSmsBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
            @Override
            public void onReceived(String dynamicPwd) {
                Log.e("TAG", "register=" + dynamicPwd);
                // Skips empty results, so an SMS without a code leaves the field as it is.
                if (EmptyUtils.isNotEmpty(dynamicPwd)) {
                    mVerifiCode = dynamicPwd;
                    et_check__forget.setText(dynamicPwd);
                }
            }
        });
    }


    private void toNextPage() {
        // Extras phone, phone_code, name and password carry the raw field text to
        // RegisterNextActivity.
        Intent intent = new Intent(context, RegisterNextActivity.class);
        intent.putExtra("phone", et_phone_forget.getText().toString());
        intent.putExtra("phone_code", et_check__forget.getText().toString());
        intent.putExtra("name", et_user_name.getText().toString());
        intent.putExtra("password", et_password_forget.getText().toString());
        startActivity(intent);
    }

    private void checkOutVerified() {
        SMSSDK.submitVerificationCode("86", et_phone_forget.getText().toString(), et_check__forget.getText().toString());//提交验证码
    }

    private boolean isLegal() {
        // Checks run in order and the first failure shows its toast and returns false, so only one
        // message appears per press.
        boolean legalFlag = false;
        if (StringUtil.isNullOrEmpty(et_user_name.getText().toString())) {//判断当前账号是否为空
            ToastUtils.shortgmsg(context, "当前用户名不能为空");
        } else if (StringUtil.isNullOrEmpty(et_phone_forget.getText().toString())) {
            ToastUtils.shortgmsg(context, "当前电话号码不能为空");
        } else if (StringUtil.isNullOrEmpty(et_check__forget.getText().toString())) {
            ToastUtils.shortgmsg(context, "当前验证码不能为空");
        } else if (EmptyUtils.isNotEmpty(mVerifiCode) && !et_check__forget.getText().toString().equals(mVerifiCode)) {
            ToastUtils.shortgmsg(context, "验证码输入错误");
        } else {
            // Passwords are compared after trimming, so "abc " and "abc" count as equal.
            String newPwd = et_password_forget.getText().toString().trim();
            String newPwd2 = et_password2_forget.getText().toString().trim();
            if (StringUtil.isNullOrEmpty(newPwd)) {
                ToastUtils.shortgmsg(context, "当前输入密码不能为空");
            } else if (StringUtil.isNullOrEmpty(newPwd2)) {
                ToastUtils.shortgmsg(context, "当前确认密码不能为空");
            } else if (!newPwd.equals(newPwd2)) {
                ToastUtils.shortgmsg(context, "两次输入的密码不一致");
            } else {
                legalFlag = true;
            }
        }
        return legalFlag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销回调监听接口
        SMSSDK.unregisterAllEventHandler();
        //注销短信广播
        unregisterReceiver(mSmsBroadcastReceiver);
        time.cancel();
    }

    private TimeCount time;
    /**
     * Set only by a successful submit event and cleared by a new code request or a failed submit.
     */
    private boolean verifySuccess = false;
    private String verifiedPhone;

    /**
     * Drives the code button: disabled with a seconds label while counting, re-enabled when done.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables the button after 60 seconds so a new code can be requested.
            btn_check_forget.setText("重新验证");
            btn_check_forget.setClickable(true);
            btn_check_forget.setBackgroundResource(R.drawable.base_shape5_blue);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_check_forget.setClickable(false);
            // Integer division drops the remainder, e.g. 45999 ms left shows "45秒".
            btn_check_forget.setText(millisUntilFinished / 1000 + "秒");
            btn_check_forget.setBackgroundResource(R.color.bg_gray_dark);
        }
    }

}
