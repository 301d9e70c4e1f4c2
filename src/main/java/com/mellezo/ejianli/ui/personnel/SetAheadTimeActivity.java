/*
 * Lets the user pick how many minutes before clock-in an alert fires for one project group, from
 * six fixed choices: 5, 10, 15, 20, 30 or 60. Tapping a choice shows its tick, makes the other
 * five rows unclickable, and sends the value through update as a PUT to the attendance-setting
 * endpoint. A 200 reply sets result 10001 and closes the screen. A failed request, a non-200 reply
 * or a reply that fails to parse calls resetChoices, so a new choice can be made. The back icon
 * returns result 10002 without saving.
 */
package com.mellezo.ejianli.ui.personnel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

public class SetAheadTimeActivity extends BaseActivity {
    private RelativeLayout rl_time_5;
    private RelativeLayout rl_time_10;
    private RelativeLayout rl_time_15;
    private RelativeLayout rl_time_20;
    private RelativeLayout rl_time_30;
    private RelativeLayout rl_time_60;

    private ImageView iv_time_5;
    private ImageView iv_time_10;
    private ImageView iv_time_15;
    private ImageView iv_time_20;
    private ImageView iv_time_30;
    private ImageView iv_time_60;

    private ImageView iv_back;

    /**
     * Read from the launching intent and sent in every update body; it is null if the caller did
     * not supply it.
     */
    private String project_group_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_set_ahead_time,R.id.ll_personnel_title, R.id.tv_title_personnel);
        fetchIntent();
        bindViews();
        bindListeners();
    }

    private void fetchIntent() {
        Intent getIntent = getIntent();
        project_group_id = getIntent.getStringExtra("project_group_id");
    }

    private void bindViews(){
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

    private void bindListeners(){
        // The activity itself is the click listener; onClick dispatches on the view id.
        iv_back.setOnClickListener(this);

        rl_time_5.setOnClickListener(this);
        rl_time_10.setOnClickListener(this);
        rl_time_15.setOnClickListener(this);
        rl_time_20.setOnClickListener(this);
        rl_time_30.setOnClickListener(this);
        rl_time_60.setOnClickListener(this);

    }

    @Override
    public void onClick(View v){
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_back:
                Intent intent = new Intent();
                // Result 10002 tells the caller that nothing was saved, as opposed to 10001 on
                // success.
                setResult(10002,intent);
                finish();
                break;

            case R.id.rl_time_5:
                // Disabling the other rows blocks a second choice while this request is in flight;
                // the tapped row itself stays clickable.
                iv_time_5.setVisibility(View.VISIBLE);
                rl_time_10.setClickable(false);
                rl_time_15.setClickable(false);
                rl_time_20.setClickable(false);
                rl_time_30.setClickable(false);
                rl_time_60.setClickable(false);
                // Sends key clock_in_alert with the minute count as the value, here 5; each case
                // below does the same with its own number.
                update("clock_in_alert",5);
                break;

            case R.id.rl_time_10:
                iv_time_10.setVisibility(View.VISIBLE);
                rl_time_5.setClickable(false);
                rl_time_15.setClickable(false);
                rl_time_20.setClickable(false);
                rl_time_30.setClickable(false);
                rl_time_60.setClickable(false);
                update("clock_in_alert",10);
                break;

            case R.id.rl_time_15:
                iv_time_15.setVisibility(View.VISIBLE);
                rl_time_5.setClickable(false);
                rl_time_10.setClickable(false);
                rl_time_20.setClickable(false);
                rl_time_30.setClickable(false);
                rl_time_60.setClickable(false);
                update("clock_in_alert",15);
                break;

            case R.id.rl_time_20:
                iv_time_20.setVisibility(View.VISIBLE);
                rl_time_5.setClickable(false);
                rl_time_10.setClickable(false);
                rl_time_15.setClickable(false);
                rl_time_30.setClickable(false);
                rl_time_60.setClickable(false);
                update("clock_in_alert",20);
                break;

            case R.id.rl_time_30:
                iv_time_30.setVisibility(View.VISIBLE);
                rl_time_5.setClickable(false);
                rl_time_10.setClickable(false);
                rl_time_15.setClickable(false);
                rl_time_20.setClickable(false);
                rl_time_60.setClickable(false);
                update("clock_in_alert",30);
                break;

            case R.id.rl_time_60:
                iv_time_60.setVisibility(View.VISIBLE);
                rl_time_5.setClickable(false);
                rl_time_10.setClickable(false);
                rl_time_15.setClickable(false);
                rl_time_20.setClickable(false);
                rl_time_30.setClickable(false);
                update("clock_in_alert",60);
                break;
        }
    }

    /**
     * Sends one setting via PUT as a JSON body with value, project_group_id, key and unit_id,
     * using the saved token as the Authorization header. The result is handled only in the
     * callback, which either finishes the screen or resets the choices.
     */
    private void update(String key,Object value){
        loadStart();
        // 令牌 从sp中取
        String token = SpUtils.getInstance(context).get("token", null);

        // 请求服务器更新方法
        String url = ConstantUtils.updateAttendanceSetting;
        // unit_id comes from shared preferences, while project_group_id comes from the intent.
        String unit_id= SpUtils.getInstance(context).get("unit_id",null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams param = new RequestParams();
        param.addHeader("Authorization", token);

        Map<String,Object> map = new HashMap<String,Object>();
        map.put("value", value);
        map.put("project_group_id", project_group_id);
        map.put("key", key);
        map.put("unit_id", unit_id);

        Gson gson = new Gson();
        // Gson writes the Integer value as a JSON number and the ids as JSON strings.
        String jsondata = gson.toJson(map);
        try {
            // UTF-8 is always supported, so the catch exists only for the checked exception.
            param.setBodyEntity(new StringEntity(jsondata, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        httpUtils.send(HttpRequest.HttpMethod.PUT,url,param,new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // On a network failure, shows the no-network state and makes all six choices
                // available again.
                loadNonet();
                resetChoices();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String errcode = json.getString("errcode");
                    // msg is read only to require that it is present; if it is missing, getString
                    // throws and the catch resets the choices.
                    json.getString("msg");
                    // errcode is compared as the string 200, not as a number.
                    if(errcode.equals("200")){
                        Intent intent = new Intent();
                        // The result is set before finish so that the caller receives 10001.
                        SetAheadTimeActivity.this.setResult(10001,intent);
                        ToastUtils.shortgmsg(context, "设置成功");
                        finish();
                    }else{
                        loadNonet();
                        resetChoices();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply resets the choices but, unlike the other failure paths,
                    // does not call loadNonet.
                    resetChoices();
                }

            }
        });
    }

    /**
     * Hides every tick and makes all six rows clickable again, undoing whatever a tap changed.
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
        // Adds nothing to BaseActivity's handling of returned results.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
