/*
 * Confirms or cancels a login that was started by scanning a code, using the "uuid" extra from the
 * launching Intent. Both buttons call Login with that uuid and a status, "1" to confirm and "2" to
 * cancel, which POSTs the JSON body built by addParams with the stored token as the Authorization
 * header. The response's errcode chooses the toast: the activity finishes on success and on any
 * failed confirmation, while a failed cancellation leaves the screen open.
 */
package com.mellezo.ejianli.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描后登录返回的结果
 */
public class ScanLogin extends BaseActivity implements View.OnClickListener {

    private TextView tv_back;
    private Button btn_confirm;
    private Button btn_cancel;
    private String result;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanlogin);
        initView();
        /**
         * 获取扫描得到的uuid
         */
        result = getIntent().getStringExtra("uuid");
        Log.i("跳转界面传值为",result);
    }


    private void initView() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        tv_back.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back: //返回
                finish();
                break;
            case R.id.btn_confirm: //确定登录
                //扫描登陆返回
                Login(result,"1");
                break;
            case R.id.btn_cancel: //取消登录
                //扫描登陆返回
                Login(result,"2");
                break;
            default:
                break;
        }
    }

    /**
     * 扫描登陆返回的接口
     */
    private void Login(String result,String status) {
        HttpUtils http=new HttpUtils();
        RequestParams params = addParams(result,status);
        // status is captured by the callback and decides every message and whether the activity
        // closes.
        http.send(HttpRequest.HttpMethod.POST, ConstantUtils.scanLogin, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    JSONObject json=new JSONObject(responseInfo.result);
                    String code=json.getString("errcode");
                    String msg=json.getString("msg");

                    Log.i("errcode",code);
                    Log.i("msg",msg);

                    // 200 means the server accepted the confirmation or cancellation.
                    if(Integer.parseInt(code)==200){

                        if(status.equals("2")){
                            ToastUtils.shortgmsg(getApplicationContext(),"已取消登录！");
                        }else if(status.equals("1")){
                            ToastUtils.shortgmsg(getApplicationContext(),"登录成功！");
                        }
                        finish();
                    }else{
                        if(status.equals("2")){
                            ToastUtils.shortgmsg(getApplicationContext(),"取消登录错误，请返回！");
                        }else if(status.equals("1")){
                            ToastUtils.shortgmsg(getApplicationContext(),"二维码超时，登陆失败，请刷新页面！");
                            finish();
                        }

                    }

                } catch (JSONException e) {
                    // Unparseable JSON is handled the same way as a non-200 errcode.
                    e.printStackTrace();
                    if(status.equals("2")){
                        ToastUtils.shortgmsg(getApplicationContext(),"取消登录错误，请返回！");
                    }else if(status.equals("1")){
                        ToastUtils.shortgmsg(getApplicationContext(),"二维码超时，登陆失败，请刷新页面！");
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure uses the same status-to-message mapping as a rejected
                // response.
                if(status.equals("2")){
                    ToastUtils.shortgmsg(getApplicationContext(),"取消登录错误，请返回！");
                }else if(status.equals("1")){
                    ToastUtils.shortgmsg(getApplicationContext(),"二维码超时，登陆失败，请刷新页面！");
                    finish();
                }

            }
        });
    }

    public RequestParams addParams(String result,String status) {

        // The UTF-8 charset applies to the request parameters.
        RequestParams params = new RequestParams("UTF-8");
        // Becomes a JSON object with keys uuid and status, e.g. a cancel sends "status":"2" beside
        // the scanned uuid.
        Map<String, String> hasMap = new HashMap<String, String>();
        String token = SpUtils.getInstance(this).get("token",null);
        params.addHeader("Authorization", token);
        hasMap.put("uuid",result );
        hasMap.put("status",status);
        Gson gson = new Gson();
        try {
            // StringEntity can throw for an unsupported charset; the exception is printed and the
            // params are returned without a body.
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
