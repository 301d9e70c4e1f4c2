/*
 * Collects a user's personal details and hands them to UserRegistedImageActivity, either for a new
 * registration or, when the stored status is "2" and the stored user level is set and not "10",
 * for editing existing details. onCreate runs a fixed order: fetchIntent reads status and extras,
 * initSMSSDK sets up the SMS code service and its countdown, bindViews looks up widgets,
 * bindListener wires them, and initData may hide the phone and password rows and prefill the form.
 * SMS SDK callbacks are repackaged as Messages and posted to handler, which reports the result and
 * calls next once a code is verified. The isChecked flag, returned by the image screen, lets a
 * later Next tap skip re-submitting the code.
 */
package com.mellezo.ejianli.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.mellezo.R;
import com.mellezo.ejianli.bean.UserInfo;
import com.mellezo.ejianli.utils.ActivityCollector;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UserTools;
import com.mellezo.ejianli.utils.Util;

public class UserRegisteredActivity extends BaseActivity {

    /**
     * Countdown that locks the code button after a request; it is created in initSMSSDK, so it is
     * null until onCreate reaches that step.
     */
    private TimeCount time;
    private String appKey = "YOUR_SMSSDK_APP_KEY";//Appkey
    private String appSecret = "YOUR_SMSSDK_APP_SECRET";//appSecret

    private EditText et_name_regist, et_born_number_regist, et_phone_number, et_check_number, et_password, et_password2;
    private ImageView iv_name_regist, iv_born_number_regist;
    private Button btn_check_number, btn_next;
    private RadioGroup rg_sex;
    private RadioButton rb_man, rb_woman;
    private Dialog pdialog;
    /**
     * Read from SpUtils in fetchIntent: null means a new registration and "2" means editing; any
     * other value makes the Next button do nothing.
     */
    private String status;
    private RelativeLayout rl_phone_number, rl_check_phone, rl_password, rl_check_password;
    /**
     * Starts as "0", so Next submits the SMS code; "1" makes Next go straight to next(). It only
     * changes when the image screen returns RESULT_OK for request 1.
     */
    private String isChecked = "0";
    /**
     * Filled from the form or the intent and forwarded as extras by next() or the edit branch of
     * the Next listener.
     */
    private String identity_code, name, password, phone, phone_code, sex, speciaty, unit_id, user_type_id, zone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_user_registered);
        ActivityCollector.addActivity(this);
        setBaseTitle("个人信息填写");
        // fetchIntent must run before initData because initData reads status, and bindViews must
        // run before bindListener and initData because both use the views.
        fetchIntent();
        initSMSSDK();
        bindViews();
        bindListener();
        initData();
    }

    /**
     * 跳转到上传图片页面
     */
    private void next() {
        // Sends every collected field; request code 1 is the one onActivityResult checks to update
        // isChecked.
        Intent intent = new Intent(UserRegisteredActivity.this, UserRegistedImageActivity.class);
        intent.putExtra("user_type_id", user_type_id);
        intent.putExtra("phone", phone);
        intent.putExtra("zone", zone);
        intent.putExtra("phone_code", phone_code);
        intent.putExtra("speciaty", speciaty);
        intent.putExtra("name", name);
        intent.putExtra("identity_code", identity_code);
        intent.putExtra("password", password);
        intent.putExtra("sex",sex);
        // unit_id is only forwarded when the launching intent carried it.
        if (unit_id != null) {
            intent.putExtra("unit_id", unit_id);
        }
        startActivityForResult(intent, 1);
    }

    private void initData() {
        String level = SpUtils.getInstance(getApplicationContext()).get("userlevel", null);
        // Example: level "5" and status "2" hide the phone and password rows and prefill the form;
        // level "10", a null level or a null status keep the full registration form.
        if (level != null && !level.equals("10") && status != null && status.equals("2")) {
            rl_phone_number.setVisibility(View.GONE);
            rl_check_phone.setVisibility(View.GONE);
            rl_password.setVisibility(View.GONE);
            rl_check_password.setVisibility(View.GONE);
            btn_next.setText("确认修改");
            getUserInfo();
        }
    }

    private void initSMSSDK() {
        // 60000 ms in total with a tick every 1000 ms, so the button counts down from about 59
        // seconds.
        time = new TimeCount(60000, 1000);
        SMSSDK.initSDK(getApplicationContext(), appKey, appSecret);
        EventHandler eh = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {

                // Carries event, result and data unchanged so handler can branch on them on the
                // main thread.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }

        };
        // Registered here and removed in onDestroy through unregisterAllEventHandler.
        SMSSDK.registerEventHandler(eh);
    }

    private void bindListener() {
        rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to "1" or "2"; sex stays null until a button is checked
                // or getUserInfo sets it, and a null sex blocks Next.
                switch (checkedId) {
                    case R.id.rb_man:
                        sex = "1";
                        break;
                    case R.id.rb_woman:
                        sex = "2";
                        break;

                    default:
                        break;
                }
            }
        });
        btn_check_number.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty phone field only shows a toast; otherwise a code is requested for "+86"
                // and the button stays disabled until the timer's onFinish re-enables it.
                if (!TextUtils.isEmpty(et_phone_number.getText().toString())) {
                    SMSSDK.getVerificationCode("+86", et_phone_number.getText().toString());
                    time.start();
                    btn_check_number.setClickable(false);
                    btn_check_number.setBackgroundResource(R.color.bg_gray_dark);
                } else {
                    ToastUtils.shortgmsg(context, "电话不能为空");
                }
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // New registration: all six text fields and sex must be filled in before anything
                // is submitted.
                if (status == null) {
                    if (et_name_regist.getText().toString().isEmpty() || et_born_number_regist.getText().toString().isEmpty() || et_phone_number.getText().toString().isEmpty() || et_check_number.getText().toString().isEmpty() || et_password.getText().toString().isEmpty() || et_password2.getText().toString().isEmpty() || sex == null) {
                        ToastUtils.shortgmsg(context, "资料不完整,请认真填写");
                    } else {
                        // These fields are overwritten even when the two passwords then turn out
                        // to differ.
                        phone= et_phone_number.getText().toString();
                        zone = "+86";
                        phone_code = et_check_number.getText().toString();
                        name = et_name_regist.getText().toString();
                        identity_code = et_born_number_regist.getText().toString();
                        if (et_password.getText().toString().equals(et_password2.getText().toString())) {
                            password = et_password.getText().toString();
                            if (isChecked.equals("0")) {
                                //提交验证码
                                pdialog.show();
                                // Values are trimmed before submission; the outcome arrives
                                // through handler, which calls next() on success.
                                SMSSDK.submitVerificationCode("+86", et_phone_number.getText().toString().trim(), et_check_number.getText().toString().trim());
                                Log.i("isChecked",isChecked);
                            } else if (isChecked.equals("1")) {
                                //直接跳转到上传图片
                                next();
                                Log.i("isChecked",isChecked);
                            }
                        } else {
                            ToastUtils.shortgmsg(context, "两次密码输入不一致");
                        }

                    }
                } else if (status.equals("2")) {
                    // Edit mode checks only name, identity code and sex, and uses startActivity
                    // without a request code, so isChecked is not updated on return.
                    if (et_name_regist.getText().toString().isEmpty() || et_born_number_regist.getText().toString().isEmpty() || sex == null) {
                        ToastUtils.shortgmsg(context, "资料不完整,请认真填写");
                    } else {
                        name = et_name_regist.getText().toString();
                        identity_code = et_born_number_regist.getText().toString();

                        Intent intent = new Intent(UserRegisteredActivity.this, UserRegistedImageActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("identity_code", identity_code);
                        intent.putExtra("sex", sex);
                        intent.putExtra("status", status);
                        intent.putExtra("user_type_id", user_type_id);
                        if (unit_id != null) {
                            intent.putExtra("unit_id", unit_id);
                        }
                        startActivity(intent);
                    }
                }


            }
        });
    }

    private void fetchIntent() {
        // status comes from shared preferences, not from the intent like the other fields.
        status = SpUtils.getInstance(getApplicationContext()).get("status", null);
        Intent intent = getIntent();
        user_type_id = intent.getStringExtra("user_type_id");
        unit_id = intent.getStringExtra("unit_id");
        speciaty = intent.getStringExtra("speciaty");
    }

    /**
     * 获取user信息
     **/
    private void getUserInfo() {
        // Any sex value other than "1" checks the woman button; a null sex leaves both buttons as
        // they are.
        UserInfo.MsgEntity.UserEntity user = UserTools.getUser(context);
        et_name_regist.setText(user.getName());
        et_born_number_regist.setText(user.getIdentity_code());
        sex = user.getSex();
        if (sex != null) {
            if (sex.equals("1")) {
                // setChecked fires the group listener, which writes the same value back into sex.
                rb_man.setChecked(true);
                rb_woman.setChecked(false);
            } else {
                rb_man.setChecked(false);
                rb_woman.setChecked(true);
            }
        }
    }

    private void bindViews() {
        et_name_regist = (EditText) findViewById(R.id.et_name_regist);
        iv_name_regist = (ImageView) findViewById(R.id.iv_name_regist);
        et_born_number_regist = (EditText) findViewById(R.id.et_born_number_regist);
        iv_born_number_regist = (ImageView) findViewById(R.id.iv_born_number_regist);
        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
        rb_man = (RadioButton) findViewById(R.id.rb_man);
        rb_woman = (RadioButton) findViewById(R.id.rb_woman);
        rl_phone_number = (RelativeLayout) findViewById(R.id.rl_phone_number);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        rl_check_phone = (RelativeLayout) findViewById(R.id.rl_check_phone);
        et_check_number = (EditText) findViewById(R.id.et_check_number);
        btn_check_number = (Button) findViewById(R.id.btn_check_number);
        rl_password = (RelativeLayout) findViewById(R.id.rl_password);
        et_password = (EditText) findViewById(R.id.et_password);
        rl_check_password = (RelativeLayout) findViewById(R.id.rl_check_password);
        et_password2 = (EditText) findViewById(R.id.et_password2);
        btn_next = (Button) findViewById(R.id.btn_next);
        // Shown while the SMS code is being submitted and dismissed by handler.
        pdialog = Util.createProgressDialog(context, "正在验证");
    }

    /**
     * Created with the activity, so it runs messages on the main thread and can touch the views
     * and dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object obj = msg.obj;
            // The progress dialog is closed for every event, whether it succeeded or failed.
            if (pdialog != null && pdialog.isShowing()) {
                pdialog.dismiss();
            }
            // A completed code request only shows a toast, a completed code submission moves on
            // through next(), and any other completed event counts as a failure.
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    ToastUtils.longmsg(context, "验证码已经发送,请耐心等待");
                } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    next();
                } else {
                    ToastUtils.shortgmsg(context, "验证失败");
                }
            } else {
                ToastUtils.shortgmsg(context, "验证失败");
                // cancel() does not call onFinish, so it is called directly to reset the button
                // text, colour and clickability after a failure.
                time.cancel();
                time.onFinish();
            }
        }
    };

    //定义一个倒计时的内部类
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时完毕时触发
            btn_check_number.setText("重新验证");
            btn_check_number.setClickable(true);
            btn_check_number.setBackgroundResource(R.color.bg_blue);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Example: 45300 ms left gives 45300 / 1000 = 45, so the button shows "45秒".
            btn_check_number.setClickable(false);
            btn_check_number.setText(millisUntilFinished / 1000 + "秒");
            btn_check_number.setBackgroundResource(R.color.bg_gray_dark);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the SMS callbacks and stops the timer so neither touches the views after the
        // activity is gone.
        SMSSDK.unregisterAllEventHandler();
        time.cancel();
        ActivityCollector.removeActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request code 1 changes isChecked.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    isChecked = data.getStringExtra("isChecked");
                    break;
            }
        }
    }
}
