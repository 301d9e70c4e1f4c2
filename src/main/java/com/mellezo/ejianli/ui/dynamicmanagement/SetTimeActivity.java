/*
 * Lets the user pick one attendance time, either start of work or end of work as chosen by the
 * "from" extra, and saves it to the server with an authorized PUT request. The picker's initial
 * time and each later change are converted by TimeTools.createTime and kept in the field matching
 * "from". Save sends that field through update, which finishes with result 10001 once the server
 * answers errcode "200". Back finishes with result 10002.
 */
package com.mellezo.ejianli.ui.dynamicmanagement;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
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
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.view.TimePickerView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置考勤时间
 */
public class SetTimeActivity extends BaseActivity{
    private TextView tv_save;
    private ImageView iv_back;
    private TimePickerView tpv_start_work;

    private String project_group_id, department_id;
    String start_work_time;
    String off_work_time;
    /**
     * Holds "start_work_time" or "off_work_time". Any other value leaves both time fields
     * untouched, so save sends nothing.
     */
    String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_set_time, R.id.ll_personnel_title, R.id.tv_title_personnel);

        // fetchIntent must run before initDatas, which reads from. bindViews must run before
        // bindListeners, which attaches to the found views.
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        project_group_id = intent.getStringExtra("project_group_id");
        department_id = intent.getStringExtra("department_id");
        from = intent.getStringExtra("from");
    }

    private void bindViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tpv_start_work = (TimePickerView) findViewById(R.id.tpv_start_work);
    }

    private void bindListeners() {
        tv_save.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tpv_start_work.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String workTime) {
                // Each picker change overwrites the stored time, so save sends the last time the
                // user picked.
                String time = TimeTools.createTime(workTime);

                if(from.equals("start_work_time")) {
                    start_work_time = time;
                } else if(from.equals("off_work_time")) {
                    off_work_time = time;
                }

            }
        });
    }

    private void initDatas() {
        // Seeds the field from the picker's current time, so saving without touching the picker
        // still sends a value.
        String time = TimeTools.createTime(tpv_start_work.getTime());

        if(from.equals("start_work_time")) {
            start_work_time = time;
        } else if(from.equals("off_work_time")) {
            off_work_time = time;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_save:
                //保存
                if(from.equals("start_work_time")) {
                    // If no time was ever stored, the current epoch milliseconds are sent as a
                    // decimal string.
                    if (start_work_time == null) {
                        start_work_time = System.currentTimeMillis()+"";
                    }
                    update("start_work_time",start_work_time);
                } else if(from.equals("off_work_time")) {
                    if (off_work_time == null) {
                        off_work_time = System.currentTimeMillis()+"";
                    }
                    update("off_work_time",off_work_time);
                }
                break;
            case R.id.iv_back:
                //返回
                Intent intent = new Intent();
                // 10002 marks leaving without saving. The caller can tell it apart from 10001,
                // which update sets after a successful save.
                setResult(10002,intent);
                finish();
                break;

        }
    }
    /**
     * Reads the token and unit_id from SpUtils, with null as the default for each. The key names
     * which setting changes and value carries the new time. A progress dialog covers the request
     * until either callback dismisses it.
     */
    private void update(final String key, String value) {
        String token = SpUtils.getInstance(context).get("token",null);
        String url = ConstantUtils.updateAttendanceSetting;
        String unitId = SpUtils.getInstance(context).get("unit_id", null);

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The stored token goes into the Authorization header unchanged.
        params.addHeader("Authorization",token);
        // The PUT body is a JSON object with the keys value, project_group_id, key and unit_id.
        Map<String, String> hasMap = new HashMap<String, String>();
        hasMap.put("value",value);
        hasMap.put("project_group_id",project_group_id);
        hasMap.put("key",key);
        hasMap.put("unit_id",unitId);

        Gson gson = new Gson();
        String json = gson.toJson(hasMap);

        try {
            StringEntity entity = new StringEntity(json, "UTF-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final Dialog  dialog = Util.createProgressDialog(context,"...");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.PUT,url,params,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastUtils.shortgmsg(context,getString(R.string.net_error));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // errcode is read as a string and compared with "200". Any other code shows
                    // the server's msg and keeps the screen open for another try. A missing
                    // errcode or msg key throws JSONException, which is only printed, so no toast
                    // appears and the activity stays open.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");

                    if(errcode.equals("200")){
                        ToastUtils.imgmsg(context,"设置成功",true);
                        Intent in = new Intent();
                        // The caller receives 10001 only after the server confirms the save.
                        setResult(10001,in);
                        finish();
                    } else {
                        ToastUtils.shortgmsg(context,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
