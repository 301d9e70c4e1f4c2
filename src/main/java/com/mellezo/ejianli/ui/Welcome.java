/*
 * Shows a splash screen that fades its background in over three seconds, records the screen size
 * in UtilVar, and then opens Guide, Login or MainActivity depending on saved preferences. It also
 * holds uploadServer, which posts a stored error report with device and app details to the server
 * and clears the stored values once the server answers with errcode "200".
 */
package com.mellezo.ejianli.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mellezo.R;
import com.mellezo.ejianli.MainActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilVar;

import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends BaseActivity {
    @ViewInject(R.id.ll_welcome)//背景
    private LinearLayout ll_welcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ViewUtils.inject(this, this);
        // 获取屏幕的宽和高
        WindowManager wm = this.getWindowManager();
        // Saved in static UtilVar fields so other screens can read the display size.
        UtilVar.screenWidth = wm.getDefaultDisplay().getWidth();
        UtilVar.screenHeight = wm.getDefaultDisplay().getHeight();
        // Fades from 0.1 to full opacity over 3000 ms; setFillAfter keeps the view fully opaque
        // after the fade ends.
        AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
        aa.setDuration(3000);
        aa.setFillAfter(true);
        ll_welcome.startAnimation(aa);
        // The listener is attached in the same main-thread call as startAnimation, before the
        // first frame runs, so onAnimationEnd still fires.
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Navigation waits for the fade to end, so the splash stays up for the full three
                // seconds.
                toMain();
            }
        });
    }
    //首次启动判断
    private void toMain() {
        String isstartmain = SpUtils.getInstance(getApplicationContext()).get("isstartmain", null);
        // Only the exact string "true" counts as an earlier launch; a null or any other value
        // leads to the guide screen.
        if (isstartmain != null && isstartmain.equals("true")) {
            //已保存登录信息则进入主页面,否则进入登录页面
            String chatUserName = SpUtils.getInstance(getApplicationContext()).get("localuserid", null);
            String chatPassword = SpUtils.getInstance(getApplicationContext()).get("loginpwd",null);
            // Both the saved user id and password are needed to go straight to MainActivity, which
            // receives them as extras; if either is missing, Login opens instead.
            if (chatUserName != null && chatPassword != null) {
                Intent intent = new Intent(Welcome.this, MainActivity.class);
                intent.putExtra("chatUserName", chatUserName);
                intent.putExtra("chatPassword", chatPassword);
                startActivity(intent);
            }else {
                Intent intent = new Intent(Welcome.this, Login.class);
                startActivity(intent);
            }
            // Closing the splash keeps the back button from returning to it.
            finish();
        } else {
            //首次安装跳转到引导页面
            Intent intent = new Intent(Welcome.this, Guide.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 上传之前保存的异常信息
     */
    private void uploadServer() {
        String err_msg = SpUtils.getInstance(context).get(SpUtils.ERR_MSG, null);
        String err_code = SpUtils.getInstance(context).get(SpUtils.ERR_CODE, null);
        String err_type = SpUtils.getInstance(context).get(SpUtils.ERR_TYPE, null);


        // A report is sent only when all three values are non-null and non-empty; a successful
        // upload stores empty strings, so the same report is not sent again.
        if (err_msg != null && !err_msg.equals("") && err_code != null && !err_code.equals("") && err_type != null && !err_type.equals("")) {

            String os_version = android.os.Build.VERSION.RELEASE;            //获取当前软件所处的android系统版本号

            //1. 获取包管理器
            PackageManager pm = context.getPackageManager();
            //2. 获取应用名称
            String app_name = context.getApplicationInfo().loadLabel(pm).toString();

            //版本(versionName)
            String version = "未知版本";
            // If the package lookup fails, the version keeps its fallback text.
            try {
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                version = packageInfo.versionName + "";
            } catch (PackageManager.NameNotFoundException e) {
            }

            String device_model = android.os.Build.MODEL;  //获取当前手机设备的型号

            ToastUtils.shortgmsg(context, "程序出现异常,即将退出");

            String url = ConstantUtils.addMobileError;
            String token = SpUtils.getInstance(context).get("token", null);
            RequestParams params = new RequestParams();
            // The Authorization header is added only when a token has been saved.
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

            HttpUtils utils = new HttpUtils();
            // The request is sent asynchronously and the method returns before the server answers.
            utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // On failure the stored error values are left in place, so they are still
                    // available for a later upload.
                    Log.i("addMobileError", "上传失败" + s.toString());
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        // errcode is compared as a string; if the key is missing, getString throws
                        // a JSONException, which is caught and printed, and the stored values are
                        // kept.
                        if (object.getString("errcode").equals("200")) {
                            SpUtils.getInstance(context).save(SpUtils.ERR_CODE,"");
                            SpUtils.getInstance(context).save(SpUtils.ERR_MSG,"");
                            SpUtils.getInstance(context).save(SpUtils.ERR_TYPE,"");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }
}
