package com.mellezo.ejianli.ui.personnel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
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
import com.mellezo.ejianli.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/*
   这是设置工作日的界面
 */
public class SetDayActivity extends BaseActivity {
    /**
     * The activity is its own click listener and sends each work-day choice to the server as a
     * single attendance setting.
     */
    private CheckBox cb_day_1;
    private CheckBox cb_day_2;
    private CheckBox cb_day_3;
    private CheckBox cb_day_4;
    private CheckBox cb_day_5;
    private CheckBox cb_day_6;
    private CheckBox cb_day_7;
    private ImageView iv_back;
    private TextView tv_save;
    private String project_group_id;
    /**
     * This list is rebuilt on every save press, so it holds only the days checked at that press,
     * in order 1 to 7.
     */
    private ArrayList dayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_set_day, R.id.ll_personnel_title, R.id.tv_title_personnel);
        // project_group_id is read once, before any click, and stays fixed for this screen. A
        // missing extra leaves it null in the request map.
        fetchIntent();
        bindViews();
        bindListeners();
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        project_group_id = intent.getStringExtra("project_group_id");
    }

    private void bindViews() {
        tv_save = (TextView) findViewById(R.id.tv_save);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        cb_day_7 = (CheckBox) findViewById(R.id.cb_day_7);
        cb_day_1 = (CheckBox) findViewById(R.id.cb_day_1);
        cb_day_2 = (CheckBox) findViewById(R.id.cb_day_2);
        cb_day_3 = (CheckBox) findViewById(R.id.cb_day_3);
        cb_day_4 = (CheckBox) findViewById(R.id.cb_day_4);
        cb_day_5 = (CheckBox) findViewById(R.id.cb_day_5);
        cb_day_6 = (CheckBox) findViewById(R.id.cb_day_6);
    }

    private void bindListeners() {
        // Both views use this activity as their listener. onClick tells them apart by view id
        // after passing the click to BaseActivity.
        tv_save.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_save://保存
                /*
                 1.配置成功给提示信息
                 2.配置失败那么，给提示
                 */
                dayList = new ArrayList();
                // With no box checked nothing is sent, so the server never receives an empty
                // work_day.
                if (!cb_day_1.isChecked() && !cb_day_2.isChecked()
                        && !cb_day_3.isChecked() && !cb_day_4.isChecked()
                        && !cb_day_5.isChecked() && !cb_day_6.isChecked()
                        && !cb_day_7.isChecked()) {
                    ToastUtils.shortgmsg(context, "请选择工作日");
                } else {
                    // The days are tested in fixed order, so the result is sorted however the
                    // boxes were ticked.
                    if (cb_day_1.isChecked()) {
                        dayList.add("1");
                    }
                    if (cb_day_2.isChecked()) {
                        dayList.add("2");
                    }
                    if (cb_day_3.isChecked()) {
                        dayList.add("3");
                    }
                    if (cb_day_4.isChecked()) {
                        dayList.add("4");
                    }
                    if (cb_day_5.isChecked()) {
                        dayList.add("5");
                    }
                    if (cb_day_6.isChecked()) {
                        dayList.add("6");
                    }
                    if (cb_day_7.isChecked()) {
                        dayList.add("7");
                    }
                    // The digits are joined with no separator. For example, days 1, 3 and 5 give
                    // "135", and all seven give "1234567". Each day is one digit, so the string
                    // stays readable.
                    String work_day = "";
                    for (int i = 0; i < dayList.size(); i++) {
                        work_day += dayList.get(i);
                    }
                    update("work_day", work_day);
                }
                break;
            case R.id.iv_back://返回键
                Intent intent = new Intent();
                // 10002 tells the caller nothing was saved. A successful save returns 10001
                // instead.
                setResult(10002, intent);
                finish();
                break;
        }
    }

    /**
     * This sends one attendance setting as a JSON PUT body with value, project_group_id, key and
     * unit_id, plus the stored token as the Authorization header. The value is turned into text
     * first, so it always goes out as a JSON string.
     */
    private void update(final String key, Object value) {
        loadStart();
        // The token and unit_id come from SpUtils and are null if they were never stored.
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.updateAttendanceSetting;
        String unit_id = SpUtils.getInstance(context).get("unit_id", null);
        HttpUtils httpUtils = new HttpUtils();
        final RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, String> hasMap = new HashMap<>();
        hasMap.put("value", value.toString());
        hasMap.put("project_group_id", project_group_id);
        hasMap.put("key", key);
        hasMap.put("unit_id", unit_id);
        Gson gson = new Gson();
        try {
            // UTF-8 always exists on Android, so the catch below is not expected to run.
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a network failure the screen stays open and the load state shows no network.
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(stringResponseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // getString turns a numeric errcode into text, so both 200 and "200" match
                    // here.
                    if (errcode.equals("200")) {
                        Intent in = new Intent();
                        // The result is set before finish so the caller receives 10001.
                        setResult(10001, in);
                        ToastUtils.shortgmsg(context, "设置成功");
                        finish();
                    } else {
                        // Any other errcode shows the same no-network state as a failed request.
                        // The server's msg is not shown.
                        loadNonet();
                    }
                } catch (JSONException e) {
                    // A reply without errcode or msg only logs. The screen stays open with the
                    // load state already set to success.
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
