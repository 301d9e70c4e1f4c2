/*
 * Lists attendance permission application records for the project group saved in SpUtils.
 * fetchIntent reads the group id, unit id and token from SpUtils, and getDatas sends a GET to the
 * record URL with the group id appended as a path segment. On errcode "200" the msg value is
 * parsed into GetAttendanceApplysRecord. Its records are stored in applyRecords, which LvAdapter
 * reads on each call. An empty list, any other errcode or a JSON error shows the no-data page, and
 * a network failure shows the no-network page.
 */
package com.mellezo.ejianli.ui.personnel;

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
import com.mellezo.ejianli.bean.GetAttendanceApplysRecord;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.TimeTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionApplicationRecordActivity extends BaseActivity {
    private String project_group_id;
    private String token;
    private String unit_id;
    private ListView lv_permission_application_record;
    /**
     * Shared with LvAdapter, which reads this field on every call, so the list reassigned here
     * before the adapter is created is what the rows show.
     */
    private List<GetAttendanceApplysRecord.ApplyRecord> applyRecords = new ArrayList<>();
    private LvAdapter lvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_listview);
        setBaseTitle("权限申请记录");
        // fetchIntent must run before getDatas, because the URL and header need the group id and
        // token; bindViews must also run first, because the callback sets the adapter on the list
        // view.
        fetchIntent();
        bindViews();
        getDatas();
    }

    private void getDatas() {
        // E.g. a group id of "5" gives the base URL plus "/5"; a null id gives "/null".
        String url = ConstantUtils.getAttendanceApplysRecord + "/" + project_group_id;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getAttendance", "" + responseInfo.result.toString());
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        // The "msg" value itself is parsed as the bean's JSON, unlike the notice
                        // screens, which parse the whole body.
                        GetAttendanceApplysRecord getAttendanceApplysRecord = JsonUtils.ToGson(msg, GetAttendanceApplysRecord.class);
                        if (getAttendanceApplysRecord.applyRecords != null && getAttendanceApplysRecord.applyRecords.size() > 0) {
                            applyRecords = getAttendanceApplysRecord.applyRecords;
                            lvAdapter = new LvAdapter();
                            lv_permission_application_record.setAdapter(lvAdapter);
                        } else {
                            loadNoData();
                        }
                    }else {
                        // A non-200 errcode shows the no-data page here, not the no-network page.
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNoData();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
            }
        });
    }

    private class LvAdapter extends BaseAdapter {
        /**
         * Read once when the adapter is created; every row shows this same stored user name in the
         * applicant field.
         */
        String local_name = SpUtils.getInstance(context).get("user_name", null);

        @Override
        public int getCount() {
            return applyRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return applyRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_permission_application_record, null);
                holder.tv_apply_time = (TextView) convertView.findViewById(R.id.tv_apply_time);
                holder.tv_apply_name_and_applied_unit_name = (TextView) convertView.findViewById(R.id.tv_apply_name_and_applied_unit_name);
                holder.tv_apply_user_name = (TextView) convertView.findViewById(R.id.tv_apply_user_name);
                holder.tv_is_agree = (TextView) convertView.findViewById(R.id.tv_is_agree);
                // Captured at inflation, before any setTextColor call, so a rejected row can
                // restore the layout's own color even on a recycled view.
                holder.defaultColors = holder.tv_is_agree.getTextColors();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_apply_user_name.setText(local_name);

            // is_agree is compared as text: "1" is approved, "2" is rejected, and any other value,
            // e.g. "0", is shown as pending in red.
            if (applyRecords.get(position).is_agree.equals("1")) {
                holder.tv_is_agree.setText("已通过");
                holder.tv_is_agree.setTextColor(getResources().getColor(R.color.font_applicant));
            } else if (applyRecords.get(position).is_agree.equals("2")) {
                holder.tv_is_agree.setText("已拒绝");
                holder.tv_is_agree.setTextColor(holder.defaultColors);
            } else {
                holder.tv_is_agree.setText("待处理");
                holder.tv_is_agree.setTextColor(getResources().getColor(R.color.font_red));
            }
            // Builds "<apply_name>申请查看<applied_unit_name>考勤"; a null field is printed as "null".
            holder.tv_apply_name_and_applied_unit_name.setText(applyRecords.get(position).apply_name + "申请查看" + applyRecords.get(position).applied_unit_name+"考勤");
            if (applyRecords.get(position).apply_time != null) {
                // Formatted with TimeTools.parseTime using its ZI_YMD_HM pattern.
                holder.tv_apply_time.setText(TimeTools.parseTime(applyRecords.get(position).apply_time, TimeTools.ZI_YMD_HM));
            } else {
                // Cleared explicitly so a recycled row does not keep the previous record's time.
                holder.tv_apply_time.setText("");
            }
            return convertView;
        }
    }

    /**
     * Holds one row's views and its original status text colors; stored as the row view's tag.
     */
    static class ViewHolder {
        public TextView tv_apply_user_name;//申请人名
        public TextView tv_apply_name_and_applied_unit_name;//XXX申请查看XXXX考勤单位的考勤
        public TextView tv_apply_time;
        public TextView tv_is_agree;
        public ColorStateList defaultColors;

    }

    private void bindViews() {
        lv_permission_application_record = (ListView) findViewById(R.id.lv_base_listview);
    }

    private void fetchIntent() {
        // All three values come from SpUtils, not from the intent; each is null if it has not been
        // saved.
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
        unit_id = SpUtils.getInstance(context).get("unit_id", null);
        token = SpUtils.getInstance(context).get("token", null);
    }
}
