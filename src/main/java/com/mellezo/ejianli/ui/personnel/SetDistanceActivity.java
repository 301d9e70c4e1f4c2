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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/*
   这是设置考勤有效距离的界面：
   1.100米
   2.300米
   3.500米
   4.1000米
   5.2000米
 */
public class SetDistanceActivity extends BaseActivity {

    private ImageView iv_back;
    private ImageView iv_distance_100;
    private ImageView iv_distance_300;
    private ImageView iv_distance_500;
    private ImageView iv_distance_1000;
    private ImageView iv_distance_2000;
    private RelativeLayout rl_distance_100;
    private RelativeLayout rl_distance_300;
    private RelativeLayout rl_distance_500;
    private RelativeLayout rl_distance_1000;
    private RelativeLayout rl_distance_2000;
    private String project_group_id;
    /**
     * This holds the last distance picked, in metres: 100, 300, 500, 1000 or 2000.
     */
    private int clock_range;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_set_distance, R.id.ll_personnel_title, R.id.tv_title_personnel);
        fetchIntent();
        bindViews();
        bindListeners();
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        project_group_id = intent.getStringExtra("project_group_id");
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
        // Each whole row is a click target. The ImageViews only mark the choice.
        rl_distance_100.setOnClickListener(this);
        rl_distance_300.setOnClickListener(this);
        rl_distance_500.setOnClickListener(this);
        rl_distance_1000.setOnClickListener(this);
        rl_distance_2000.setOnClickListener(this);
    }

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
            case R.id.iv_back://返回键
                Intent intent = new Intent();
                // Back returns 10002 without waiting for any request a row click has already
                // started.
                setResult(10002, intent);
                finish();
                break;
            // Picking a row saves at once, because this screen has no separate save button.
            case R.id.rl_distance_100:
                // Only the picked mark is made visible. The other marks keep whatever visibility
                // they had.
                iv_distance_100.setVisibility(View.VISIBLE);
                // The other rows are made unclickable until the request fails, so no second
                // distance is sent while it runs. The picked row itself stays clickable.
                rl_distance_300.setClickable(false);
                rl_distance_500.setClickable(false);
                rl_distance_1000.setClickable(false);
                rl_distance_2000.setClickable(false);
                // The same number is stored and sent, e.g. 300 for the 300 m row.
                clock_range = 100;
                update("clock_range", clock_range);
                break;
            case R.id.rl_distance_300:
                iv_distance_300.setVisibility(View.VISIBLE);
                rl_distance_100.setClickable(false);
                rl_distance_500.setClickable(false);
                rl_distance_1000.setClickable(false);
                rl_distance_2000.setClickable(false);
                clock_range = 300;
                update("clock_range", clock_range);
                break;
            case R.id.rl_distance_500:
                iv_distance_500.setVisibility(View.VISIBLE);
                rl_distance_100.setClickable(false);
                rl_distance_300.setClickable(false);
                rl_distance_1000.setClickable(false);
                rl_distance_2000.setClickable(false);
                clock_range = 500;
                update("clock_range", clock_range);
                break;
            case R.id.rl_distance_1000:
                iv_distance_1000.setVisibility(View.VISIBLE);
                rl_distance_100.setClickable(false);
                rl_distance_300.setClickable(false);
                rl_distance_500.setClickable(false);
                rl_distance_2000.setClickable(false);
                clock_range = 1000;
                update("clock_range", clock_range);
                break;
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
     * The request matches the work-day screen, but this map holds Object values. Gson therefore
     * writes the distance as a JSON number, e.g. 300 rather than "300".
     */
    private void update(final String key, Object value) {
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.updateAttendanceSetting;
        String unit_id = SpUtils.getInstance(context).get("unit_id", null);
        HttpUtils httpUtils = new HttpUtils();
        final RequestParams params = new RequestParams();
        // The token from SpUtils is null if it was never stored, and it is sent unchanged.
        params.addHeader("Authorization", token);
        Map<String, Object> hasMap = new HashMap<>();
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
        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a network failure the row choice stays as it is, the rows are unlocked again,
                // and the load state shows no network.
                loadNonet();
                unlockRows();
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(stringResponseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode is read as text, so a numeric 200 in the reply also matches.
                    if (errcode.equals("200")) {
                        Intent in = new Intent();
                        // 10001 tells the caller a distance was saved. Back gives 10002.
                        setResult(10001, in);
                        ToastUtils.shortgmsg(context, "设置成功");
                        finish();
                    }else {
                        // Any other errcode is shown like a network failure, and msg is not used.
                        loadNonet();
                        unlockRows();
                    }
                } catch (JSONException e) {
                    // A reply missing errcode or msg lands here and only logs.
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
