/*
 * Lets the user change the account's phone number after SMS verification. initDatas starts SMSSDK
 * and registers a handler that wraps each SDK event into a Message for the activity's Handler.
 * When a verification code has been sent, that Handler shows a toast and relabels the button.
 * Confirm runs isLegal, then modifyPhone sends a PUT with zone, phone, SMS code and the MD5 of the
 * password, using the stored token. onDestroy unregisters the SDK handlers.
 */
package com.mellezo.ejianli.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.MD5Utils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhoneNumberActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_password;
    private EditText et_phone_number;
    private EditText et_yanzhengma;
    private Button bt_get_yanzhengma;
    private Button bt_confirm;
    /**
     * Key and secret passed to SMSSDK.initSDK in initDatas.
     */
    String appKey = "YOUR_APP_KEY";
    String appSecret = "YOUR_APP_SECRET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);// 必须在开头
        setViewTitleAndLoad(R.layout.modify_phone_number);
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();
    }

    private void fetchIntent() {
    }

    private void bindViews() {
        et_password = (EditText) findViewById(R.id.et_password);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        et_yanzhengma = (EditText) findViewById(R.id.et_yanzhengma);
        bt_get_yanzhengma = (Button) findViewById(R.id.bt_get_yanzhengma);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);

    }

    private void initDatas() {
        setBaseTitle("修改手机号");

        // 初始化SDK
        SMSSDK.initSDK(getApplicationContext(), appKey, appSecret);
        // SDK callbacks are forwarded as event in arg1, result in arg2 and payload in obj, so the
        // work is done on the Handler's looper and not on the callback's thread.
        EventHandler eh = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        // 注册回调监听接口
        SMSSDK.registerEventHandler(eh);

    }

    private void bindListeners() {
        bt_get_yanzhengma.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The code is requested with zone "86", while modifyPhone sends zone "+86" to the
                // server.
                if (!TextUtils.isEmpty(et_phone_number.getText().toString())) {
                    SMSSDK.getVerificationCode("86", et_phone_number.getText().toString());
                } else {
                    ToastUtils.shortgmsg(context, "电话不能为空");
                }
            }
        });
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // modifyPhone is only reached when all three fields pass isLegal.
                if (isLegal()) {
                    modifyPhone();
                }
            }
        });
    }

    /**
     * The Handler is created along with the activity, so it is bound to the looper of the thread
     * that builds the activity.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;

            Log.e("event", "event=" + event);
            // Only completed events are acted on; a failed result is logged by its event number
            // and nothing else.
            if (result == SMSSDK.RESULT_COMPLETE) {

                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码成功
                    Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
                    // runOnUiThread runs the Runnable at once when the caller is already on the UI
                    // thread, and posts it otherwise.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bt_get_yanzhengma.setText("已发送");
                        }
                    });
                }
            }


        }

    };

    /**
     * Fields are checked in the order password, phone, code, and only the first empty one gets a
     * toast. The method returns true only when none of the three is empty.
     */
    private boolean isLegal() {
        boolean isLegal = false;
        if ((StringUtil.isNullOrEmpty(et_password.getText().toString()))) {
            ToastUtils.shortgmsg(context, "密码不能为空");
        } else if (StringUtil.isNullOrEmpty(et_phone_number.getText().toString())) {
            ToastUtils.shortgmsg(context, "电话不能为空");
        } else if (StringUtil.isNullOrEmpty(et_yanzhengma.getText().toString())) {
            ToastUtils.shortgmsg(context, "验证码不能为空");
        } else {
            isLegal = true;
        }
        return isLegal;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every registered SMSSDK event handler, so no message reaches this Handler after
        // the activity is gone.
        SMSSDK.unregisterAllEventHandler();
    }

    private void modifyPhone() {
        // The token, read with null as fallback, goes into the Authorization header.
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Map<String, String> hasMap = new HashMap<String, String>();

        params.addHeader("Authorization", token);
        // Values are trimmed here, but isLegal tests them untrimmed.
        String phone = et_phone_number.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        String phone_code = et_yanzhengma.getText().toString().trim();
        String zone = "+86";

        try {
            hasMap.put("zone", zone);
            hasMap.put("phone", phone);
            hasMap.put("phone_code", phone_code);
            // The password is sent only as an MD5 digest. If encoding throws, the exception is
            // printed and the request goes out without the "password" key.
            hasMap.put("password", MD5Utils.encode(password));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Gson gson = new Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // PUT request. A transport failure shows a toast and leaves the form as it is.
        httpUtils.send(HttpRequest.HttpMethod.PUT, ConstantUtils.changePhone, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.shortgmsg(context, "网络错误，请稍后重试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                Log.i("Modif_succes", result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(arg0.result);
                    String str = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    // errcode is parsed as an int. On 200 the screen closes; otherwise the
                    // server's msg text is shown as a toast.
                    if (Integer.parseInt(str) == 200) {
                        ToastUtils.shortgmsg(context, "修改成功");
                        finish();
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
