/*
 * Provides a form that creates a department in a project group from a typed name and a manager
 * chosen on another screen. project_group_id comes from the intent. Tapping the manager row opens
 * AddDepartmentActivity for a result with code 10001, and onActivityResult stores the returned id
 * and shows the name. Save requires both a name and a manager, then sendDate posts a JSON body
 * with the group id, name and manager id under the stored token. A "200" reply shows a toast and
 * closes the screen; any other reply shows the server's msg as a toast.
 */
package com.mellezo.ejianli.ui.personnel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class NewDepartmentActivity extends BaseActivity {

    private ImageView iv_back;
    private RelativeLayout bt_save;
    private EditText et_department_name;
    private RelativeLayout rl_set_manager;
    private TextView tv_department_manager;
    /**
     * Kept as a field so onReloadClick can resend the last submitted name.
     */
    String department_name;
    /**
     * Null until the manager picker returns a result; save is refused while it is null.
     */
    private String department_manager_id;//部门主管id
    /**
     * Taken from the intent, forwarded to the manager picker and sent in the request body.
     */
    private String project_group_id;
    private List<DepartmentInfo.MsgEntity.DepartmentEntity> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_new_department, R.id.ll_personnel_title, R.id.tv_title_personnel);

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
        rl_set_manager = (RelativeLayout) findViewById(R.id.rl_set_manager);
        tv_department_manager = (TextView) findViewById(R.id.tv_department_manager);

    }

    private void bindListeners() {
        // The activity handles all three clicks itself; onClick calls the base handler first, then
        // switches on the view id.
        iv_back.setOnClickListener(this);
        bt_save.setOnClickListener(this);
        rl_set_manager.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_save:
                // The text is not trimmed, so a name of only spaces passes the empty check below.
                department_name = String.valueOf(et_department_name.getText().toString());
                if (department_manager_id == null || department_name.equals("")) {
                    ToastUtils.shortgmsg(context, "请补全信息");
                } else {
                    sendDate(department_name, department_manager_id);
                }
                break;
            case R.id.rl_set_manager://选择主管
                Intent set_manager = new Intent(this, AddDepartmentActivity.class);
                set_manager.putExtra("project_group_id", project_group_id);
                // The "from" extra carries "setmanager" to the picker screen.
                set_manager.putExtra("from", "setmanager");
                // Request code 10001 must match the check in onActivityResult.
                startActivityForResult(set_manager, 10001);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply whose request code and result code are both 10001 is used, and it must
        // carry "id" and "name" extras; any other result, e.g. RESULT_CANCELED (0) from going
        // back, leaves the chosen manager unchanged.
        if (requestCode == 10001 && resultCode == 10001) {
            String id = data.getStringExtra("id");
            String name = data.getStringExtra("name");
            department_manager_id = id;
            tv_department_manager.setText(name);
        }
    }

    /**
     * Posts the new department as a JSON body, with a progress dialog shown until the reply
     * arrives.
     */
    private void sendDate(String department_name, String department_manager) {
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.addAttendanceUnitDepartment;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, String> hasMap = new HashMap<>();
        // String concatenation turns a null group id into the text "null" rather than leaving the
        // value out.
        hasMap.put("project_group_id", "" + project_group_id);
        hasMap.put("department_name", department_name);
        hasMap.put("department_manager", department_manager);

        Gson gson = new Gson();

        try {
            // Gson serializes the map to one JSON object, e.g.
            // {"project_group_id":"7","department_name":"Sales","department_manager":"12"}, with
            // keys in HashMap order.
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Shown before sending; both callbacks dismiss it first.
        final Dialog dialog = Util.createProgressDialog(context, "正在新建...");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                // On failure the dialog closes and the error is logged, with no toast, so the user
                // stays on the filled-in form.
                Log.i("addDepartment", s.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("addDepartment", "" + responseInfo.result.toString());
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        ToastUtils.shortgmsg(context, "添加成功");
                        // Closing the form returns to the screen that opened it.
                        finish();
                    } else {
                        // Any non-200 reply shows the server's own msg text.
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "添加失败");
                }
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Resends with the last name and manager id taken from the fields.
        sendDate(department_name, department_manager_id);
    }
}
