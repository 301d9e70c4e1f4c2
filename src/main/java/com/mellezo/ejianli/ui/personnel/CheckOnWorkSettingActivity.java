/*
 * Shows and edits the attendance settings of one project group, with a map marker at the clock-in
 * location. onCreate reads the intent extras and stored ids, seeds the attendance switch, wires
 * the taps and the map, then getData fetches the settings, fills the text rows and
 * reverse-geocodes the stored location to move the marker. The two switches each keep a parity
 * counter that a tap flips before an asynchronous PUT, and a failed request steps the counter back
 * to restore the icon. The row taps open editor screens, and every return from one reloads all
 * settings through onActivityResult.
 */
package com.mellezo.ejianli.ui.personnel;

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
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

//考勤设置
public class CheckOnWorkSettingActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {

    private ImageView iv_back;
    private RelativeLayout rl_start_work;
    private RelativeLayout rl_finish_work;
    private TextView tv_start_work;
    private TextView tv_off_work;
    private TextView tv_clock_location_name;
    private TextView tv_work_day;
    private TextView tv_clock_range;
    private TextView tv_clock_in_alert;
    private RelativeLayout rl_set_day;
    private RelativeLayout rl_set_distance;
    private RelativeLayout rl_set_ahead_time_on;
    private RelativeLayout rl_set_location;
    /**
     * Map, marker, geocoder and latLonPoint are created or set in init and getData and read by the
     * reverse-geocode callback, so they belong to this one screen instance.
     */
    private AMap aMap;
    private MapView mapView;
    private Marker regeoMarker;
    private GeocodeSearch geocoderSearch;
    /**
     * Set by getData before each reverse-geocode request and read back in onRegeocodeSearched,
     * because the callback positions the map from this field rather than from the result.
     */
    private LatLonPoint latLonPoint;
    private String department_id;
    private String project_group_id;
    /**
     * Compared with user_id in bindViews to decide whether the manager-only settings block is
     * shown.
     */
    String manager;
    String user_id;
    private LinearLayout ll_manager_set;
    /**
     * Raw intent value; "0" seeds the attendance switch as off, and any other value or a missing
     * extra seeds it as on.
     */
    private String attence_on;
    private String unit_id;
    String personal_management_id;
    private RelativeLayout rl_set_ahead_time_off;
    private ImageView work_notice_remind;
    private ImageView attendance_on_remind;


    /**
     * The call order matters: fetchIntent must fill attence_on, manager and user_id before
     * bindViews reads them, bindViews must find the views before bindListeners attaches to them,
     * and init must create the geocoder before getData can trigger getAddress.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_check_on_work_setting, R.id.ll_personnel_title, R.id.tv_title_personnel);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        fetchIntent();
        bindViews();
        bindListeners();
        init();
        getData();
    }

    /**
     * The marker is added once, at the centre of its icon, and then reused. getAddress later moves
     * it instead of adding new markers.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.localtion_point))));
        }
        // The geocoder reports back to this activity, so onRegeocodeSearched receives the result
        // of every getAddress call.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        aMap.getUiSettings().setZoomControlsEnabled(false);

    }

    /**
     * Forward geocoding is never requested here, because getAddress issues reverse queries alone,
     * so this callback has nothing to handle.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();//在activity执行onResume时必须调用mMapView.onResume()，实现地图生命周期管理
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();//在activity执行onPause时必须调用mMapView.onPause ()，实现地图生命周期管理
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);//在activity执行onSaveInstanceState时，执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();//在activity执行onDestroy时，执行map View.onDestroy()，销毁地图
    }

    /**
     * Asynchronous, so the result arrives later in onRegeocodeSearched. A second call before the
     * first returns leaves both callbacks reading whatever latLonPoint holds at that time.
     */
    public void getAddress(LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆编码地址请求

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

        // Any code other than success is shown to the user as a raw number.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {

                // Zoom level 15 is used together with the stored latLonPoint field. The address
                // found in the result only decides whether the move happens.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        AMapUtil.convertToLatLng(latLonPoint), 15));
                regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
            } else {
                ToastUtils.shortgmsg(context, "无结果");
            }
        } else {
            ToastUtils.shortgmsg(context, rCode + "");
        }

    }

    /**
     * Project group, department, manager and personnel ids come from the caller's extras, while
     * user_id and unit_id come from stored preferences, with "" and null as their defaults.
     */
    private void fetchIntent() {
        Intent intent = getIntent();
        project_group_id = intent.getStringExtra("project_group_id");
        department_id = intent.getStringExtra("department_id");
        manager = intent.getStringExtra("manager");
        personal_management_id = intent.getStringExtra("personal_management_id");
        user_id = SpUtils.getInstance(context).getString("user_id", "");
        attence_on = intent.getStringExtra("attence_on");
        unit_id = SpUtils.getInstance(context).get("unit_id", null);


    }

    /**
     * Besides finding the views, this seeds count from attence_on and sets the visibility of the
     * manager block, so it must run after fetchIntent.
     */
    private void bindViews() {
        attendance_on_remind = (ImageView) findViewById(R.id.attendance_on_remind);

        // Example: attence_on "0" shows switch_1 and sets count 1, so the first tap sends 1. Any
        // other value, or null, shows switch_2 and sets count 0, so the first tap sends 0.
        if (attence_on != null) {
            if (attence_on.equals("0")) {
                attendance_on_remind.setBackgroundResource(R.drawable.switch_1);
                count = 1;
            } else {
                attendance_on_remind.setBackgroundResource(R.drawable.switch_2);
                count = 0;
            }
        } else {
            attendance_on_remind.setBackgroundResource(R.drawable.switch_2);
            count = 0;
        }
        ll_manager_set = (LinearLayout) findViewById(R.id.ll_manager_set);
        // The manager extra must be present, since equals is called on it. The block is visible
        // only when the manager id matches the stored user_id.
        if (manager.equals(user_id)) {
            ll_manager_set.setVisibility(View.VISIBLE);
        } else {
            ll_manager_set.setVisibility(View.GONE);
        }
        work_notice_remind = (ImageView) findViewById(R.id.work_notice_remind);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        //上午上班时间
        tv_start_work = (TextView) findViewById(R.id.tv_start_work);
        //下午下班时间
        tv_off_work = (TextView) findViewById(R.id.tv_off_work);
        tv_clock_location_name = (TextView) findViewById(R.id.tv_clock_location_name);
        tv_work_day = (TextView) findViewById(R.id.tv_work_day);
        tv_clock_range = (TextView) findViewById(R.id.tv_clock_range);
        tv_clock_in_alert = (TextView) findViewById(R.id.tv_clock_in_alert);
        rl_start_work = (RelativeLayout) findViewById(R.id.rl_start_work);
        rl_finish_work = (RelativeLayout) findViewById(R.id.rl_finish_work);
        rl_set_day = (RelativeLayout) findViewById(R.id.rl_set_day);
        rl_set_distance = (RelativeLayout) findViewById(R.id.rl_set_distance);
        rl_set_ahead_time_on = (RelativeLayout) findViewById(R.id.rl_set_ahead_time_on);
        rl_set_location = (RelativeLayout) findViewById(R.id.rl_set_location);
    }

    /**
     * Parity counter for the attendance switch. Odd means it currently shows switch_1 (off) and
     * the next tap sends 1, and even means it shows switch_2 and the next tap sends 0.
     */
    int count;
    /** Parity counter for the clock reminder switch, seeded in getData from clock_alert: odd sends 1. */
    int alertCount = 1;

    /**
     * The rows and the back icon share the activity's onClick, while the two switches use their
     * own listeners that drive the parity counters.
     */
    private void bindListeners() {
        attendance_on_remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The icon changes and the counter advances before the server answers. Example:
                // count 1 shows switch_2, sends 1 and becomes 2, and on failure update steps it
                // back to 1.
                if (count % 2 != 0) {
                    attendance_on_remind.setBackgroundResource(R.drawable.switch_2);
                    update(1);

                    count++;
                } else {
                    attendance_on_remind.setBackgroundResource(R.drawable.switch_1);
                    update(0);
                    count++;

                }

            }

        });
        rl_start_work.setOnClickListener(this);
        rl_finish_work.setOnClickListener(this);
        rl_set_day.setOnClickListener(this);
        rl_set_distance.setOnClickListener(this);
        rl_set_ahead_time_on.setOnClickListener(this);
        rl_set_location.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        // Same pattern as the attendance switch, but through the key-based update with key
        // "clock_alert". Before getData seeds alertCount, the counter starts at 1, so an early tap
        // sends 1.
        work_notice_remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertCount % 2 != 0) {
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
     * Sends the attendance on/off flag as a JSON PUT body with project_group_id, attendance_on and
     * unit_id. Only errcode "200" sets result 10004 and closes the screen. Any other errcode only
     * shows a toast, and a network failure restores the switch and shows a toast.
     */
    private void update(Object attendance_on) {
        // The stored token goes out unchanged as the Authorization header.
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.updateAttendanceOn;

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, Object> hasMap = new HashMap<>();
        hasMap.put("project_group_id", project_group_id);
        hasMap.put("attendance_on", attendance_on);
        hasMap.put("unit_id", unit_id);
        Gson gson = new Gson();
        try {
            // The UTF-8 charset always exists in Java, so this catch is never taken in practice.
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
            public void onFailure(HttpException arg0, String arg1) {
                // Undoes the increment made by the tap so that the parity again matches the server
                // state. Example: count 2 drops to 1, which is odd, so switch_1 is shown again.
                count--;
                attendance_on_remind.setBackgroundResource(count % 2 != 0 ? R.drawable.switch_1 : R.drawable.switch_2);
                ToastUtils.shortgmsg(context, "设置失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");

                    // errcode is compared as text, so a numeric 200 in the JSON still matches only
                    // after getString turns it into "200". A JSONException is logged and shows no
                    // toast.
                    if (errcode.equals("200")) {
                        Intent in = new Intent();
                        CheckOnWorkSettingActivity.this.setResult(10004, in);
                        ToastUtils.shortgmsg(context, "设置成功");
                        finish();

                    } else {
                        ToastUtils.shortgmsg(context, "设置失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Each editor screen receives project_group_id. The request codes differ, 10001 or 10002, but
     * onActivityResult ignores them and reloads in every case.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                Intent intent = new Intent();
                // Result code 10002 tells the caller that the user backed out, whereas update
                // reports 10004 after a successful attendance change.
                CheckOnWorkSettingActivity.this.setResult(10002, intent);
                finish();
                break;
            case R.id.rl_start_work:
                Intent intent1 = new Intent(this, SetTimeActivity.class);
                intent1.putExtra("project_group_id", project_group_id);
                // The "from" extra is what lets one SetTimeActivity edit either the start time or
                // the off time.
                intent1.putExtra("from", "start_work_time");
                startActivityForResult(intent1, 10001);
                break;
            case R.id.rl_finish_work:
                Intent intent2 = new Intent(this, SetTimeActivity.class);
                intent2.putExtra("project_group_id", project_group_id);
                intent2.putExtra("from", "off_work_time");
                startActivityForResult(intent2, 10001);
                break;
            case R.id.rl_set_day:
                Intent intent3 = new Intent(this, SetDayActivity.class);
                intent3.putExtra("project_group_id", project_group_id);
                startActivityForResult(intent3, 10001);
                break;

            case R.id.rl_set_location:
                Intent intent7 = new Intent(this, SetLocationActivity.class);
                intent7.putExtra("project_group_id", project_group_id);
                startActivityForResult(intent7, 10002);
                break;

            case R.id.rl_set_distance:
                Intent intent4 = new Intent(this, SetDistanceActivity.class);
                intent4.putExtra("project_group_id", project_group_id);
                startActivityForResult(intent4, 10001);
                break;
            case R.id.rl_set_ahead_time_on:
                Intent intent5 = new Intent(this, SetAheadTimeActivity.class);
                intent5.putExtra("project_group_id", project_group_id);
                startActivityForResult(intent5, 10001);
                break;

        }
    }

    /**
     * loadStart shows the loading state. Failure switches to the no-network state, a non-200
     * errcode switches to the no-data state, and success fills every row and may trigger reverse
     * geocoding.
     */
    private void getData() {
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);
        // The project group id is appended as a path segment, so a null id from the intent becomes
        // the text "null" in the URL.
        String url = ConstantUtils.getAttendanceSetting + "/" + project_group_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.i("getAttendanceSetting", arg0.result.toString());
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");

                    // msg is itself a JSON string that must be parsed a second time to reach the
                    // "setting" object.
                    if (errcode.equals("200")) {
                        JSONObject jsonObject = new JSONObject(msg);
                        JSONObject setting = jsonObject.getJSONObject("setting");
                        // Each getInt or getString throws JSONException when its key is missing or
                        // mistyped. The catch below then stops the update, so rows after the
                        // failing key keep their old text.
                        int start_work_time = setting.getInt("start_work_time");
                        tv_start_work.setText(TimeTools.parseTimeS(String.valueOf(start_work_time)) + "");
                        int off_work_time = setting.getInt("off_work_time");
                        tv_off_work.setText(TimeTools.parseTimeS(String.valueOf(off_work_time)) + "");
                        int clock_alert = setting.getInt("clock_alert");
                        // Example: clock_alert 1 gives alertCount 0 (even) and shows switch_2, so
                        // the next tap sends 0. Any other value gives 1 and shows switch_1.
                        alertCount = clock_alert == 1 ? 0 : 1;
                        if (clock_alert == 1) {
                            work_notice_remind.setBackgroundResource(R.drawable.switch_2);
                        } else {
                            work_notice_remind.setBackgroundResource(R.drawable.switch_1);
                        }

                        int attendance_setting_id = setting.getInt("attendance_setting_id");
                        String clock_location_name = setting.getString("clock_location_name");
                        tv_clock_location_name.setText(clock_location_name);
                        String work_day = setting.getString("work_day");
                        String show_days = "";
                        String show_day = "";
                        // Each digit from 1 to 7 maps to a weekday label, Monday through Sunday.
                        // Example: "135" becomes "周一,周三,周五,". Any other character appends the
                        // previous label again, or an empty entry when it comes first.
                        for (int i = 0; i < work_day.length(); i++) {
                            char data = work_day.charAt(i);
                            if (String.valueOf(data).equals("1")) {
                                show_day = "周一";
                            } else if (String.valueOf(data).equals("2")) {
                                show_day = "周二";
                            } else if (String.valueOf(data).equals("3")) {
                                show_day = "周三";
                            } else if (String.valueOf(data).equals("4")) {
                                show_day = "周四";
                            } else if (String.valueOf(data).equals("5")) {
                                show_day = "周五";
                            } else if (String.valueOf(data).equals("6")) {
                                show_day = "周六";
                            } else if (String.valueOf(data).equals("7")) {
                                show_day = "周日";
                            }
                            // Every label, including the last one, is followed by a comma.
                            show_days += show_day + ",";
                        }
                        tv_work_day.setText(show_days);

                        int clock_range = setting.getInt("clock_range");
                        tv_clock_range.setText(clock_range + "米");
                        int clock_in_alert = setting.getInt("clock_in_alert");
                        tv_clock_in_alert.setText("提前" + clock_in_alert + "分钟");
                        String clock_location = setting.getString("clock_location");
                        // The value must have the form "latitude,longitude" and split at its first
                        // comma. Example: "30.5,114.3" gives latitude 30.5 and longitude 114.3. An
                        // empty value leaves the map where it was and shows a toast.
                        if (!clock_location.equals("")) {

                            // With no comma, indexOf returns -1 and substring throws. With
                            // non-numeric parts, Double.valueOf throws. Neither error is a
                            // JSONException.
                            Double latitude = Double.valueOf(clock_location.substring(0, clock_location.indexOf(",")));
                            Double longitude = Double.valueOf(clock_location.substring(clock_location.indexOf(",") + 1, clock_location.length()));
                            latLonPoint = new LatLonPoint(latitude, longitude);
                            // Reverse geocoding only gates the map move. The camera and marker go
                            // to latLonPoint after a successful result with a formatted address,
                            // and the address text itself is never shown.
                            getAddress(latLonPoint);
                        } else {
                            ToastUtils.shortgmsg(context, "数据异常");
                        }

                    } else {
                        loadNoData();
                        ToastUtils.shortgmsg(context, "没有数据");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Re-issues the settings request after a network or no-data state.
     */
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    /**
     * Generic key/value update. The shown code uses it only for "clock_alert", and the switch
     * rollback applies to that key alone.
     */
    private void update(final String key, Object value) {
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.updateAttendanceSetting;

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, Object> hasMap = new HashMap<>();
        hasMap.put("value", value);
        hasMap.put("project_group_id", project_group_id);
        hasMap.put("key", key);
        hasMap.put("unit_id", unit_id);
        Gson gson = new Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // On success this sets result 10001 but keeps the screen open, so a later setResult
        // replaces it, for example 10002 from the back icon.
        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Network failures for other keys leave the UI unchanged and show no toast.
                if ("clock_alert".equals(key)) {
                    revertAlertSwitch();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                loadSuccess();
                Log.i("updateAttendance", arg0.result.toString());
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");

                    // Same text comparison as the attendance update. Here a non-"200" errcode
                    // restores the reminder switch.
                    if (errcode.equals("200")) {
                        Intent in = new Intent();
                        CheckOnWorkSettingActivity.this.setResult(10001, in);
                        ToastUtils.shortgmsg(context, "设置成功");
                    } else if ("clock_alert".equals(key)) {
                        // A JSONException in the reply is logged without rolling back, so the
                        // switch keeps its new state.
                        revertAlertSwitch();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reverses the tap's increment and repaints from the restored parity. Example: alertCount 0
     * shows switch_2, a tap makes it 1 with switch_1, and a rollback returns it to 0 and switch_2.
     */
    private void revertAlertSwitch() {
        alertCount--;
        work_notice_remind.setBackgroundResource(alertCount % 2 != 0 ? R.drawable.switch_1 : R.drawable.switch_2);
        ToastUtils.shortgmsg(context, "设置失败");
    }

    /**
     * Reloads after any return from a child screen, including a cancelled one, so every row is
     * refreshed and the location is reverse-geocoded again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getData();
    }
}
