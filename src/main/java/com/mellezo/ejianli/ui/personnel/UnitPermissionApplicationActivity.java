/*
 * Lists the attendance-view permission requests made to the user's unit and lets the user approve
 * or reject the pending ones. onCreate reads the project group id, unit id, token and unit name
 * from SpUtils, binds the ListView to an LvAdapter, and then calls getData. getData fetches the
 * requests with a GET and swaps them into the applys list that the adapter reads. Each pending
 * row's pass and reject buttons call attendanceConfirmApply, which sends a PUT; on an errcode of
 * "200" it calls getData again so the row is redrawn in its new state. Approved rows instead open
 * PermissionSettingsActivity for the selected request.
 */
package com.mellezo.ejianli.ui.personnel;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.GetAttendanceApplys;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitPermissionApplicationActivity extends BaseActivity {

    private ListView lv_base_listview;

    private LvAdapter lvAdapter;

    private String unit_id;// 本单位id
    private String project_group_id;// 项目组id
    private String token;// token
    private String local_unit_name;
    /**
     * Shared with LvAdapter, which reads it on every call. getData replaces the reference rather
     * than filling the list, so each replacement must be followed by notifyDataSetChanged.
     */
    private List<GetAttendanceApplys.Apply> applys = new ArrayList<GetAttendanceApplys.Apply>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_listview);
        setBaseTitle("权限申请");
        // Order matters: fetchIntent must fill the ids and token before getData builds the URL and
        // header. bindViews must create lvAdapter before the asynchronous callback notifies it.
        fetchIntent();
        bindViews();
        getData();
    }

    private void getData() {
        // The ids go into the path, so group 7 and unit 3 give .../7/3. The token is sent as the
        // Authorization header.
        String url = ConstantUtils.getAttendanceApplys + "/" + project_group_id + "/" + unit_id;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getAttendance", responseInfo.result.toString());
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");

                    // Two checks must both pass: an errcode of "200", and a non-empty applys list
                    // parsed from msg. A different code, an empty or null list, or unparsable JSON
                    // all end in loadNoData.
                    if (errcode.equals("200")) {
                        GetAttendanceApplys getAttendanceApplys = JsonUtils.ToGson(msg,
                                GetAttendanceApplys.class);
                        if (getAttendanceApplys.applys != null
                                && getAttendanceApplys.applys.size() > 0) {
                            applys = getAttendanceApplys.applys;
                            lvAdapter.notifyDataSetChanged();
                        } else {
                            loadNoData();
                        }

                    } else {
                        loadNoData();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNoData();
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                loadNonet();
            }
        });

    }

    private void bindViews() {

        lv_base_listview = (ListView) findViewById(R.id.lv_base_listview);

        lvAdapter = new LvAdapter();
        lv_base_listview.setAdapter(lvAdapter);
    }

    /**
     * Despite the name, every value comes from SpUtils storage, not from the launching Intent. Any
     * missing key yields null.
     */
    private void fetchIntent() {
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
        unit_id = SpUtils.getInstance(context).get("unit_id", null);
        token = SpUtils.getInstance(context).get("token", null);
        local_unit_name = SpUtils.getInstance(context).get("unit_name", null);
    }

    private class LvAdapter extends BaseAdapter {
        String local_name = SpUtils.getInstance(UnitPermissionApplicationActivity.this.context)
                .get("user_name", null);

        @Override
        public int getCount() {
            return applys.size();
        }

        @Override
        public Object getItem(int position) {
            return applys.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Views are recycled. A row is inflated and its holder created only when convertView
            // is null; otherwise the holder stored in the tag is reused. So every branch below
            // must reset each widget it touches.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_unit_permission_application,
                        null);

                holder.tv_apply_time = (TextView) convertView.findViewById(R.id.tv_apply_time);
                holder.tv_apply_name_and_applied_unit_name = (TextView) convertView
                        .findViewById(R.id.tv_apply_name_and_applied_unit_name);
                holder.tv_apply_user_name = (TextView) convertView
                        .findViewById(R.id.tv_apply_user_name);
                holder.tv_is_agree = (TextView) convertView.findViewById(R.id.tv_is_agree);
                // Captures the layout's original text color before any branch recolors it. A
                // recycled row that is reused for a rejected request can then be restored to that
                // color.
                holder.default_is_agree_color = holder.tv_is_agree.getTextColors();
                holder.tv_reject = (TextView) convertView.findViewById(R.id.tv_reject);
                holder.tv_parse = (TextView) convertView.findViewById(R.id.tv_parse);
                holder.tv_look_detail = (TextView) convertView.findViewById(R.id.tv_look_detail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_apply_user_name.setText(applys.get(position).apply_user_name);
            // is_agree selects the row state. "1" is approved: themed color and only the detail
            // link. "2" is rejected: default color and no actions. Anything else is pending: red
            // text with the reject and pass buttons.
            if (applys.get(position).is_agree.equals("1")) {
                holder.tv_is_agree.setText("已通过");
                holder.tv_is_agree.setTextColor(getResources().getColor(R.color.font_applicant));
                holder.tv_reject.setVisibility(View.GONE);
                holder.tv_parse.setVisibility(View.GONE);
                holder.tv_look_detail.setVisibility(View.VISIBLE);
            } else if (applys.get(position).is_agree.equals("2")) {
                holder.tv_is_agree.setText("已拒绝");
                holder.tv_is_agree.setTextColor(holder.default_is_agree_color);
                holder.tv_reject.setVisibility(View.GONE);
                holder.tv_parse.setVisibility(View.GONE);
                holder.tv_look_detail.setVisibility(View.GONE);
            } else {
                holder.tv_reject.setVisibility(View.VISIBLE);
                holder.tv_parse.setVisibility(View.VISIBLE);
                holder.tv_look_detail.setVisibility(View.GONE);
                holder.tv_is_agree.setText("待处理");
                holder.tv_is_agree.setTextColor(getResources().getColor(R.color.font_red));
            }

            holder.tv_apply_name_and_applied_unit_name.setText(applys.get(position).apply_unit_name
                    + "申请查看" + local_unit_name + "考勤");

            // Cleared explicitly when there is no time, so a recycled row does not keep the
            // previous request's time.
            if (applys.get(position).apply_time != null) {
                holder.tv_apply_time
                        .setText(TimeTools.parseTime(applys.get(position).apply_time,
                                TimeTools.ZI_YMD_HM));
            } else {
                holder.tv_apply_time.setText("");
            }

            // Listeners are bound again on every getView call, so they capture the current
            // position and not the one the recycled view was first built for.
            holder.tv_parse.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    attendanceConfirmApply(AGREE, applys.get(position).apply_id);

                }
            });

            holder.tv_reject.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    attendanceConfirmApply(REJECT, applys.get(position).apply_id);

                }
            });

            holder.tv_look_detail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The whole Apply is passed as a Serializable extra, and its applicant id is
                    // also passed as a separate extra.
                    Intent intent = new Intent(context, PermissionSettingsActivity.class);
                    intent.putExtra("apply_user_id", applys.get(position).apply_user_id);
                    intent.putExtra("apply_user", (Serializable) applys.get(position));
                    startActivity(intent);

                }
            });

            return convertView;
        }

    }

    static class ViewHolder {

        TextView tv_apply_time;
        TextView tv_apply_name_and_applied_unit_name;
        TextView tv_apply_user_name;
        TextView tv_is_agree;
        TextView tv_reject;
        TextView tv_parse;
        TextView tv_look_detail;
        ColorStateList default_is_agree_color;

    }

    /**
     * Status codes sent to attendanceConfirmApply: the pass button sends 1 and the reject button
     * sends 2.
     */
    private final int AGREE = 1;
    private final int REJECT = 2;

    /**
     * Sends the decision as the form body fields status and apply_id in a PUT with the token
     * header. It shows a progress dialog, and every callback path dismisses it.
     */
    @SuppressWarnings("static-access")
    private void attendanceConfirmApply(int status, String apply_id) {
        String url = ConstantUtils.attendanceConfirmApply;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addBodyParameter("status", "" + status);
        params.addBodyParameter("apply_id", apply_id);
        final Dialog dialog = Util.createProgressDialog(context, "正在请求...");
        dialog.show();

        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");

                    // On success the list is reloaded from the server, so the decided request
                    // shows its new state. On a server error code, the msg text is shown as the
                    // toast instead.
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, "成功", true);
                        dialog.dismiss();
                        getData();
                    } else {
                        ToastUtils.imgmsg(context, msg, false);
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    // A malformed response only closes the dialog and shows no message.
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.imgmsg(context, "请求失败,请检查网络", false);
                dialog.dismiss();
            }
        });

    }
}
