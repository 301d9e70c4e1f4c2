/*
 * Renames a department: the department id comes from the launching intent, the new name from an
 * edit field. Save sends a PUT whose JSON body carries both values, with the stored token as the
 * Authorization header. A reply whose errcode is "200" shows a toast and closes the screen; a
 * transport failure, any other code or an unreadable reply shows the no-network state. Back
 * returns result code 10001 with an empty intent.
 */
package com.mellezo.ejianli.ui.personnel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.DepartmentInfo;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeDepartmentActivity extends BaseActivity {
    private RelativeLayout bt_save;
    private ImageView iv_back;
    private EditText et_department_name;
    private List<DepartmentInfo.MsgEntity.DepartmentEntity> data = new ArrayList<>();
    /**
     * Read once in onCreate and concatenated into the body, so a missing extra is sent as the text
     * null.
     */
    private String department_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_change_department, R.id.ll_personnel_title, R.id.tv_title_personnel);// 参数：内容区域壳子的布局文件+内容区域标题+图片存在的父view
        // Views are looked up before bindListeners attaches to them; calling it first would set
        // listeners on null views.
        bindViews();
        bindListeners();
        fetchIntent();
    }

    private void fetchIntent() {
        department_id = getIntent().getStringExtra("department_id");
    }

    private void bindViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bt_save = (RelativeLayout) findViewById(R.id.bt_save);
        et_department_name = (EditText) findViewById(R.id.et_department_name);

    }

    private void bindListeners() {
        // Both views pass this activity as the listener, so their clicks arrive in onClick below.
        iv_back.setOnClickListener(this);
        bt_save.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back:
                Intent in = new Intent();
                // The caller gets code 10001 and an intent with no extras.
                setResult(10001, in);
                finish();
                break;
            case R.id.bt_save:
                String department_name = String.valueOf(et_department_name.getText());
                // Only an exactly empty field is refused; a name of spaces passes and is sent as
                // typed.
                if (department_name.equals("")) {
                    ToastUtils.shortgmsg(context, "请补全信息");
                    return;
                } else {
                    sendDate(department_name);
                }
                break;
            default:
                break;
        }
    }

    private void sendDate(final String department_name) {
        // Shows the loading state; each callback below replaces it with success or no-network.
        loadStart();
        // The token defaults to null when none is stored, and that value is still set as the
        // header.
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.updateDepartmentName;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);

        Map hasMap = new HashMap();
        hasMap.put("department_id", "" + department_id);
        hasMap.put("department_name", department_name);

        Gson gson = new Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // The failure is only printed; the request is then sent without the JSON body.
            e.printStackTrace();
        }


        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Shows the same no-network state as a bad reply code.
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Clears the loading state before parsing, so it is gone even when parsing fails.
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode is compared as the text "200". Any other code shows the same
                    // no-network state as a transport failure. A missing key throws JSONException,
                    // which is logged and shows that same state, and the screen stays open.
                    if (errcode.equals("200")) {
                        ToastUtils.shortgmsg(context, "修改成功");
                        finish();
                    } else {
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();

    }
}
