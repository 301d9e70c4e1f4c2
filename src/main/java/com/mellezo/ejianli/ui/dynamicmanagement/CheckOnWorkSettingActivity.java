/*
 * Shows and edits a project group's attendance settings. On creation it reads the current project,
 * fetches the settings record over HTTP and fills the time, workday, range, reminder and
 * clock-location views, then moves a map marker to the stored coordinates through asynchronous
 * reverse geocoding. Two switches send PUT requests at once; the parity of the count and
 * alertCount fields picks the value sent and restores the icon when a request fails. The other
 * rows open child screens with the project_group_id extra, and any return from them runs getData
 * again, which also resets both counters from the server values.
 */
package com.mellezo.ejianli.ui.dynamicmanagement;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.ui.personnel.AMapUtil;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the reverse-geocode listener. Row clicks go through the overridden onClick, while
 * the two switches use their own anonymous listeners.
 */
public class CheckOnWorkSettingActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener{
    private ImageView attendance_on_remind,work_notice_remind,iv_back;
    private AMap aMap;
    private TextView tv_start_work,tv_off_work,tv_clock_location_name,tv_work_day,tv_clock_range,tv_clock_in_alert;
    private LinearLayout ll_set_day,ll_manager_set,ll_set_ahead_time_on;
    private RelativeLayout rl_start_work, rl_finish_work,rl_set_ahead_time_off,rl_set_distance,rl_set_location;
    private GeocodeSearch geocoderSearch;
    /**
     * Stored clock location parsed in getData. onRegeocodeSearched reads this field, not the point
     * inside the geocode result, when it moves the camera and marker.
     */
    private LatLonPoint latLonPoint;
    /**
     * Marker created once in init and only moved afterwards, so repeated getData calls reuse one
     * marker instead of adding more.
     */
    private Marker regeoMarker;
    /**
     * Parity counter for the attendance switch. getData sets it to 1 when attendance_on is 0 and
     * to 0 otherwise, so an odd value means the next click turns attendance on. It stays at its
     * default 0 until the first fetch succeeds.
     */
    int count;
    int alertCount = 1;
    /**
     * Copied from the current project in init; only 1 makes the manager settings block visible.
     */
    int admin;
    String user_id;
    private String project_group_id;

    private MapView mapView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mapView.onCreate must receive the saved state before the map is used. bindViews must run
        // before bindListeners, and init must run before getData, because getData builds its URL
        // from project_group_id and later calls geocoderSearch.
        setViewLoad(R.layout.activity_check_on_work_setting_new, R.id.ll_personnel_title,R.id.tv_title_personnel);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        fetchIntent();
        bindViews();
        bindListeners();
        init();
        getData();
    }
    private void init() {
        // The null check keeps a second init call from adding another marker. The marker is
        // anchored at its centre (0.5, 0.5), so the icon sits centred on the coordinate.
        if (aMap == null) {
            aMap = mapView.getMap();
            regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.localtion_point))));
        }
        // The geocoder is rebuilt on every init call. Registering this activity routes replies to
        // onRegeocodeSearched.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        aMap.getUiSettings().setZoomControlsEnabled(false);

        project_group_id = Util.getCurrentProject(context).project_group_id;
        admin = Util.getCurrentProject(context).admin;
        // Any admin value other than 1 hides the manager settings, including a missing or 0 value.
        if (admin == 1) {
            ll_manager_set.setVisibility(View.VISIBLE);
        } else {
            ll_manager_set.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng（经纬度），第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    @Override
    public void onRegeocodeSearched(final RegeocodeResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        AMapUtil.convertToLatLng(latLonPoint), 15));
                regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
            } else {
                ToastUtils.shortgmsg(context, "无结果");
            }
        } else {
            ToastUtils.shortgmsg(context, rCode+"");
        }
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        // Read from shared preferences; nothing in this class reads user_id afterwards.
        user_id = SpUtils.getInstance(context).getString("user_id", "");

    }

    private void bindViews() {
        attendance_on_remind = (ImageView) findViewById(R.id.attendance_on_remind);
        ll_manager_set = (LinearLayout) findViewById(R.id.ll_manager_set);
        work_notice_remind = (ImageView) findViewById(R.id.work_notice_remind);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_start_work = (TextView) findViewById(R.id.tv_start_work);
        tv_off_work = (TextView) findViewById(R.id.tv_off_work);
        tv_clock_location_name = (TextView) findViewById(R.id.tv_clock_location_name);
        tv_work_day = (TextView) findViewById(R.id.tv_work_day);
        tv_clock_range = (TextView) findViewById(R.id.tv_clock_range);
        tv_clock_in_alert = (TextView) findViewById(R.id.tv_clock_in_alert);
        rl_start_work = (RelativeLayout) findViewById(R.id.rl_start_work);
        rl_finish_work = (RelativeLayout) findViewById(R.id.rl_finish_work);
        ll_set_day = (LinearLayout) findViewById(R.id.ll_set_day);
        rl_set_distance = (RelativeLayout) findViewById(R.id.rl_set_distance);
        ll_set_ahead_time_on = (LinearLayout) findViewById(R.id.ll_set_ahead_time_on);
        rl_set_location = (RelativeLayout) findViewById(R.id.rl_set_location);
    }

    private void bindListeners() {
        // With count 1 (attendance off), a click shows switch_2, sends 1 and raises count to 2.
        // Both branches increment count, so each click flips the parity for the next click.
        attendance_on_remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int on;
                if ((count % 2) != 0) {
                    attendance_on_remind.setBackgroundResource(R.drawable.switch_2);
                    on = 1;
                    update(on);
                    count++;
                } else {
                    attendance_on_remind.setBackgroundResource(R.drawable.switch_1);
                    on = 0;
                    update(on);

                    count++;
                }

            }
        });
        // These rows are all dispatched by id in onClick below.
        rl_start_work.setOnClickListener(this);
        rl_finish_work.setOnClickListener(this);
        ll_set_day.setOnClickListener(this);
        rl_set_distance.setOnClickListener(this);
        ll_set_ahead_time_on.setOnClickListener(this);
        rl_set_location.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        work_notice_remind.setOnClickListener(new View.OnClickListener() {
            // alertCount starts at 1 and getData sets it from clock_alert, so an odd value sends
            // clock_alert 1 and an even value sends 0.

            @Override
            public void onClick(View v) {
                if ((alertCount % 2) != 0) {
                    work_notice_remind.setBackgroundResource(R.drawable.switch_2);
                    update("clock_alert", 1);
                    alertCount++;
                } else {
                    work_notice_remind.setBackgroundResource(R.drawable.switch_1);
                    update("clock_alert", 0);
                    alertCount++;
                }
            }
        });

    }

    /**
     * Sends the attendance_on flag to updateAttendanceOn as a JSON PUT body, together with
     * project_group_id and unit_id from preferences, and the saved token as the Authorization
     * header.
     */
    private void update(Object attendance_on) {

        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.updateAttendanceOn;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Map<String, Object> hasMap = new HashMap();
        hasMap.put("project_group_id", project_group_id);
        hasMap.put("attendance_on", attendance_on);
        hasMap.put("unit_id", SpUtils.getInstance(context).get("unit_id", null));
        params.addHeader("Authorization", token);
        Gson gson = new Gson();
        try {
            // Gson serialises the map to JSON, and StringEntity encodes it as UTF-8. If that
            // encoding threw, the body would stay unset and the request would still be sent.
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap)
                    , "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.PUT, url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Rolls the toggle back. For example, count 2 after a click becomes 1,
                        // which is odd, so switch_1 (off) is shown again.
                        count--;
                        attendance_on_remind.setBackgroundResource((count % 2) != 0 ? R.drawable.switch_1 : R.drawable.switch_2);
                        ToastUtils.shortgmsg(context, "失败");
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        loadSuccess();
                        try {
                            JSONObject json = new JSONObject(stringResponseInfo.result);
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            // Only errcode "200" counts as success. It sets result code 10004 and
                            // closes the screen; any other code only shows the "failed" toast and
                            // leaves count and the icon as the click set them.
                            if (errcode.equals("200")) {
                                Intent intent = new Intent();
                                setResult(10004, intent);
                                ToastUtils.shortgmsg(context, "成功");
                                finish();
                            } else {
                                ToastUtils.shortgmsg(context, "失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The back arrow returns result 10002. Every other row launches a child screen with
        // request code 10001, except the location screen, which uses 10002. onActivityResult
        // ignores both codes.
        Intent intent;
        switch (v.getId()){
            case R.id.iv_back:
                intent = new Intent();
                setResult(10002, intent);
                finish();
                break;
            case R.id.rl_start_work:
                intent = new Intent(CheckOnWorkSettingActivity.this, SetTimeActivity.class);
                intent.putExtra("project_group_id",project_group_id);
                intent.putExtra("from","start_work_time");
                startActivityForResult(intent, 10001);
                break;
            case R.id.rl_finish_work:
                intent = new Intent(CheckOnWorkSettingActivity.this,
                        SetTimeActivity.class);
                intent.putExtra("project_group_id",project_group_id);
                intent.putExtra("from","off_work_time");
                startActivityForResult(intent,10001);
                break;
            case R.id.rl_set_location:
                intent = new Intent(CheckOnWorkSettingActivity.this,
                        SetLocationActivity.class);
                intent.putExtra("project_group_id",project_group_id);
                startActivityForResult(intent,10002);
                break;
            case R.id.rl_set_distance:
                intent = new Intent(CheckOnWorkSettingActivity.this,
                        SetDistanceActivity.class);
                intent.putExtra("project_group_id",project_group_id);
                startActivityForResult(intent,10001);

                break;
            case R.id.ll_set_day:
                intent = new Intent(CheckOnWorkSettingActivity.this,
                        SetDayActivity.class);
                intent.putExtra("project_group_id",project_group_id);
                startActivityForResult(intent,10001);
                break;
            case R.id.ll_set_ahead_time_on:
                intent = new Intent(CheckOnWorkSettingActivity.this,
                        SetAheadTimeActivity.class);
                intent.putExtra("project_group_id",project_group_id);
                startActivityForResult(intent,10001);
                break;

        }
    }

    /**
     * Loads the stored settings with GET getAttendanceSetting/<project_group_id> and fills every
     * view. It also resets count and alertCount, so switch state always follows the server after
     * each load.
     */
    private void getData() {
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getAttendanceSetting+"/"+project_group_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String msg) {
                        loadNonet();
                        Log.e("tag", msg+" ");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        // The msg field holds a nested JSON string. Its "setting" member is mapped
                        // by Gson into RequestResult, using field names that match the JSON keys.
                        Log.i("getAttendanceSetting", stringResponseInfo.result.toString());
                        loadSuccess();
                        try {
                            JSONObject json = new JSONObject(stringResponseInfo.result);
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            if (errcode.equals("200")) {

                                JSONObject jsonObject = new JSONObject(msg);
                                RequestResult requestResult= JsonUtils.ToGson(jsonObject.getString("setting"), RequestResult.class);

                                int start_work_time =  requestResult.start_work_time;
                                tv_start_work.setText(""+ TimeTools.parseTimeS(String.valueOf(start_work_time)));

                                int off_work_time = requestResult.off_work_time;
                                tv_off_work.setText(""+ TimeTools.parseTimeS(String.valueOf(off_work_time)));

                                int clock_alert = requestResult.clock_alert;
                                if (clock_alert == 1) {
                                    work_notice_remind.setBackgroundResource(R.drawable.switch_2);
                                    // alertCount 0 (even) means the next click sends 0, so the
                                    // switch turns off from its current on state.
                                    alertCount = 0;
                                } else {
                                    work_notice_remind.setBackgroundResource(R.drawable.switch_1);
                                    alertCount = 1;
                                }
                                int attendance_setting_id = requestResult.attendance_setting_id;
                                String clock_location_name = requestResult.clock_location_name;

                                tv_clock_location_name.setText(clock_location_name);
                                String work_day = requestResult.work_day;
                                //转成汉字
                                String show_day = "";
                                String show_days = "";
                                // Each digit '1' to '7' maps to Sunday through Saturday, so "246"
                                // gives "星期一,星期三,星期五," with a trailing comma. Any other character
                                // appends the previous day name again, or an empty entry if it
                                // comes first.
                                for (int i = 0; i < work_day.length(); i++){
                                    char item = work_day.charAt(i);
                                    String s = String.valueOf(item);
                                    String[] result={"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
                                    if(String.valueOf(item).equals("1")){
                                        show_day = result[0];
                                    }else if(String.valueOf(item).equals("2")){
                                        show_day=result[1];
                                    }else if(String.valueOf(item).equals("3")){
                                        show_day=result[2];
                                    }else if(String.valueOf(item).equals("4")){
                                        show_day=result[3];
                                    }else if(String.valueOf(item).equals("5")){
                                        show_day=result[4];
                                    }else if(String.valueOf(item).equals("6")){
                                        show_day=result[5];
                                    }else if(String.valueOf(item).equals("7")){
                                        show_day=result[6];
                                    }
                                    show_days += show_day + ",";

                                }
                                tv_work_day.setText(show_days);
                                //考勤提醒
                                if (requestResult.attendance_on == 0) {
                                    attendance_on_remind.setBackgroundResource(R.drawable.switch_1);
                                    count = 1;
                                } else {
                                    attendance_on_remind.setBackgroundResource(R.drawable.switch_2);
                                    count = 0;
                                }
                                int clock_range = requestResult.clock_range;
                                tv_clock_range.setText(clock_range+"米");

                                int clock_in_alert = requestResult.clock_in_alert;
                                tv_clock_in_alert.setText("提前"+ clock_in_alert +"分钟");
                                String clock_location = requestResult.clock_location;
                                // clock_location is "latitude,longitude" split at the first comma,
                                // so "30.5,114.3" gives latitude 30.5 and longitude 114.3. An
                                // empty value skips the map update and shows the errcode text in a
                                // toast.
                                if (!clock_location.equals("")) {
                                    Double latitude = Double.valueOf(clock_location.substring(0, clock_location.indexOf(",")));
                                    Double longitude = Double.valueOf(clock_location.substring(clock_location.indexOf(",") + 1, clock_location.length()));
                                    latLonPoint = new LatLonPoint(latitude,longitude);
                                    getAddress(latLonPoint);
                                } else {
                                    ToastUtils.shortgmsg(context, errcode);
                                }

                            } else {
                                // A non-"200" errcode leaves the views as they were and shows the
                                // "no data" toast.
                                loadNoData();
                                ToastUtils.shortgmsg(context, "没有数据");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }
    /**
     * Generic setting update. The PUT body holds "key", "value", "project_group_id" and "unit_id", e.g. key
     * "clock_alert" with value 1. On errcode "200" the result is set to 10001 and the screen stays
     * open.
     */
    private void update(String key, Object value) {
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.updateAttendanceSetting;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addHeader("Authorization", token);
        Map<String, Object> hasMap = new HashMap();
        hasMap.put("value", value);
        hasMap.put("project_group_id", project_group_id);
        hasMap.put("key", key);
        hasMap.put("unit_id", SpUtils.getInstance(context).get("unit_id", null));
        Gson gson = new Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap)
                    , "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.PUT, url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A transport failure and a non-"200" reply both undo the alert switch, so
                        // this method suits only the clock_alert switch.
                        revertAlertSwitch();
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        loadSuccess();
                        Log.i("updateAttendance", stringResponseInfo.result.toString());
                        try {
                            JSONObject json = new JSONObject(stringResponseInfo.result);
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            if (errcode.equals("200")) {
                                Intent intent = new Intent();
                                // Unlike the attendance update, success here keeps the screen open
                                // and only records result code 10001 for the caller.
                                setResult(10001, intent);
                                ToastUtils.shortgmsg(context, "设置成功");
                            } else {
                                revertAlertSwitch();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Undoes one alert-switch click. For example, alertCount 1 after turning the alert off becomes
     * 0, which is even, so switch_2 (on) is shown again, matching the state before the click.
     */
    private void revertAlertSwitch() {
        alertCount--;
        work_notice_remind.setBackgroundResource((alertCount % 2) != 0 ? R.drawable.switch_1 : R.drawable.switch_2);
        ToastUtils.shortgmsg(context, "失败");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getData();
    }

    /**
     * Gson target for the "setting" object in getData. Field names must match the JSON keys
     * exactly or the values stay at their defaults.
     */
    private class RequestResult implements Serializable {
        /**
         * Holds "latitude,longitude" as a string; getData splits it at the first comma.
         */
        public String clock_location;

        public int attendance_setting_id;

        public String project_group_id;

        public String clock_location_name;

        public String clock_location_address;

        public int clock_range;

        /**
         * A string of day digits from '1' (Sunday) to '7' (Saturday), one character per working
         * day.
         */
        public String work_day;

        public int clock_alert;

        public int attendance_on;

        public String update_time;

        public int clock_in_alert;

        /**
         * These times are integers that getData formats through TimeTools.parseTimeS after turning
         * them into strings.
         */
        public int off_work_time;

        public int start_work_time;

    }
}
