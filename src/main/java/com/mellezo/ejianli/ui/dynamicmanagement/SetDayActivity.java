/*
 * Lets the user tick working days in seven checkboxes and saves them as the work_day attendance
 * setting for the project group from the starting intent. Nothing is sent until Save is tapped.
 * onClick then joins the ticked day numbers into one string, and update sends it in an
 * asynchronous PUT. A reply with errcode 200 returns 0x2711 and closes the screen, while other
 * codes show the server's msg and leave the boxes as they are for another try. The back icon
 * closes with 0x2712.
 */
package com.mellezo.ejianli.ui.dynamicmanagement;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SetDay 设置工作日
 */
public class SetDayActivity extends BaseActivity {
    /**
     * Each box cb_day_N adds the digit N to the saved string; cb_day_7 is declared first, but its
     * digit is still appended last.
     */
    private CheckBox cb_day_7, cb_day_1, cb_day_2, cb_day_3, cb_day_4, cb_day_5, cb_day_6;
    private TextView tv_save;
    private String project_group_id;
    /**
     * Rebuilt on every Save tap, so days from an earlier tap never carry over.
     */
    private ArrayList dayList;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_set_day, R.id.ll_personnel_title, R.id.tv_title_personnel);
        fetchIntent();
        bindViews();
        bindListeners();
    }

    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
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
        tv_save.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 保存点击事件
            case R.id.tv_save:
                dayList = new ArrayList();
                // With no box ticked, Save shows a toast and returns before dayList is filled or
                // any request goes out.
                if (cb_day_1.isChecked() || cb_day_2.isChecked() || cb_day_3.isChecked() || cb_day_4.isChecked() || cb_day_5.isChecked() || cb_day_6.isChecked() || cb_day_7.isChecked()) {

                } else {
                    ToastUtils.shortgmsg(context, "请选择工作日");
                    return;
                }
                // Boxes are checked in day order 1 to 7, so the order of the digits does not
                // depend on the order in which they were ticked.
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
                // Digits are joined with no separator. For example, ticking boxes 1, 3 and 7 gives
                // "137", and ticking 1 to 5 gives "12345".
                String work_day = "";
                for (int i = 0; i < dayList.size(); i++) {
                    work_day += dayList.get(i);
                }
                update("work_day", work_day);
                break;
            case R.id.iv_back:
                Intent intent = new Intent();
                setResult(0x2712, intent);
                finish();
                break;
        }

    }

    private void update(String key, Object value) {
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.updateAttendanceSetting;
        String unit_id = SpUtils.getInstance(context).get("unit_id", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // The map holds strings and value goes through toString, so Gson writes it as a JSON
        // string, such as "value":"137".
        Map<String, String> hasMap = new HashMap<String, String>();
        hasMap.put("value", value.toString());
        hasMap.put("project_group_id", project_group_id);
        hasMap.put("key", key);
        hasMap.put("unit_id", unit_id);

        Gson gson = new Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On a network failure only the no-network state is shown; the ticked boxes are
                // kept, so Save can be tapped again.
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    // getString coerces a numeric errcode to text, so 200 sent as a number also
                    // matches; a missing errcode or msg throws into the catch.
                    if (str.equals("200")) {
                        Intent in = new Intent();
                        setResult(0x2711, in);
                        ToastUtils.shortgmsg(context, "设置成功");
                        finish();
                    } else {
                        // The server's msg is shown, and the screen stays open with the same boxes
                        // ticked.
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (JSONException e) {
                    // An unparsable reply is only logged; loadSuccess has already run, so the user
                    // sees no message and the screen stays open.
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
