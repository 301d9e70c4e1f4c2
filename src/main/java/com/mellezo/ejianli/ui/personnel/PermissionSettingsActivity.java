/*
 * Shows one attendance applicant's status with the departments of the current unit, lets the user
 * switch each department open or closed, and posts the result back. onCreate reads the applicant
 * from the intent and the unit id, token and project group id from SpUtils, then binds views,
 * fills the applicant fields and fetches departments with a GET. The department field is shared
 * state: the adapter reads it, each row's toggle changes a status in place, and submit splits it
 * into open and closed id lists. A successful submit closes the screen.
 */
package com.mellezo.ejianli.ui.personnel;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.GetAttendaceUnitDepartment;
import com.mellezo.ejianli.bean.GetAttendanceApplys;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionSettingsActivity extends BaseActivity {
    private TextView tv_apply_time;
    private TextView tv_apply_user_name;
    private TextView tv_is_agree;
    private TextView tv_apply_name_and_applied_unit_name;
    private ListView lv_unit_department;
    private ImageView iv_back;
    private TextView tv_submit;
    private LinearLayout ll_head;
    private LinearLayout ll_content;
    private UnitDepartmentAdapter unitDepartmentAdapter;
    /**
     * Replaced as a whole when the GET succeeds; the adapter reads this field on every call, so
     * the new list shows after notifyDataSetChanged.
     */
    private List<GetAttendaceUnitDepartment.DepartmentBean> department = new ArrayList<>();
    /**
     * Rebuilt from department on every submit together with close_department_ids; neither holds
     * data between submits.
     */
    private List<Integer> open_department_ids = new ArrayList<>();
    private List<Integer> close_department_ids = new ArrayList<>();
    private String unit_id;
    private String token;
    private String project_group_id;
    private GetAttendanceApplys.Apply apply_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_permission_settings, R.id.ll_head, R.id.content);
        // Order matters: initData and getData use apply_user, token and the ids loaded here, and
        // initData and the GET callback need the views and adapter created in bindViews.
        fetchIntent();
        bindViews();
        bindListener();
        initData();
        getData();
    }

    private void getData() {
        // Path segments are appended in order project group, unit, applicant; for example 3, 7 and
        // 12 give base/3/7/12.
        String url = ConstantUtils.getAttendaceUnitDepartment + "/" + project_group_id+"/"+unit_id+"/"+apply_user.apply_user_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);

        // The dialog is dismissed in both callbacks.
        final Dialog dialog = Util.createProgressDialog(context, "正在请求部门");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed fetch shows no message and leaves the list as it was, empty on first
                // load.
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getAttendace", responseInfo.result.toString());
                dialog.dismiss();
                try {
                    // The reply is a JSON object with string errcode and msg; when errcode is
                    // "200", msg itself holds the department JSON, otherwise it is an error text
                    // shown as a toast.
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        GetAttendaceUnitDepartment getAttendaceUnitDepartment = JsonUtils.ToGson(msg, GetAttendaceUnitDepartment.class);
                        // An absent or empty department list keeps the current list and only shows
                        // a toast.
                        if (getAttendaceUnitDepartment.departments!=null && getAttendaceUnitDepartment.departments.size()>0){
                            department =getAttendaceUnitDepartment.departments;
                            unitDepartmentAdapter.notifyDataSetChanged();
                        }else {
                            ToastUtils.shortgmsg(context, "没有部门");
                        }
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    private void initData() {
        tv_apply_user_name.setText(apply_user.apply_user_name);
        // Values other than "0", "1" and "2" leave the status text as the layout set it.
        if (apply_user.is_agree.equals("0")) {
            tv_is_agree.setText("待处理");
        } else if (apply_user.is_agree.equals("1")) {
            tv_is_agree.setText("已同意");
        } else if (apply_user.is_agree.equals("2")) {
            tv_is_agree.setText("已拒绝");
        }
    }

    private void bindListener() {
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_submit:
                updateAttendanceDepartmentOpen();
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;

        }

    }

    private void updateAttendanceDepartmentOpen() {
        // Both lists are fields, so without clearing, repeated taps on submit, for example after a
        // failed request, would send ids more than once.
        close_department_ids.clear();
        open_department_ids.clear();
        String url = ConstantUtils.updateAttendanceDepartmentOpen;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, Object> map = new HashMap<>();
        // status "0" marks a closed department, anything else an open one
        for (int i = 0; i < department.size(); i++) {
            if (department.get(i).status.equals("0")) {
                // department_id is held as a string and parsed to int here; a non-numeric id
                // throws NumberFormatException.
                close_department_ids.add(Integer.parseInt(department.get(i).department_id));
            }else {
                open_department_ids.add(Integer.parseInt(department.get(i).department_id));
            }
        }
        // A key is added only when its list has entries, so if departments 4, 5 and 6 are all open
        // the body carries open_department_ids [4,5,6] and user_id, with no close_department_ids
        // key.
        if (open_department_ids.size() > 0) {
            map.put("open_department_ids", open_department_ids);
        }
        if (close_department_ids.size() > 0) {
            map.put("close_department_ids", close_department_ids);
        }
        Log.i("level",""+open_department_ids.size()+close_department_ids.size());
        // user_id is always sent, whatever the department lists hold.
        map.put("user_id", apply_user.apply_user_id);
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Jackson writes the integer lists as JSON arrays, and the body is encoded as UTF-8.
            String jsonText = mapper.writeValueAsString(map);
            params.setBodyEntity(new StringEntity(jsonText.toString(), "UTF-8"));
            params.setHeader("Accept", "application/json");
            params.setHeader("Content-Type", "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        dialog.show();
        // Failure shows a network toast; a reply with errcode "200" shows success and closes the
        // screen, any other errcode shows the server's msg.
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastUtils.imgmsg(context, "请求失败,请检查网络", false);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    Log.i("level",msg);
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, "请求成功", true);
                        finish();
                    } else {
                        ToastUtils.imgmsg(context, msg, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The adapter is created and attached here, before getData runs, so the GET callback can
     * notify it.
     */
    private void bindViews() {
        tv_apply_time = findViewById(R.id.tv_apply_time);
        tv_apply_user_name = findViewById(R.id.tv_apply_user_name);
        tv_is_agree = findViewById(R.id.tv_is_agree);
        tv_apply_name_and_applied_unit_name = findViewById(R.id.tv_apply_name_and_applied_unit_name);
        lv_unit_department = findViewById(R.id.lv_unit_department);
        iv_back = findViewById(R.id.iv_back);
        tv_submit = findViewById(R.id.tv_submit);
        ll_head = findViewById(R.id.ll_head);
        ll_content = findViewById(R.id.ll_content);

        unitDepartmentAdapter = new UnitDepartmentAdapter();
        lv_unit_department.setAdapter(unitDepartmentAdapter);
    }


    private void fetchIntent() {
        // The applicant arrives as a Serializable extra under "apply_user"; each preference read
        // defaults to null when the key is missing.
        apply_user = (GetAttendanceApplys.Apply) getIntent().getSerializableExtra("apply_user");
        unit_id = SpUtils.getInstance(context).get("unit_id", null);
        token = SpUtils.getInstance(context).get("token", null);
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);


    }

    /**
     * Keeps no list of its own: count, items and rows all come from the outer department field.
     */
    private class UnitDepartmentAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return department.size();
        }

        @Override
        public Object getItem(int position) {
            return department.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated only when none is offered for reuse; its two child views are
            // cached in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_unit_department, null);
                holder.tv_department_name = convertView.findViewById(R.id.tv_department_name);
                holder.iv_is_open = convertView.findViewById(R.id.iv_is_open);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_department_name.setText(department.get(position).department_name);
            // The image's selected state shows the department's status: unselected for "0",
            // selected for any other value.
            if (department.get(position).status.equals("0")) {
                holder.iv_is_open.setSelected(false);
            }else {
                holder.iv_is_open.setSelected(true);
            }

            // A new listener is set on each bind because a reused row may now show another
            // position; it captures the final position.
            holder.iv_is_open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Toggles in memory only: "0" becomes "1", any other value becomes "0".
                    // Nothing reaches the server until submit.
                    if (department.get(position).status.equals("0")) {
                        department.get(position).status = "1";
                    }else {
                        department.get(position).status = "0";
                    }

                    // Redraws the list so the image's selected state follows the new status.
                    unitDepartmentAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's name text and open/closed image so reused rows skip findViewById.
     */
    static class ViewHolder {
        public TextView tv_department_name;
        public ImageView iv_is_open;
    }
}
