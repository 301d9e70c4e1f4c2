/*
 * Shows the task rows of one site management work order and lets the user confirm it, reject it
 * with a reason or resubmit it after a rejection. onCreate reads the order id, title and status
 * from the intent, reads the token and user type from preferences, and then binds the views.
 * onResume clears the rows and calls getData, which GETs the order, stores it in mobanTaskInfo,
 * lets initPage pick which action bars show, and fills taskLists for ListAdapter. Confirm and
 * reject both go through changeTaskStatus; reject first collects a reason in the reused pw_reject
 * popup, and resubmit goes through addSceneTask. Tapping a row opens one of two detail screens,
 * chosen by the caller's status.
 */
package com.mellezo.ejianli.fragment.daiban;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.ui.BaseEditActivity;
import com.mellezo.ejianli.ui.siteManagement.ManageProjectListActivity;
import com.mellezo.ejianli.ui.siteManagement.TemplateDetailActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.TimeTools;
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

public class SceneManageApproveActivity extends BaseActivity {

    private ListView listView;
    /**
     * Rows backing ListAdapter; the same list object is cleared and refilled on each load, so the
     * adapter is never replaced.
     */
    private List<MobanTaskInfo.TaskListsBean> taskLists = new ArrayList<>();

    private TextView tv_reject;
    private TextView tv_pass;
    private TextView tv_ok;
    private RelativeLayout rl_bohui;
    private LinearLayout ll_tijiao;
    private TextView tv_look_reason;
    private RelativeLayout rl_all_view;
    private LinearLayout ll_approve_operate;
    private EditText edt_reject_reason;
    /**
     * Created once in bindView and reused; showReject swaps in fresh content on each open, so it
     * is never null when changeTaskStatus checks isShowing.
     */
    private PopupWindow pw_reject;
    /**
     * Id of the order being shown, read from the intent; it is sent with every request and passed
     * to each screen opened from here.
     */
    private String scene_task_id;
    private ListAdapter adapter;
    private MobanTaskInfo mobanTaskInfo;
    /**
     * Status passed in by the caller, separate from mobanTaskInfo.status from the server; "5" here
     * enables the add button and routes row taps to TemplateDetailActivity.
     */
    private String status;
    private String token;
    /**
     * Stored project user type as text; initPage compares it with "102" to decide whether the
     * approve and reject bar is shown.
     */
    private String user_type_id;
    private String name;
    private String project_group_id;
    /**
     * Request code for the project list screen opened from the title bar button.
     */
    private static final int ADDTEM = 1;

    /**
     * fetchIntent must run first because initData reads name and status; bindView must create the
     * adapter before onResume, which follows onCreate, calls notifyDataSetChanged on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_scene_manage_approve);
        fetchIntent();
        bindView();
        initData();
        bindListener();
    }

    private void initData() {
        if (name != null) {
            setBaseTitle(name);
        } else {
            setBaseTitle("现场管理");
        }
        // Only a caller status of "5" gets the title bar add button, whose click is handled in
        // onRight1Click.
        if ("5".equals(status)) {
            setRight1ResouceId(R.drawable.add_manmagement);
        }
    }

    /**
     * Opens the project list for this order; the rows are refreshed on return because onResume
     * reloads everything.
     */
    @Override
    public void onRight1Click() {
        super.onRight1Click();
        Intent intent = new Intent(context, ManageProjectListActivity.class);
        if (scene_task_id != null) {
            intent.putExtra("scene_task_id", scene_task_id);
        }
        startActivityForResult(intent, ADDTEM);
    }

    private void fetchIntent() {
        token = SpUtils.getInstance(context).get("token", null);
        project_group_id = SpUtils.getInstance(context).get("project_group_id", "");
        Intent intent = getIntent();
        scene_task_id = intent.getStringExtra("scene_task_id");
        name = intent.getStringExtra("name");
        status = intent.getStringExtra("status");
        // The preference is read as an Integer with default 0 and turned into text, so a stored
        // 102 becomes "102" and a missing value becomes "0".
        user_type_id = "" + String.valueOf(SpUtils.getInstance(context).get("project_user_type_id", Integer.valueOf(0)));
    }

    private void bindListener() {
        tv_reject.setOnClickListener(this);
        tv_pass.setOnClickListener(this);
        tv_look_reason.setOnClickListener(this);
        ll_tijiao.setOnClickListener(this);
        // Rows exist only after a successful getData, so mobanTaskInfo is set whenever a row can
        // be tapped.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With caller status "5", TemplateDetailActivity receives the caller's status;
                // otherwise TemplateDetailsActivity receives the status the server returned.
                if ("5".equals(status)) {
                    Intent intent = new Intent(context, TemplateDetailActivity.class);
                    intent.putExtra("scene_task_list_id", taskLists.get(position).scene_task_list_id);
                    intent.putExtra("scene_task_id", scene_task_id);
                    intent.putExtra("project_name", taskLists.get(position).project_name);
                    intent.putExtra("template_name", taskLists.get(position).template_name);
                    intent.putExtra("status", status);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, TemplateDetailsActivity.class);
                    intent.putExtra("scene_task_list_id", taskLists.get(position).scene_task_list_id);
                    intent.putExtra("scene_task_id", scene_task_id);
                    intent.putExtra("project_name", taskLists.get(position).project_name);
                    intent.putExtra("template_name", taskLists.get(position).template_name);
                    intent.putExtra("status", mobanTaskInfo.status);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Shows the server's rejection reason in the shared edit screen under a fixed title.
            case R.id.tv_look_reason:
                Intent intent = new Intent(context, BaseEditActivity.class);
                intent.putExtra("title", "驳回原因");
                intent.putExtra("content", mobanTaskInfo.reject_reason);
                startActivity(intent);
                break;
            case R.id.tv_reject:
                showReject();
                break;
            // Confirm needs no extra input, so it sends status 4 at once, while reject goes
            // through the popup first.
            case R.id.tv_pass:
                changeTaskStatus(4);
                break;
            case R.id.ll_tijiao:
                addSceneTask();
                break;
        }
    }

    //再次提交被驳回的现场管理工单
    private void addSceneTask() {
        // Sends the order id as a form body parameter, unlike changeTaskStatus, which sends a JSON
        // body.
        String url = ConstantUtils.updateBLSceneTask;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addBodyParameter("scene_task_id", scene_task_id);
        final Dialog dialog = Util.createProgressDialog(context, "正在提交...");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is dismissed before parsing, so it closes even when the response is
                // not valid JSON, in which case the error is only printed.
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        ToastUtils.imgmsg(context, "成功", true);
                        // After a successful resubmit the bar stays hidden until initPage shows it
                        // again on a later load.
                        ll_tijiao.setVisibility(View.GONE);
                    } else {
                        ToastUtils.imgmsg(context, msg, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastUtils.imgmsg(context, "提交失败", false);
            }
        });
    }


    //改变审核状态 4.确认 5.驳回
    private void changeTaskStatus(final int newStatus) {
        String url = ConstantUtils.confirmBLOfSceneTask;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // Gson turns this map into the request body: scene_task_id, status as text ("4" or "5")
        // and, for a rejection only, reject_reason.
        Map<String, Object> map = new HashMap<>();
        map.put("scene_task_id", scene_task_id);
        map.put("status", "" + newStatus);
        // An empty reason stops here with a toast, before any dialog or request is made; the
        // reason is trimmed only when it is put into the body.
        if (newStatus == 5) {
            if (StringUtil.isNullOrEmpty(edt_reject_reason.getText().toString())) {
                ToastUtils.shortgmsg(context, "请填写驳回原因");
                return;
            }
            String rejectReason = edt_reject_reason.getText().toString().trim();
            map.put("reject_reason", rejectReason);
        }
        Gson gson = new Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(map), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Created here but shown in onStart, so the early return above never leaves a dialog on
        // screen.
        final Dialog progress = Util.createProgressDialog(context, "正在提交数据...");

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                progress.show();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                progress.dismiss();
                ToastUtils.shortgmsg(context, "网络访问异常，请检查网络");
                Log.e("tag", s.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                progress.dismiss();
                Log.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    json.getString("msg");
                    if (str.equals("200")) {
                        // The popup may already be gone, because the OK handler dismisses it right
                        // after starting this request.
                        if (pw_reject.isShowing()) {
                            pw_reject.dismiss();
                        }
                        if (newStatus == 5) {
                            ToastUtils.shortgmsg(context, "驳回成功");
                            SceneManageApproveActivity.this.finish();
                        } else if (newStatus == 4) {
                            ToastUtils.shortgmsg(context, "确认成功");
                        }
                        // Every successful status change closes this screen.
                        SceneManageApproveActivity.this.finish();
                    } else {
                        if (newStatus == 5) {
                            ToastUtils.shortgmsg(context, "驳回失败");
                        } else if (newStatus == 4) {
                            ToastUtils.shortgmsg(context, "确认失败");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showReject() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The popup is 80 percent of the screen width; for example, 1080 pixels gives (int)(864.0)
        // = 864.
        int screenWidth = wm.getDefaultDisplay().getWidth();

        pw_reject.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_reject.setWidth((int) (screenWidth * 0.8));
        View view = View.inflate(context, R.layout.pw_reject_reason, null);
        // The popup content is rebuilt on every open, so changeTaskStatus(5) reads the reason typed
        // in the most recent popup. It is only called from that popup's OK button, which means this
        // field is set by then.
        edt_reject_reason = (EditText) view.findViewById(R.id.edt_reject_reason);

        tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

        // The popup is dismissed even when changeTaskStatus returned early for an empty reason, so
        // the user has to reopen it to type one.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeTaskStatus(5);
                if (pw_reject.isShowing()) {
                    pw_reject.dismiss();
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (pw_reject.isShowing()) {
                    pw_reject.dismiss();
                }
            }
        });

        // Dims the activity to 0.7 opacity while the popup is up; the dismiss listener below
        // restores full opacity however the popup closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = (float) 0.7;
        getWindow().setAttributes(lp);
        pw_reject.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.alpha = 1.0f;
                getWindow().setAttributes(attrs);
            }
        });
        pw_reject.setContentView(view);
        // 设置点击窗口外可以响应关闭
        pw_reject.setBackgroundDrawable(new BitmapDrawable());
        // Focus lets the reason EditText receive keyboard input inside the popup.
        pw_reject.setFocusable(true);
        pw_reject.setOutsideTouchable(true);
        // Centred over the root layout, which bindView has bound by the time a click can reach
        // here.
        pw_reject.showAtLocation(rl_all_view, Gravity.CENTER, 0, 0);
    }

    private void bindView() {
        if (StringUtil.isNullOrEmpty(name)) {
            setBaseTitle(name);
        }
        rl_all_view = (RelativeLayout) findViewById(R.id.rl_all_view);
        listView = (ListView) findViewById(R.id.lv);
        ll_approve_operate = (LinearLayout) findViewById(R.id.ll_approve_operate);
        tv_reject = (TextView) findViewById(R.id.tv_reject);
        tv_pass = (TextView) findViewById(R.id.tv_pass);
        // A single popup instance for the activity's life; showReject replaces its content view.
        pw_reject = new PopupWindow(context);

        //被驳回的原因
        rl_bohui = (RelativeLayout) findViewById(R.id.rl_bohui);
        //重新提交的按钮
        ll_tijiao = (LinearLayout) findViewById(R.id.ll_tijiao);
        tv_pass = (TextView) findViewById(R.id.tv_pass);
        tv_look_reason = (TextView) findViewById(R.id.tv_look_reason);

        adapter = new ListAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing and notifying before the request removes stale rows while the reload runs,
        // including on return from a detail or project list screen.
        taskLists.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    private void getData() {
        loadStart();
        // Reads the token from preferences again rather than using the field, so a token saved
        // after onCreate is picked up.
        String token = SpUtils.getInstance(context).get("token", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("scene_task_id", scene_task_id);
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getBLOfSTListsByTaskId,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("JiaoDiActivity", "连接成功" + responseInfo.result.toString());
                        loadSuccess();
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String str = jsonObject.getString("errcode");
                            String msg = jsonObject.getString("msg");
                            // The msg field holds the order as a nested JSON string, which Gson
                            // maps onto MobanTaskInfo by field name.
                            if (Integer.parseInt(str) == 200) {
                                String result = responseInfo.result;
                                Log.i("Personal_message", result);
                                Gson gson = new Gson();
                                mobanTaskInfo = gson.fromJson(msg, MobanTaskInfo.class);

                                // initPage runs before the row check, so the action bars are set
                                // even when the order has no rows.
                                initPage();
                                if (mobanTaskInfo.taskLists != null && mobanTaskInfo.taskLists.size() > 0) {
                                    taskLists.addAll(mobanTaskInfo.taskLists);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    loadNoData();
                                }
                            }else{
                                // A non-200 errcode is treated like a network failure, with the
                                // same toast and no-network state.
                                Toast.makeText(context,getString(R.string.net_error),Toast.LENGTH_LONG).show();
                                loadNonet();
                            }
                        }catch (JSONException e1) {
                            loadNonet();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.e("TAG", "onFailure");
                        e.printStackTrace();
                        Toast.makeText(context,getString(R.string.net_error),Toast.LENGTH_LONG).show();
                        loadNonet();
                    }
                });
    }

    private void addLocalData() {
    }

    @Override
    public void onReloadClick() {
        // Retry from the base class's reload action; it clears the rows and fetches again.
        super.onReloadClick();
        taskLists.clear();
        getData();
    }

    /**
     * The rejection bar and resubmit button show only when the server status is "5" and a reject
     * reason is present. Otherwise the bar is hidden, and the approve and reject bar appears only
     * for status "3" with user type "102"; for example, status "3" with user type "0" hides it.
     */
    private void initPage() {
        if (StringUtil.isNullOrEmpty(mobanTaskInfo.reject_reason) || !"5".equals(mobanTaskInfo.status)) {
            //如果有驳回原因那么如果是重新提交 显示一条
            rl_bohui.setVisibility(View.GONE);
            if ("3".equals(mobanTaskInfo.status) && "102".equals(user_type_id)) {
                ll_approve_operate.setVisibility(View.VISIBLE);
            } else {
                ll_approve_operate.setVisibility(View.GONE);
            }
        } else {
            rl_bohui.setVisibility(View.VISIBLE);
            ll_tijiao.setVisibility(View.VISIBLE);
            ll_approve_operate.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the four text views of a row so a recycled row skips findViewById.
     */
    static class ViewHolder {
        public TextView tv_location;
        public TextView tv_name;
        public TextView tv_people;
        public TextView tv_time;
    }


    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return taskLists.size();
        }

        @Override
        public Object getItem(int position) {
            return taskLists.get(position);
        }

        /**
         * Every row reports id 0; the item click listener works by position instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a new row must be inflated and its holder stored as the
            // tag; a recycled row reuses that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_data_management_list, null);
                holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_people = (TextView) convertView.findViewById(R.id.tv_people);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Joins project and result with a plus, so "Site A" and "passed" give "Site A+passed";
            // a null field shows as the text "null".
            holder.tv_location.setText(taskLists.get(position).project_name+"+"+taskLists.get(position).result);
            holder.tv_name.setText(""+taskLists.get(position).template_name);
            holder.tv_people.setText(""+ taskLists.get(position).create_user_name);
            // An empty insert_time clears the time view. Otherwise it is formatted with
            // the slash year-month-day pattern.
            if(!StringUtil.isNullOrEmpty(taskLists.get(position).insert_time)){
                holder.tv_time.setText(TimeTools.parseTime(""+taskLists.get(position).insert_time, TimeTools.SLASH_YMD));//对时间进行处理
            } else {
                holder.tv_time.setText("");
            }
            return convertView;
        }
    }

    /**
     * Shape of the decoded msg payload; the field names must match the server's JSON keys for Gson
     * to fill them.
     */
    public class MobanTaskInfo {

        public String create_user_id;
        public String reject_reason;
        public String status;
        public List<TaskListsBean> taskLists;

        /**
         * One row of the order; scene_task_list_id, project_name and template_name are forwarded
         * to the detail screens.
         */
        public class TaskListsBean {
            public String checked;
            public String create_user_name;
            public String insert_time;
            public String project_name;
            public String result;
            public String scene_task_list_id;
            public String template_name;
        }
    }
}
