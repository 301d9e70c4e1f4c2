/*
 * Shows the departments of one project group as a list and offers a role-dependent menu for
 * creating departments or handing over rights. Role ids come from the launching Intent and stored
 * preferences, and they decide whether the "more" button is shown. getData loads the list over
 * HTTP into the shared departments list, which DepartmentAdapter renders. Each screen opened from
 * here uses request code 10001, and onActivityResult reloads the list and re-evaluates the button.
 * bindViews must run before fetchIntent, because fetchIntent changes the visibility of iv_more.
 */
package com.mellezo.ejianli.ui.personnel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.GetAttendaceUnitDepartment;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.JudgePermissionUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.view.BasePopWindow;
import com.mellezo.ejianli.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤管理-人员-部门管理
 */
public class DepartmentManageActivity extends BaseActivity {
    /**
     * View references are assigned in bindViews; they stay null until it runs.
     */
    private ImageView iv_back;
    private RelativeLayout rl_change_name;
    private RelativeLayout iv_more;
    private String token;
    private String project_group_id;
    private String unit_id;
    /**
     * Id of the logged-in user, compared with unit_manager_id to detect whether this user is the
     * team leader.
     */
    String user_id;
    private String level;
    private String unit_type;
    private XListView xlv_department;
    private DepartmentAdapter departmentAdapter;
    /**
     * Backing data for DepartmentAdapter; getData may replace this reference, and the adapter
     * picks up the new list because it reads the field on every call.
     */
    private List<GetAttendaceUnitDepartment.DepartmentBean> departments = new ArrayList<GetAttendaceUnitDepartment.DepartmentBean>();
    String manager;
    String personal_management_id;
    /**
     * Id of the unit's manager. A missing extra or the literal text "null" both mean no manager is
     * assigned, and the role checks below treat them alike.
     */
    private String unit_manager_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: views are bound first so that fetchIntent can toggle iv_more, and
        // the request is sent last once token and project_group_id are known.
        setViewLoad(R.layout.activity_department_main, R.id.ll_personnel_title, R.id.tv_title_personnel);
        bindViews();
        bindListeners();
        fetchIntent();
        getData();
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        project_group_id = intent.getStringExtra("project_group_id");
        manager = intent.getStringExtra("manager");
        personal_management_id = intent.getStringExtra("personal_management_id");
        unit_manager_id = intent.getStringExtra("unit_manager_id");
        // user_id defaults to the empty string, whereas the other stored values default to null.
        user_id = SpUtils.getInstance(context).getString("user_id", "");
        unit_id = SpUtils.getInstance(context).get("unit_id", null);
        token = SpUtils.getInstance(context).get("token", null);
        level = SpUtils.getInstance(context).get("userlevel", null);
        unit_type = SpUtils.getInstance(context).get("unit_type", null);

        // Three cases: the current user is the manager (button shown), another person is the
        // manager (button hidden), or no manager is assigned, in which case the user's level
        // decides.
        if (unit_manager_id != null && unit_manager_id.equals(user_id)) {
            //这是班组长
            iv_more.setVisibility(View.VISIBLE);
        } else if (unit_manager_id != null && !unit_manager_id.equals("null")) {
            //这是其他班组长
            iv_more.setVisibility(View.INVISIBLE);
        } else {
            // With no manager, unit type "4" needs level "2", and every other unit type needs
            // level "1". If neither holds, the visibility is left as it was.
            if ((unit_type.equals("4") && level.equals("2")) || (!unit_type.equals("4") && level.equals("1"))) {
                iv_more.setVisibility(View.VISIBLE);
            }
        }

    }

    private void bindViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rl_change_name = (RelativeLayout) findViewById(R.id.rl_change_name);
        iv_more = (RelativeLayout) findViewById(R.id.iv_more);

        xlv_department = (XListView) findViewById(R.id.xlv_department);
        // Both pull gestures are turned off, so the list is only refreshed by getData calls.
        xlv_department.setPullLoadEnable(false);
        xlv_department.setPullRefreshEnable(false);
        departmentAdapter = new DepartmentAdapter();
        xlv_department.setAdapter(departmentAdapter);

    }

    private void bindListeners() {
        iv_back.setOnClickListener(this);
        iv_more.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first; only the back and more buttons are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_more:
                showChoosePW();
                break;
        }
    }

    //获取部门列表
    private void getData() {
        // GET request with the stored token as the Authorization header and project_group_id as a
        // query parameter. A progress dialog stays up until a callback dismisses it.
        String url = ConstantUtils.getAttendaceUnitDepartments;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        HttpUtils httpUtils = new HttpUtils();
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                // A network failure hands over to the base class's no-network state; its reload
                // action comes back through onReloadClick.
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("msg", responseInfo.result.toString());
                dialog.dismiss();
                try {
                    // The body is a JSON object whose "errcode" text must equal "200". On success,
                    // its "msg" field holds the department data as a JSON string, which is parsed
                    // with Gson.
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        GetAttendaceUnitDepartment getAttendaceUnitDepartment =
                                JsonUtils.ToGson(msg, GetAttendaceUnitDepartment.class);
                        if (getAttendaceUnitDepartment.departments != null && getAttendaceUnitDepartment.departments.size() > 0) {
                            // The list reference is swapped for the parsed one instead of being
                            // copied into.
                            departments = getAttendaceUnitDepartment.departments;
                            departmentAdapter.notifyDataSetChanged();
                        } else {
                            // An empty or missing result clears the list so the old rows
                            // disappear, then a toast reports that there are no departments.
                            departments.clear();
                            departmentAdapter.notifyDataSetChanged();
                            ToastUtils.shortgmsg(context, "没有相关部门");
                        }
                    } else {
                        dialog.dismiss();
                        ToastUtils.shortgmsg(context, "请求失败");
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a missing "errcode" or "msg" key, ends here with the same
                    // failure toast.
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "请求失败");
                }
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Runs the same request again after the no-network view's reload action.
        getData();
    }

    private void showChoosePW() {
        String level = SpUtils.getInstance(context).get("userlevel", null);
        String unit_type = SpUtils.getInstance(context).get("unit_type", null);
        // The three lists are parallel: entry i of each holds the label, icon and click handler of
        // menu item i, so they must be added in the same order.
        List<String> list = new ArrayList<>();
        List<Integer> iconList = new ArrayList<>();
        List<View.OnClickListener> listenerList = new ArrayList<>();
        // The team leader gets two items, "create department" and "transfer permission"; both
        // screens return through request code 10001.
        if (unit_manager_id != null && unit_manager_id.equals(user_id)) {
            //班组长的权限
            list.add("新建部门");
            list.add("移交权限");

            iconList.add(R.drawable.add_change_task);
            iconList.add(R.drawable.change_people);

            listenerList.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent personnel_management = new Intent(DepartmentManageActivity.this, NewDepartmentActivity.class);
                    personnel_management.putExtra("project_group_id", project_group_id);
                    personnel_management.putExtra("manager", manager);
                    personnel_management.putExtra("personal_management_id", personal_management_id);
                    startActivityForResult(personnel_management, 10001);


                }
            });

            listenerList.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent change_limit = new Intent(DepartmentManageActivity.this, ChangeLimitActivity.class);
                    change_limit.putExtra("project_group_id", project_group_id);
                    change_limit.putExtra("manager", manager);
                    change_limit.putExtra("personal_management_id", personal_management_id);
                    startActivityForResult(change_limit, 10001);
                }
            });

        } else if ((unit_manager_id == null || unit_manager_id.equals("null")) && JudgePermissionUtils.judgePs04(context)) {
            list.add("新建部门");
            iconList.add(R.drawable.add_change_task);
            listenerList.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent personnel_management = new Intent(DepartmentManageActivity.this, NewDepartmentActivity.class);
                    personnel_management.putExtra("project_group_id", project_group_id);
                    personnel_management.putExtra("manager", manager);
                    personnel_management.putExtra("personal_management_id", personal_management_id);
                    startActivityForResult(personnel_management, 10001);
                }
            });
        }
        // The popup is anchored to the more button; the numeric arguments are passed through to
        // BasePopWindow as they are.
        BasePopWindow pw = new BasePopWindow(context, list, iconList, listenerList, 3, 0, 0);
        pw.setTextColor(getResources().getColor(R.color.white));
        pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_change_pw_small));
        pw.showPopupWindow(iv_more);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded after any return, even a cancelled one, so changes made on the
        // child screen show up.
        getData();
        if (resultCode == RESULT_OK && requestCode == 10001) {
            // A successful child screen reports the new unit manager id in the "manager" extra.
            // For example, after a permission transfer to another user the id no longer matches
            // user_id, and the button is hidden.
            unit_manager_id = data.getStringExtra("manager");
            if (unit_manager_id != null && unit_manager_id.equals(user_id)) {
                iv_more.setVisibility(View.VISIBLE);
            } else if (unit_manager_id == null && ((unit_type.equals("4") && level.equals("2")) || (!unit_type.equals("4") && level.equals("1")))) {
                iv_more.setVisibility(View.VISIBLE);
            } else {
                iv_more.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Caches the row's views in the row's tag so that recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        public TextView department_tv_1;
        public TextView department_tv_2;
        public TextView department_tv_3;
        public RelativeLayout rl_to_list;
    }

    class DepartmentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return departments.size();
        }

        @Override
        public Object getItem(int position) {
            return departments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A null convertView means a new row, which is inflated and tagged; a recycled row
            // already carries its holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_department_manage, null);
                holder.department_tv_1 = (TextView) convertView.findViewById(R.id.department_tv_1);
                holder.department_tv_2 = (TextView) convertView.findViewById(R.id.department_tv_2);
                holder.department_tv_3 = (TextView) convertView.findViewById(R.id.department_tv_3);
                holder.rl_to_list = (RelativeLayout) convertView.findViewById(R.id.rl_to_list);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.department_tv_1.setText(departments.get(position).department_name);
            holder.department_tv_2.setText(departments.get(position).manager_name);
            // The count gets the "人" (people) suffix, so 5 shows as "5人".
            holder.department_tv_3.setText(departments.get(position).personnel_number + "人");

            // A new listener is set on every bind, so a recycled row always opens the department
            // at its current position rather than the one it first showed.
            holder.rl_to_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the department's member list with its name, count, id, manager name
                    // and the caller's role ids. The result comes back through onActivityResult,
                    // which reloads this list.
                    Intent to_list = new Intent(DepartmentManageActivity.this, DepartmentListActivity.class);
                    to_list.putExtra("project_group_id", project_group_id);
                    to_list.putExtra("department_name", departments.get(position).department_name);
                    to_list.putExtra("personnel_number", String.valueOf(departments.get(position).personnel_number));
                    to_list.putExtra("department_id", String.valueOf(departments.get(position).department_id));
                    to_list.putExtra("manager_name", String.valueOf(departments.get(position).manager_name));
                    to_list.putExtra("department_id", String.valueOf(departments.get(position).department_id));

                    to_list.putExtra("manager", manager);
                    to_list.putExtra("personal_management_id", personal_management_id);
                    to_list.putExtra("unit_manager_id", unit_manager_id);
                    startActivityForResult(to_list, 10001);
                }
            });

            return convertView;
        }
    }
}
