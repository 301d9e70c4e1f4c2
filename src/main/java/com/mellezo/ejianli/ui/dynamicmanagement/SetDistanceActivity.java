/*
 * Lets the user pick an attendance range of 100, 300, 500, 1000 or 2000 and saves it at once as
 * the clock_range setting for the project group from the starting intent. onCreate loads the
 * layout, reads project_group_id, finds the views and wires clicks to onClick. A row tap shows its
 * check mark, locks the other rows, stores the value in clock_range and calls update, which sends
 * an asynchronous PUT with the stored token. A reply with errcode 200 returns 0x2711 and closes
 * the screen. A network failure or another code makes the rows clickable again through unlockRows,
 * and the back icon closes with 0x2712.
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
 * SetDistance 设置考勤范围
 */
public class SetDistanceActivity extends BaseActivity {
    private ImageView iv_back;

    // 选择框
    private ImageView iv_distance_100, iv_distance_300, iv_distance_500, iv_distance_1000, iv_distance_2000;
    // 选择框点击事件
    private RelativeLayout rl_distance_100, rl_distance_300, rl_distance_500, rl_distance_1000, rl_distance_2000;
    // 距离文本
    private TextView tv_distance_100, tv_distance_300, tv_distance_500, tv_distance_1000, tv_distance_2000;
    private String project_group_id;
    /**
     * Holds the range of the latest tap and is passed to update as the value; it is not read
     * anywhere else in this class.
     */
    private int clock_range;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_set_distance, R.id.ll_personnel_title, R.id.tv_title_personnel);
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();

    }

    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
    }

    private void bindViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);

        iv_distance_100 = (ImageView) findViewById(R.id.iv_distance_100);
        iv_distance_300 = (ImageView) findViewById(R.id.iv_distance_300);
        iv_distance_500 = (ImageView) findViewById(R.id.iv_distance_500);
        iv_distance_1000 = (ImageView) findViewById(R.id.iv_distance_1000);
        iv_distance_2000 = (ImageView) findViewById(R.id.iv_distance_2000);

        rl_distance_100 = (RelativeLayout) findViewById(R.id.rl_distance_100);
        rl_distance_300 = (RelativeLayout) findViewById(R.id.rl_distance_300);
        rl_distance_500 = (RelativeLayout) findViewById(R.id.rl_distance_500);
        rl_distance_1000 = (RelativeLayout) findViewById(R.id.rl_distance_1000);
        rl_distance_2000 = (RelativeLayout) findViewById(R.id.rl_distance_2000);
    }

    private void bindListeners() {
        iv_back.setOnClickListener(this);
        rl_distance_100.setOnClickListener(this);
        rl_distance_300.setOnClickListener(this);
        rl_distance_500.setOnClickListener(this);
        rl_distance_1000.setOnClickListener(this);
        rl_distance_2000.setOnClickListener(this);
    }

    private void initDatas() {
    }

    /**
     * Sets all five rows clickable again, whichever row was tapped, so any range can be chosen
     * after a failed save.
     */
    private void unlockRows() {
        rl_distance_100.setClickable(true);
        rl_distance_300.setClickable(true);
        rl_distance_500.setClickable(true);
        rl_distance_1000.setClickable(true);
        rl_distance_2000.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                // Back returns 0x2712 with an empty intent, so the starting activity can tell
                // leaving without a change apart from a saved range, which returns 0x2711.
                Intent intent = new Intent();
                setResult(0x2712, intent);
                finish();
                break;
            // 考勤范围 100  单选框点击事件
            case R.id.rl_distance_100:
                // Only the other rows are locked, so a second range cannot be sent while this
                // request runs. The tapped row stays clickable, and the rows are unlocked again
                // after a failed request or an error code.
                iv_distance_100.setVisibility(View.VISIBLE);
                rl_distance_300.setClickable(false);
                rl_distance_500.setClickable(false);
                rl_distance_1000.setClickable(false);
                rl_distance_2000.setClickable(false);
                // clock_range is set before update so the stored field and the sent value agree;
                // as an Integer in an Object map, Gson writes it as a JSON number, "value":100.
                clock_range = 100;
                update("clock_range", clock_range);
                break;
            // 考勤范围 300  单选框点击事件
            case R.id.rl_distance_300:
                iv_distance_300.setVisibility(View.VISIBLE);
                rl_distance_100.setClickable(false);
                rl_distance_500.setClickable(false);
                rl_distance_1000.setClickable(false);
                rl_distance_2000.setClickable(false);
                clock_range = 300;
                update("clock_range", clock_range);
                break;

            // 考勤范围 500 单选框点击事件
            case R.id.rl_distance_500:
                iv_distance_500.setVisibility(View.VISIBLE);
                rl_distance_100.setClickable(false);
                rl_distance_300.setClickable(false);
                rl_distance_1000.setClickable(false);
                rl_distance_2000.setClickable(false);
                clock_range = 500;
                update("clock_range", clock_range);
                break;
            // 考勤范围 1KM 单选框点击事件
            case R.id.rl_distance_1000:
                iv_distance_1000.setVisibility(View.VISIBLE);
                rl_distance_100.setClickable(false);
                rl_distance_300.setClickable(false);
                rl_distance_500.setClickable(false);
                rl_distance_2000.setClickable(false);
                clock_range = 1000;
                update("clock_range", clock_range);
                break;
            // 考勤范围 2KM 单选框点击事件
            case R.id.rl_distance_2000:
                iv_distance_2000.setVisibility(View.VISIBLE);
                rl_distance_100.setClickable(false);
                rl_distance_300.setClickable(false);
                rl_distance_500.setClickable(false);
                rl_distance_1000.setClickable(false);
                clock_range = 2000;
                update("clock_range", clock_range);
                break;
        }
    }


    /**
     * Sends one setting change as a JSON body with value, project_group_id, key and unit_id, plus
     * the token as the Authorization header. For example, the 1000 row sends key clock_range with
     * value 1000. It returns before the reply arrives, and the callbacks below end the loading
     * state and either close the screen or unlock the rows.
     */
    private void update(String key, Object value) {
        // Starts the loading state; each callback ends it with loadSuccess or loadNonet.
        loadStart();
        // The token and unit_id are read from SpUtils on every call, so values stored after this
        // screen opened are still used.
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
                // On a network failure the screen stays open in the no-network state, and the
                // rows are unlocked again.
                loadNonet();
                unlockRows();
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
                    // matches "200"; a reply missing errcode or msg throws into the catch.
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        Intent in = new Intent();
                        // 0x2711 tells the starting activity that the range was saved.
                        setResult(0x2711, in);
                        ToastUtils.shortgmsg(context, "设置成功");
                        finish();
                    } else {
                        // The server's msg is shown, and the screen stays open for another choice.
                        ToastUtils.shortgmsg(context, msg);
                        unlockRows();
                    }
                } catch (JSONException e) {
                    // An unparsable reply, or one missing errcode or msg, is only logged; the
                    // loading state is already cleared, and the rows are left as the tap set them.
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
