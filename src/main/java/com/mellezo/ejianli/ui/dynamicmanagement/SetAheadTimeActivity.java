/*
 * Lets the user pick one clock-in alert lead of 5, 10, 15, 20, 30 or 60 minutes and saves it at
 * once as the clock_in_alert attendance setting for the project group passed in the starting
 * intent. onCreate loads the layout, reads project_group_id, finds the views and wires clicks to
 * onClick. A row tap shows its check mark, locks the other rows and calls update, which sends an
 * asynchronous PUT with the stored token. A reply whose errcode is 200 sets result 0x2711 and
 * closes the screen. A network failure, another code or an unparsable reply goes through
 * resetChoices so the user can choose again, and the back icon closes with result 0x2712.
 */
package com.mellezo.ejianli.ui.dynamicmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SetAheadTime 设置提前打卡提醒时间
 */
public class SetAheadTimeActivity extends BaseActivity {
    private ImageView iv_back;
    // 可提前时间 选择框
    private ImageView iv_time_5, iv_time_10, iv_time_15, iv_time_20, iv_time_30, iv_time_60;


    /**
     * One tap target per minute value; onClick keys on these row ids, not on the check-mark
     * images, and their clickable flags are what lock and unlock the choice.
     */
    private RelativeLayout rl_time_5, rl_time_10, rl_time_15, rl_time_20, rl_time_30, rl_time_60;


    private TextView tv_time_5, tv_time_10, tv_time_15, tv_time_20, tv_time_30, tv_time_60;
    /**
     * Taken once from the starting intent and put into every request body; it stays null if the
     * intent carries no such extra.
     */
    private String project_group_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_set_ahead_time, R.id.ll_personnel_title, R.id.tv_title_personnel);
        fetchIntent();
        bindViews();
        bindListeners();
        initData();
    }

    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
    }

    private void bindViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_time_5 = (ImageView) findViewById(R.id.iv_time_5);
        iv_time_10 = (ImageView) findViewById(R.id.iv_time_10);
        iv_time_15 = (ImageView) findViewById(R.id.iv_time_15);
        iv_time_20 = (ImageView) findViewById(R.id.iv_time_20);
        iv_time_30 = (ImageView) findViewById(R.id.iv_time_30);
        iv_time_60 = (ImageView) findViewById(R.id.iv_time_60);

        rl_time_5 = (RelativeLayout) findViewById(R.id.rl_time_5);
        rl_time_10 = (RelativeLayout) findViewById(R.id.rl_time_10);
        rl_time_15 = (RelativeLayout) findViewById(R.id.rl_time_15);
        rl_time_20 = (RelativeLayout) findViewById(R.id.rl_time_20);
        rl_time_30 = (RelativeLayout) findViewById(R.id.rl_time_30);
        rl_time_60 = (RelativeLayout) findViewById(R.id.rl_time_60);


    }

    private void initData() {

    }

    private void bindListeners() {
        iv_back.setOnClickListener(this);

        rl_time_5.setOnClickListener(this);
        rl_time_10.setOnClickListener(this);
        rl_time_15.setOnClickListener(this);
        rl_time_20.setOnClickListener(this);
        rl_time_30.setOnClickListener(this);
        rl_time_60.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                // Back returns 0x2712 with an empty intent, so the starting activity can tell
                // leaving without a change apart from a saved one, which returns 0x2711.
                Intent intent = new Intent();
                setResult(0x2712, intent);
                finish();
                break;

            // 提前5分钟 单选框点击事件
            case R.id.rl_time_5:
                // The other rows are locked so a second choice cannot be sent while this request
                // runs. The tapped row stays clickable, and a failed update unlocks the rows again.
                iv_time_5.setVisibility(View.VISIBLE);
                rl_time_10.setClickable(false);
                rl_time_15.setClickable(false);
                rl_time_20.setClickable(false);
                rl_time_30.setClickable(false);
                rl_time_60.setClickable(false);
                // The minutes go in as an Integer, and update puts it into an Object map, so Gson
                // writes it as a JSON number, here 5.
                update("clock_in_alert", 5);
                break;
            // 提前10分钟 单选框点击事件
            case R.id.rl_time_10:
                iv_time_10.setVisibility(View.VISIBLE);
                rl_time_5.setClickable(false);
                rl_time_15.setClickable(false);
                rl_time_20.setClickable(false);
                rl_time_30.setClickable(false);
                rl_time_60.setClickable(false);
                update("clock_in_alert", 10);
                break;

            // 提前15分钟 单选框点击事件
            case R.id.rl_time_15:
                iv_time_15.setVisibility(View.VISIBLE);
                rl_time_5.setClickable(false);
                rl_time_10.setClickable(false);
                rl_time_20.setClickable(false);
                rl_time_30.setClickable(false);
                rl_time_60.setClickable(false);
                update("clock_in_alert", 15);
                break;

            // 提前20分钟 单选框点击事件
            case R.id.rl_time_20:
                iv_time_20.setVisibility(View.VISIBLE);
                rl_time_5.setClickable(false);
                rl_time_10.setClickable(false);
                rl_time_15.setClickable(false);
                rl_time_30.setClickable(false);
                rl_time_60.setClickable(false);
                update("clock_in_alert", 20);
                break;

            // 提前30分钟 单选框点击事件
            case R.id.rl_time_30:
                iv_time_30.setVisibility(View.VISIBLE);
                rl_time_5.setClickable(false);
                rl_time_10.setClickable(false);
                rl_time_15.setClickable(false);
                rl_time_20.setClickable(false);
                rl_time_60.setClickable(false);
                update("clock_in_alert", 30);
                break;

            // 提前1小时 单选框点击事件
            case R.id.rl_time_60:
                iv_time_60.setVisibility(View.VISIBLE);
                rl_time_5.setClickable(false);
                rl_time_10.setClickable(false);
                rl_time_15.setClickable(false);
                rl_time_20.setClickable(false);
                rl_time_30.setClickable(false);
                update("clock_in_alert", 60);
                break;

        }
    }


    /**
     * Sends one setting change as a JSON body with four fields, value, project_group_id, key and
     * unit_id, plus the token as the Authorization header. For example, a tap on the 15-minute row
     * sends key clock_in_alert with value 15. The method returns before the reply arrives, and the
     * callbacks below end the loading state and either close the screen or reset the rows.
     */
    private void update(String key, Object value) {
        // Starts the loading state; each callback ends it with loadSuccess or loadNonet.
        loadStart();
        // The token and unit_id are read from SpUtils on every call, so a value stored after this
        // screen opened is still picked up.
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.updateAttendanceSetting;
        String unit_id = SpUtils.getInstance(context).get("unit_id", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, Object> hasMap = new HashMap<String, Object>();
        hasMap.put("value", value);
        hasMap.put("project_group_id", project_group_id);
        hasMap.put("key", key);
        hasMap.put("unit_id", unit_id);

        Gson gson = new Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // StringEntity throws this only for an unknown charset name, and UTF-8 is always
            // present in Java, so in practice the body is always set.
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loadNonet();
                resetChoices();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // loadSuccess runs before parsing, so the loading state is cleared even when the
                // reply is not valid JSON.
                loadSuccess();
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    // getString coerces a numeric errcode to text, so 200 sent as a number also
                    // matches "200"; a reply missing errcode or msg throws and lands in the catch,
                    // which resets the rows.
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        Intent in = new Intent();
                        // 0x2711 tells the starting activity that the setting was saved.
                        setResult(0x2711, in);
                        ToastUtils.shortgmsg(context, "设置成功");
                        finish();
                    } else {
                        // A code other than 200 is shown the same way as a network failure, and
                        // resetChoices then lets the user pick again.
                        loadNonet();
                        resetChoices();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    resetChoices();
                }
            }
        });

    }

    /**
     * Puts the screen back to no selection by hiding all six check marks and making all six rows
     * clickable again, undoing whatever a tap locked. Each path of update that does not close the
     * screen calls it.
     */
    private void resetChoices() {
        iv_time_5.setVisibility(View.GONE);
        iv_time_10.setVisibility(View.GONE);
        iv_time_15.setVisibility(View.GONE);
        iv_time_20.setVisibility(View.GONE);
        iv_time_30.setVisibility(View.GONE);
        iv_time_60.setVisibility(View.GONE);
        rl_time_5.setClickable(true);
        rl_time_10.setClickable(true);
        rl_time_15.setClickable(true);
        rl_time_20.setClickable(true);
        rl_time_30.setClickable(true);
        rl_time_60.setClickable(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
