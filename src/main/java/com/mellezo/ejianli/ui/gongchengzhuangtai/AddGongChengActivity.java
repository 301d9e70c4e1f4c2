/*
 * Shows a form for creating a unit project and submits it to the server. onCreate loads the
 * layout, looks up the inputs and wires the finish button to addGongCheng. addGongCheng checks six
 * fields, posts them with the stored token and project group id, and on errcode 200 returns
 * RESULT_OK to the caller and closes. A back press closes without setting a result, so a caller
 * using startActivityForResult gets RESULT_CANCELED and does not reload.
 */
package com.mellezo.ejianli.ui.gongchengzhuangtai;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加工程
 */
public class AddGongChengActivity extends BaseActivity {

    private LinearLayout ll_Content;
    private TextView tv_project_name;
    private TextView tv_Gongcheng;
    private LinearLayout ll_Finish;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_add_gongcheng);
        // bindViews must run before bindListeners, because the listener is attached to ll_Finish,
        // which is only assigned in bindViews.
        bindViews();
        bindListeners();
    }

    private EditText edt_name;
    private EditText edt_Zhongya;
    private EditText edt_Fajing;
    private EditText edt_Chuanyue;
    private EditText edt_Guabiao;
    private EditText edt_Shebei;

    private void bindViews() {
        setBaseTitle("添加单位工程");
        tv_Gongcheng = (TextView) findViewById(R.id.tv_gongcheng);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_Zhongya = (EditText) findViewById(R.id.edt_zhongya);
        edt_Fajing = (EditText) findViewById(R.id.edt_fajing);
        edt_Chuanyue = (EditText) findViewById(R.id.edt_chuanyue);
        edt_Guabiao = (EditText) findViewById(R.id.edt_guabiao);
        edt_Shebei = (EditText) findViewById(R.id.edt_shebei);
        ll_Content = (LinearLayout) findViewById(R.id.ll_content);
        ll_Finish = (LinearLayout) findViewById(R.id.ll_finish);
    }

    private void bindListeners() {
        ll_Finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGongCheng();
            }
        });
    }

    private String zhongya;
    private String fajing;
    private String chuanyue;
    private String guabiao;
    private String shebei;

    private void addGongCheng() {
        // The token is read with a null default and placed in the Authorization header exactly as
        // stored; no prefix is added here.
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        String url = ConstantUtils.addProject;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // The project group id falls back to an empty string when none has been stored.
        params.addBodyParameter("project_group_id", SpUtils.getInstance(getApplicationContext()).getString("project_group_id", ""));
        // Fields are checked in this fixed order: name, zhongya, fajing, guabiao, shebei,
        // chuanyue, which differs from the order of the fields above. The first blank one after
        // trimming shows its prompt and returns, so no request is sent. For example, if both
        // guabiao and chuanyue are empty, only the guabiao prompt appears. Values are sent
        // trimmed.
        if (StringUtil.isNullOrEmpty(edt_name.getText().toString().trim())) {
            ToastUtils.shortgmsg(context, "请输入工程名称");
            return;
        } else {
            name = edt_name.getText().toString().trim();
            params.addBodyParameter("name", name);
        }
        if (StringUtil.isNullOrEmpty(edt_Zhongya.getText().toString().trim())) {
            ToastUtils.shortgmsg(context, "请输入中压数值");
            return;
        } else {
            zhongya = edt_Zhongya.getText().toString().trim();
            params.addBodyParameter("medium_pressure", zhongya);
        }
        if (StringUtil.isNullOrEmpty(edt_Fajing.getText().toString().trim())) {
            ToastUtils.shortgmsg(context, "请输入阀井数量");
            return;
        } else {
            fajing = edt_Fajing.getText().toString().trim();
            params.addBodyParameter("valve_well", fajing);
        }
        if (StringUtil.isNullOrEmpty(edt_Guabiao.getText().toString().trim())) {
            ToastUtils.shortgmsg(context, "请输入挂表数量");
            return;
        } else {
            guabiao = edt_Guabiao.getText().toString().trim();
            params.addBodyParameter("pocket_watch", guabiao);
        }
        if (StringUtil.isNullOrEmpty(edt_Shebei.getText().toString().trim())) {
            ToastUtils.shortgmsg(context, "请输入调压设备数量");
            return;
        } else {
            shebei = edt_Shebei.getText().toString().trim();
            params.addBodyParameter("pressure_regulating", shebei);
        }
        if (StringUtil.isNullOrEmpty(edt_Chuanyue.getText().toString().trim())) {
            ToastUtils.shortgmsg(context, "请输入穿越数量");
            return;
        } else {
            chuanyue = edt_Chuanyue.getText().toString().trim();
            params.addBodyParameter("crossing", chuanyue);
        }
        // The progress dialog appears only after every field has passed. Each callback dismisses
        // it before doing anything else, so it cannot stay on screen.
        HttpUtils httpUtils = new HttpUtils();
        final Dialog dialog = Util.createProgressDialog(context,"正在提交...");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("tag", responseInfo.result.toString());
                dialog.dismiss();
                try {
                    // The body must be JSON with errcode and msg keys. If either key is missing or
                    // the body is not JSON, a JSONException is thrown and the generic failure
                    // toast is shown.
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, "新建成功", true);
                        // The project list screen reloads its data only when it sees RESULT_OK, so
                        // this must be set before finish.
                        setResult(RESULT_OK);
                        finish();
                    } else
                        ToastUtils.imgmsg(context, msg, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.imgmsg(context, "提交失败", false);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("tag", msg.toString());
                dialog.dismiss();
                ToastUtils.imgmsg(context, "提交失败,请检查网络", false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
