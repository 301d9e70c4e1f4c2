/*
 * Transfers the manager role of a project group to another person. Tapping the add icon opens
 * AddDepartmentActivity with the group id and from set to "limit"; a reply with request and result
 * code 10001 stores the picked id and shows the picked name. Save posts a JSON body with the group
 * id, the picked manager id and the stored unit id, authorised by the stored token, behind a
 * progress dialog. Errcode "200" returns RESULT_OK with the manager id and closes the screen; any
 * other code shows the server's msg, and failures show a generic toast.
 */
package com.mellezo.ejianli.ui.personnel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.mellezo.ejianli.utils.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLimitActivity extends BaseActivity {
    private RelativeLayout bt_save;
    private ImageView iv_back;
    private EditText et_department_name;
    private List<DepartmentInfo.MsgEntity.DepartmentEntity> data = new ArrayList<>();
    private String project_group_id;
    /**
     * Null until a pick returns; save sends whatever it holds at that moment.
     */
    private String department_manager_id;
    /**
     * Hidden once a manager is picked, and tv_add shows the picked name in its place.
     */
    private ImageView iv_add;
    private TextView tv_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_change_limit, R.id.ll_personnel_title, R.id.limit_content);// 参数：内容区域壳子的布局文件+内容区域标题+图片存在的父view
        bindViews();
        bindListeners();
        fetchIntent();
    }

    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
    }

    private void bindViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bt_save = (RelativeLayout) findViewById(R.id.bt_save);
        et_department_name = (EditText) findViewById(R.id.et_department_name);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        tv_add = (TextView) findViewById(R.id.tv_add);
    }

    private void bindListeners() {
        iv_back.setOnClickListener(this);
        bt_save.setOnClickListener(this);
        iv_add.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add:
                // Code 10001 here must match the check in onActivityResult, or the reply is
                // ignored.
                Intent set_manager = new Intent(ChangeLimitActivity.this, AddDepartmentActivity.class);
                set_manager.putExtra("project_group_id", project_group_id);
                set_manager.putExtra("from", "limit");
                startActivityForResult(set_manager, 10001);
                break;
            case R.id.bt_save:
                change(department_manager_id);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both codes must be 10001; for example a reply carrying id and name sets the id, hides
        // the icon with INVISIBLE, which keeps its layout space, and writes the name into tv_add.
        if (requestCode == 10001 && resultCode == 10001) {
            String id = intent.getStringExtra("id");
            String name = intent.getStringExtra("name");
            department_manager_id = id;
            iv_add.setVisibility(View.INVISIBLE);
            tv_add.setText(name);
        }
    }

    /**
     * Reads token and unit_id from SpUtils on each call, so a retry uses the current stored
     * values.
     */
    private void change(final String manager) {
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.updateAttendanceCompanyManager;
        String unit_id = SpUtils.getInstance(context).get("unit_id", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);

        Map hasMap = new HashMap();
        // Concatenating with an empty string turns a missing group id into the text null.
        hasMap.put("project_group_id", "" + project_group_id);
        hasMap.put("new_manager_id", manager);
        hasMap.put("unit_id", unit_id);

        Gson gson = new Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Shown before the request and dismissed first in both callbacks, so no outcome leaves it
        // open.
        final Dialog dialog = Util.createProgressDialog(context, "正在移交");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override

            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastUtils.imgmsg(context, "移交失败", false);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Compares errcode as the text "200"; a missing errcode or msg key throws
                    // JSONException and shows the generic failure toast.
                    if (errcode.equals("200")) {
                        Intent in = new Intent();
                        // Returns the manager id that was sent, not the displayed name.
                        in.putExtra("manager", manager);
                        setResult(RESULT_OK, in);
                        ToastUtils.imgmsg(context, "移交成功", true);
                        finish();
                    } else {
                        // Shows the server's own msg text, unlike the fixed text used on transport
                        // or parse failure.
                        ToastUtils.imgmsg(context, msg, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.imgmsg(context, "移交失败", false);
                }
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Resends with the currently stored manager id, the same call a save tap makes.
        change(department_manager_id);
    }
}
