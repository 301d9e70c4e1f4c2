package com.mellezo.ejianli.ui.personnel;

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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/*
   这是上下班设置界面：
   1.区分设置的是上班时间    还是下班时间
   2.成功就给提示，成功还杀出该界面，失败给提示。
 */
public class SetTimeActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_save;
    private TimePickerView tpv_start_work;
    private String project_group_id;
    private String department_id;
    /**
     * This names the time being edited and is also sent as the setting key. It must be
     * "start_work_time" or "off_work_time".
     */
    String from;
    /**
     * The start and off times stay null until the picker reports a change or save fills them.
     */
    String start_work_time;
    String off_work_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_set_time, R.id.ll_personnel_title, R.id.tv_title_personnel);
        fetchIntent();
        bindViews();
        bindListeners();
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        project_group_id = intent.getStringExtra("project_group_id");
        department_id = intent.getStringExtra("department_id");
        // from must be present, because the time listener and onClick call equals on it. Any other
        // value makes save do nothing.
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
            public void getTime(String selectedTime) {
                // When createTime returns null, the current time from TimeTools is used instead,
                // so every change event leaves a value.
                String time = TimeTools.createTime(selectedTime);
                String curTime = TimeTools.getCurTime();
                if (time != null) {
                    // Only the field named by from is written. The other stays null.
                    if (from.equals("start_work_time")) {
                        start_work_time = time;
                    } else if (from.equals("off_work_time")) {
                        off_work_time = time;
                    }
                } else {
                    if (from.equals("start_work_time")) {
                        start_work_time = curTime;
                    } else if (from.equals("off_work_time")) {
                        off_work_time = curTime;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_save:
                if (from.equals("start_work_time")) {
                    // If the picker never fired, the value sent is the current time in seconds,
                    // the unit TimeTools uses.
                    if (start_work_time == null) {
                        start_work_time = System.currentTimeMillis() / 1000 + "";
                    }
                    update("start_work_time", start_work_time);
                } else if (from.equals("off_work_time")) {
                    if (off_work_time == null) {
                        off_work_time = System.currentTimeMillis() / 1000 + "";
                    }
                    update("off_work_time", off_work_time);
                }
                break;
            case R.id.iv_back://返回键
                Intent intent = new Intent();
                // 10002 means nothing was saved. Success returns 10001.
                setResult(10002, intent);
                finish();
                break;
        }
    }

    /**
     * Unlike the other setting screens, this one shows its own progress dialog and toasts instead
     * of the load states, and takes the value as a String.
     */
    private void update(final String key, String value) {
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.updateAttendanceSetting;
        String unit_id = SpUtils.getInstance(context).get("unit_id", null);
        HttpUtils httpUtils = new HttpUtils();
        final RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, String> hasMap = new HashMap<>();
        hasMap.put("value", value);
        hasMap.put("project_group_id", project_group_id);
        hasMap.put("key", key);
        hasMap.put("unit_id", unit_id);
        Gson gson = new Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The dialog opens only after the body is built, and both callbacks dismiss it first.
        final Dialog dialog = Util.createProgressDialog(context, "正在设置");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastUtils.imgmsg(context, "网络连接失败", false);

            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(stringResponseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode is compared as text, so a numeric 200 also matches.
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, "设置成功", true);
                        Intent in = new Intent();
                        setResult(10001, in);
                        finish();
                    } else {
                        // On any other code the server's msg is shown and the screen stays open
                        // for another try.
                        ToastUtils.imgmsg(context, msg, false);

                    }
                } catch (JSONException e) {
                    // A parse error only logs. The dialog is already gone and the screen stays
                    // open.
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional
     * data from it.  The <var>resultCode</var> will be
     * {@link #RESULT_CANCELED} if the activity explicitly returned that,
     * didn't return any result, or crashed during its operation.
     * <p/>
     * <p>You will receive this call immediately before onResume() when your
     * activity is re-starting.
     * <p/>
     * <p>This method is never invoked if your activity sets
     * {@link android.R.styleable#AndroidManifestActivity_launchMode android:launchMode} to "singleInstance"
     * or <code>"singleTask"</code> in its
     * {@link android.R.styleable#AndroidManifestActivity &lt;activity&gt;} tag.
     * If yes, the {@link #onNewIntent} method is called.</p>
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     * @see #startActivityForResult
     * @see #createPendingResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
