/*
 * Shows on an AMap 2D map the path recorded for one project member on one day. The user picks the
 * member from a horizontal strip of avatars and the day from a CalendarView. onCreate reads
 * project_group_id, token, user_id and user_type_id from SpUtils, builds the views and map, then
 * loads the member list with getPeople and today's path with getData. Each getData response
 * replaces pathList and line; setMapData turns every path point into a red marker while filling
 * line, and setUpMap draws line as a polyline. The selected member (currentSelectUserId) and day
 * (time) are shared by the avatar and calendar handlers, which clear the map before fetching
 * again.
 */
package com.mellezo.ejianli.ui.dynamicmanagement;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.GetUsersOfProjectGroup;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.ui.personnel.Calendar.CalendarView;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.CircleImageView;
import com.mellezo.ejianli.view.MapContainer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the map's LocationSource, so the my-location layer gets fixes through activate and
 * deactivate, and as the AMapLocationListener that receives those fixes from mlocationClient.
 */
public class WorkPathActivity extends BaseActivity implements View.OnClickListener, LocationSource,
        AMapLocationListener {
    private ImageView iv_back;
    private GetUsersOfProjectGroup getUsersOfProjectGroup;
    private CalendarView calendar;
    private LinearLayout ll_people_list, ll_people_list_parent;
    private HorizontalScrollView hsv_people_list;
    private MapView map_view;
    private AMap aMap;
    private View mapIcon;
    private TextView show_calendar;
    private TextView hide_calendar;
    private ImageView iv_map_icon;
    private TextView tv_day_detail;
    private ScrollView sv_content;
    private MapContainer map_container;
    private RelativeLayout ll_personnel_title, rl_riqi;
    private TextView tv_project_name;
    private ProgressBar pb;

    /**
     * Holds one Marker per entry of pathList and is rebuilt by setMapData; clearing this list does
     * not remove markers from the map, which only aMap.clear() in the callers does.
     */
    private List<Marker> markers = new ArrayList<Marker>();
    private String date = null;
    /**
     * Start of the selected day as a timestamp from TimeTools.date2TimeStamp; it is sent as text
     * to getData and kept across member switches, so an avatar tap reuses the chosen day.
     */
    private Long time;
    private String project_group_id;
    private String token;
    SimpleDateFormat formatter;
    private String content;
    private BitmapUtils bitmapUtils;
    /**
     * Path points of the last non-empty getData response, in server order; addIconView reads them
     * by index.
     */
    private List<PathInfo.PathsBean> pathList = new ArrayList<>();

    private List<GetUsersOfProjectGroup.User> users = new ArrayList<>();

    private View pwView;
    private String user_type_id, user_id;
    /**
     * Null until an avatar is tapped; while it is null or empty the calendar handler loads the
     * path of user_id instead.
     */
    private String currentSelectUserId;
    boolean isUpdate = false;
    /**
     * Posts work to the main thread so it runs after the current UI changes are processed.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setViewLoad(R.layout.activity_check_on_work_guiji, R.id.ll_personnel_title, R.id.tv_title_personnel);
        // fetchIntent must run before getPeople and getData, which send token and
        // project_group_id; bindViews must precede getPeople because its callback adds avatars
        // into ll_people_list.
        this.fetchIntent();
        this.bindViews();
        getPeople();
        this.bindListeners();
        // The MapView receives the saved state before initDatas takes its AMap, which every later
        // clear, marker and camera call uses.
        map_view.onCreate(arg0);
        initDatas();
        // formatter is also used by getWeekOfDate, so it is set before the first header text is
        // built.
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        date = formatter.format(curDate);
        if (date != null) {
            try {
                tv_day_detail.setText(date + "  " + getWeekOfDate(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The yyyy-MM-dd string is turned back into a timestamp, so time marks the start of
            // the day rather than the current instant.
            time = TimeTools.date2TimeStamp(date, "yyyy-MM-dd");
            aMap.clear();
            // For a user_type_id other than "103" the own path of user_id is loaded here; the
            // "103" case loads it below after hiding the avatar strip, so each branch fetches
            // once.
            if (!"103".equals(user_type_id)) {
                getData(user_id, time + "");
            }
        }
        UtilLog.e("tag", user_type_id + "--user_type_id");
        if ("103".equals(user_type_id)) {
            ll_people_list_parent.setVisibility(View.GONE);
            getData(user_id, time + "");
        } else {
            ll_people_list_parent.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Requests the project group's members with user_type_id fixed to "199", appends the parsed
     * users to users and builds the avatar strip. A response whose errcode is not "200", a parse
     * error or a network failure only logs, and the strip stays empty.
     */
    private void getPeople() {
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("user_type_id", "199");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, //请求方式
                ConstantUtils.getPgUsers, //请求地址
                params,  //请求的参数封装
                new RequestCallBack<String>() {
                    // 请求成功
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        UtilLog.e("tag", arg0.result);
                        try {
                            JSONObject json = new JSONObject(arg0.result);
                            String str = json.getString("errcode");
                            String msg = json.getString("msg");
                            if (str.equals("200")) {
                                GetUsersOfProjectGroup getUsersOfProjectGroup
                                        = JsonUtils.ToGson(msg, GetUsersOfProjectGroup.class);
                                // Users are appended, not replaced, and initPeople then adds an
                                // avatar for every entry in users.
                                users.addAll(getUsersOfProjectGroup.users);
                                initPeople();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // 请求失败
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        UtilLog.e("tag", "网络请求失败" + arg0 + "--;r" + arg1);
                    }
                });
    }

    /**
     * Inflates one avatar item for user, loads user_pic into the round image with a default avatar
     * shown while loading or on failure, and appends it to ll_people_list with a 5dp right margin.
     */
    private void addPeople(final GetUsersOfProjectGroup.User user) {
        bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(context).inflate(R.layout.item_head_icon_path, null);
        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_parent_base_item_head_icon);
        final TextView tv = (TextView) view.findViewById(R.id.tv_name_base_item_head_icon);
        final CircleImageView cir = (CircleImageView) view.findViewById(R.id.civ_base_item_head_icon);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = Util.dip2px(context, 5);
        //配置默认加载中图片(资源ID)
        bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
        //配置默认加载失败图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
        //显示网络图片
        bitmapUtils.display(cir, user.user_pic);
        tv.setText(user.name);
        ll_people_list.addView(view, params);
        // The scroll is posted rather than called directly, so the jump to the right end happens
        // after the new item's addition has been processed.
        handler.post(new Runnable() {
            public void run() {
                hsv_people_list.fullScroll(ScrollView.FOCUS_RIGHT);
            }
        });
        // The tag is the item's index in ll_people_list (first item 0, third item 2). The click
        // handler compares it with every child so that only the tapped name gets the red
        // background.
        view.setTag(ll_people_list.getChildCount() - 1);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is cleared first, so the previous member's markers and line disappear
                // even if the new request returns no paths.
                aMap.clear();
                int index = (Integer) v.getTag();
                tv.setBackgroundResource(R.drawable.com_tab_red);
                for (int i = 0; i < ll_people_list.getChildCount(); i++) {
                    if (index != i) {
                        ll_people_list.getChildAt(i).findViewById(R.id.tv_name_base_item_head_icon).
                        setBackgroundResource(R.drawable.com_tab_normal);
                    } else {
                        ll_people_list.getChildAt(i).findViewById(R.id.tv_name_base_item_head_icon).
                        setBackgroundResource(R.drawable.com_tab_red);
                    }
                }
                // Remembering the member makes a later date pick reload this member rather than
                // the logged-in user.
                currentSelectUserId = user.user_id;
                getData(user.user_id, time + "");

            }
        });
    }

    /**
     * Forwards the lifecycle to the MapView, as onPause and onDestroy also do.
     */
    public void onResume() {
        super.onResume();
        map_view.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        map_view.onPause();
    }

    /**
     * Takes the AMap once and centres it on a fixed point at zoom 20 until a loaded path moves the
     * camera. It then turns on the my-location layer with this activity as its LocationSource, so
     * the map gets fixes through activate and deactivate.
     */
    private void initDatas() {
        if (aMap == null) {
            aMap = map_view.getMap();
        }
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(39.90960456049752, 116.3972282409668)));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(20));
        aMap.setMyLocationEnabled(true);
        aMap.setLocationSource(this);
        UiSettings uiSettings = aMap.getUiSettings();  //获得地图控制组件
        uiSettings.setScaleControlsEnabled(true);        //设置显示控制比例尺
        uiSettings.setZoomControlsEnabled(true);      //设置显示控制按钮
        uiSettings.setMyLocationButtonEnabled(true);  //设置显示定位按钮
        uiSettings.setCompassEnabled(true);          //设置显示指南针
    }

    /**
     * Rebuilds markers from pathList in order. addIconView also appends each parsed point to line,
     * so this must run before setUpMap(line), and line must already have been cleared, as getData
     * does.
     */
    private void setMapData() {
        markers.clear();
        for (int i = 0; i < pathList.size(); i++) {
            addIconView(i);
            Log.e("tag", "!!!!!!!!!!" + i);
        }

        aMap.setLocationSource(this);


    }

    /**
     * With no members the whole strip is hidden; otherwise one avatar per user is added in list
     * order, so avatar tags follow that order.
     */
    private void initPeople() {
        if (users.size() > 0) {
            for (int i = 0; i < users.size(); i++) {
                addPeople(users.get(i));
            }
        } else {
            ll_people_list_parent.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a marker for pathList[position] and uses an inflated red pin layout as its icon. The
     * location string is split at its first comma, left part as latitude and right part as
     * longitude: "30.5,114.3" gives LatLng(30.5, 114.3), which becomes the marker position and the
     * next point of line. A location without a comma adds no point to line and sets no position on
     * the marker option.
     */
    private void addIconView(int position) {
        mapIcon = View.inflate(context, R.layout.project_name_map, null);
        LinearLayout layout = (LinearLayout) mapIcon
                .findViewById(R.id.ll_all);
        iv_map_icon = (ImageView) mapIcon.findViewById(R.id.iv_map_icon);
        iv_map_icon.setBackgroundResource(R.drawable.location_red);

        MarkerOptions markerOption = new MarkerOptions();
        if (pathList.get(position).location.contains(",")) {
            double loc_lat = Double.parseDouble(pathList.get(position)
                    .location.substring(0, pathList.get(position).location.indexOf(",")));

            double loc_lon = Double.parseDouble(pathList.get(position)
                    .location.substring(pathList.get(position).location.indexOf(",") + 1));
            Log.e("tag", loc_lat + "@@" + loc_lon + "!!" + position);
            LatLng lat = new LatLng(loc_lat, loc_lon);
            markerOption.position(lat);
            line.add(lat);
        }
        markerOption.icon(BitmapDescriptorFactory.fromView(mapIcon));
        markerOption.visible(true);
        Marker marker = aMap.addMarker(markerOption);
        markers.add(marker);
    }

    /**
     * Draws list as one red, geodesic polyline of width 10. With fewer than two points nothing is
     * drawn, so a day with a single location shows only its marker.
     */
    public void setUpMap(List<LatLng> list) {
        if (list.size() > 1) {
            PolylineOptions polt = new PolylineOptions();
            for (int i = 0; i < list.size(); i++) {
                polt.add(list.get(i));
            }
            polt.width(10).geodesic(true).color(Color.parseColor("#c00c0d"));
            aMap.addPolyline(polt);
        }

    }


    /**
     * Set by activate and cleared by deactivate; onLocationChanged hands fixes to the map only
     * while this is non-null.
     */
    LocationSource.OnLocationChangedListener mListener;
    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;

    /**
     * Called by the map's location layer. The listener is replaced on each call, but the client is
     * created and started only when none exists, so repeated activation reuses it.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        if (mlocationClient == null) {

            mlocationClient = new AMapLocationClient(context);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为持续定位、高精度定位模式
            mLocationOption.setOnceLocation(false);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数


            mlocationClient.setLocationOption(mLocationOption);

            // Although the option asks for continuous fixes, onLocationChanged stops the client
            // after the first result, success or error, so each start yields one fix.
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Stops and destroys the client and drops the reference, so the next activate builds a new
        // one.
        mListener = null;
        if (mlocationClient != null) {

            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 定位成功之后的回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes arriving after deactivate are ignored because mListener is null then. An error
        // code of 0 hands the fix to the map; any other code is logged with its text.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);//显示当前位置
                mlocationClient.stopLocation();

            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
                mlocationClient.stopLocation();
            }
        }
    }

    /**
     * Points of the current path in pathList order, shared by getData (clears), addIconView
     * (appends) and setUpMap (draws).
     */
    List<LatLng> line = new ArrayList<>();

    double loc_lat;
    double loc_lon;

    /**
     * Parses pTime with formatter (yyyy-MM-dd) and maps Calendar.DAY_OF_WEEK, which runs from 1
     * for Sunday to 7 for Saturday, onto weekDays by subtracting one: Sunday 1 gives index 0,
     * Saturday 7 gives index 6. It throws ParseException for text not in that pattern, and
     * formatter must already be set.
     */
    public String getWeekOfDate(String pTime) throws ParseException {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

        Calendar cal = Calendar.getInstance();
        cal.setTime(formatter.parse(pTime));

        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;

        if (w < 0)
            w = 0;

        return weekDays[w];
    }

    /**
     * Loads session values from SpUtils, not from the Intent. user_type_id is the stored int as
     * text, so a missing value becomes "0", which never equals "103".
     */
    private void fetchIntent() {
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
        token = SpUtils.getInstance(context).get("token", null);
        user_id = SpUtils.getInstance(context).get("user_id", null);
        user_type_id = SpUtils.getInstance(context).getInt("project_user_type_id", 0) + "";
    }

    /**
     * Looks up every view used later and hands sv_content to both map_container and calendar.
     */
    private void bindViews() {
        calendar = (CalendarView) findViewById(R.id.calendar);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        hsv_people_list = (HorizontalScrollView) findViewById(R.id.hsv_people_list);
        ll_people_list_parent = (LinearLayout) findViewById(R.id.ll_people_list_parent);
        ll_people_list = (LinearLayout) findViewById(R.id.ll_people_list);
        show_calendar = (TextView) findViewById(R.id.show_calendar);
        hide_calendar = (TextView) findViewById(R.id.hide_calendar);
        tv_day_detail = (TextView) findViewById(R.id.tv_day_detail);
        map_view = (MapView) findViewById(R.id.map);
        sv_content = (ScrollView) findViewById(R.id.sv_content);
        rl_riqi = (RelativeLayout) findViewById(R.id.rl_riqi);
        map_container = (MapContainer) findViewById(R.id.map_container);
        ll_personnel_title = (RelativeLayout) findViewById(R.id.ll_personnel_title);

        map_container.setScrollView(sv_content);
        calendar.setScrollView(sv_content);
    }

    private void bindListeners() {
        iv_back.setOnClickListener(this);
        show_calendar.setOnClickListener(this);
        hide_calendar.setOnClickListener(this);
        // Formats the picked day and shows it with its weekday. It stores its timestamp in time,
        // clears the map and loads the path of the selected member, or of user_id while no avatar
        // has been tapped.
        calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                clickDays = sdf.format(date);
                try {
                    tv_day_detail.setText(sdf.format(date) + "  " + getWeekOfDate(sdf.format(date)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                time = TimeTools.date2TimeStamp(clickDays, "yyyy-MM-dd");

                aMap.clear();
                if (StringUtil.isNullOrEmpty(currentSelectUserId)) {
                    getData(user_id, time + "");
                } else {
                    getData(currentSelectUserId, time + "");
                }

            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });

        // Each month change starts a GetCalendarsOfMonthTask for the newly shown month.
        calendar.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener() {

            @Override
            public void onChangedToPreMonth(Date dateOfMonth) {
                new GetCalendarsOfMonthTask(dateOfMonth).execute();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(dateOfMonth);
                int y = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DATE);
            }

            @Override
            public void onChangedToNextMonth(Date dateOfMonth) {
                new GetCalendarsOfMonthTask(dateOfMonth).execute();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(dateOfMonth);
                int y = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DATE);
            }
        });

        // The current month is prepared once, when the listeners are bound.
        new GetCalendarsOfMonthTask(Calendar.getInstance().getTime()).execute();

    }

    String clickDays;

    /**
     * Builds the calendar lists for the month of dateOfMonth off the main thread and keeps them in
     * calsList. onPostExecute runs on the main thread and reads them only when more than one list
     * was built.
     */
    class GetCalendarsOfMonthTask extends AsyncTask<Object, Object, String> {

        Date dateOfMonth;
        List<List<Calendar>> calsList;

        public GetCalendarsOfMonthTask(Date dateOfMonth) {
            this.dateOfMonth = dateOfMonth;
        }

        @Override
        protected String doInBackground(Object... arg0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateOfMonth);
            // Calendar.MONTH is zero-based, so one is added here and getCalendarsOfMonth subtracts
            // it again: January is 0, sent as "1", then parsed back to 0.
            calsList = getCalendarsOfMonth("" + cal
                    .get(Calendar.YEAR), "" + (cal.get(Calendar.MONTH) + 1));

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (null != calsList && calsList.size() > 1) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateOfMonth);
            }
        }

    }

    /**
     * Returns two lists, of 15 and 21 Calendar values, each set to 00:00:00 on a day drawn at
     * random from 1 to 30 of the given month. Calendar is lenient by default, so day 30 in a
     * 29-day month rolls over to the first day of the next month.
     */
    private List<List<Calendar>> getCalendarsOfMonth(String year, String month) {
        List<List<Calendar>> data = new ArrayList<List<Calendar>>();

        int yearI = Integer.parseInt(year);
        int monthI = Integer.parseInt(month) - 1;

        List<Calendar> feeds = new ArrayList<Calendar>();
        for (int i = 0; i < 15; i++) {

            int day = new Random().nextInt(30) + 1;
            Calendar cal = Calendar.getInstance();
            cal.set(yearI, monthI, day, 0, 0, 0);

            feeds.add(cal);
        }
        data.add(feeds);

        List<Calendar> calendars = new ArrayList<Calendar>();
        for (int i = 0; i < 21; i++) {

            int day = new Random().nextInt(30) + 1;
            Calendar cal = Calendar.getInstance();
            cal.set(yearI, monthI, day, 0, 0, 0);

            calendars.add(cal);
        }
        data.add(calendars);
        return data;
    }

    /**
     * Handles the back button and the two calendar toggles. The toggles swap which of
     * show_calendar and hide_calendar is visible and resize the map to fit beside the calendar.
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                Intent intent = new Intent();
                // Returns result code 10002 with an empty Intent to the caller before closing.
                setResult(10002, intent);
                finish();
                break;
            case R.id.show_calendar:
                calendar.setVisibility(View.VISIBLE);
                show_calendar.setVisibility(View.GONE);
                hide_calendar.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams showparams = map_view.getLayoutParams();
                // With the calendar open, the map is fixed at 210dp.
                showparams.height = Util.dip2px(context, 210);
                map_view.setLayoutParams(showparams);
                break;
            case R.id.hide_calendar:
                calendar.setVisibility(View.GONE);
                show_calendar.setVisibility(View.VISIBLE);
                hide_calendar.setVisibility(View.GONE);
                ViewGroup.LayoutParams hideparams = map_view.getLayoutParams();
                // With the calendar closed, the map takes the screen height less the title bar,
                // 50dp, the date row and the avatar strip. A 1920px screen with a 144px title,
                // 50dp = 150px at 3x density, a 120px date row and a 200px strip leaves 1306px.
                // These are measured heights, so each is 0 until its view has been laid out.
                hideparams.height = Util.getScreenHeight(context) -
                        ll_personnel_title.getHeight() - Util.dip2px(context, 50) -
                        rl_riqi.getHeight() - ll_people_list_parent.getHeight();
                map_view.setLayoutParams(hideparams);
                break;

            default:
                break;
        }
    }


    /**
     * Fetches the path of path_user_id for the day starting at time and shows a progress dialog
     * until a response or failure arrives. Success with errcode "200" and a non-empty paths list
     * replaces pathList and line, moves the camera, then draws markers and the line. Any other
     * errcode shows msg as a toast. An empty paths list leaves pathList and line unchanged and
     * draws nothing, so the map stays as the caller cleared it.
     */
    private void getData(String path_user_id, String time) {
        Log.e("tag", path_user_id + "!!!!" + time);
        final Dialog dialog = Util.createProgressDialog(context, "正在切换人员...");
        dialog.show();
        // 请求路径
        String url = ConstantUtils.paths;
        // 1. 创建HttpUtils 提交数据的组件
        HttpUtils httpUtils = new HttpUtils();
        // 2. 创建参数集合 (key--要提交服务端的变量名  value--要提交服务端的值)
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("path_user_id", path_user_id + "");
        params.addQueryStringParameter("time", time + "");
        params.addQueryStringParameter("project_group_id", project_group_id);

        // 3. 提交数据
        // method--请求方式  GET/POST
        // url -- 请求路径
        // params -- 参数集合
        // callback -- 回调函数  数据请求成功 和 失败的回调
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            // 请求失败的回调
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // On failure only the dialog is closed; the map keeps the state the caller left,
                // which is cleared.
                dialog.dismiss();
            }

            // 请求成功的回调
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.e("tag", arg0.result.toString());
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        PathInfo pathInfo = JsonUtils.ToGson(msg, PathInfo.class);
                        if (pathInfo.paths != null && pathInfo.paths.size() > 0) {
                            pathList.clear();
                            line.clear();
                            pathList.addAll(pathInfo.paths);
                            if (pathList != null && pathList.size() > 0) {
                                // count limits the camera move to the first location containing a
                                // comma; later points fail the check, though the loop still walks
                                // the whole list.
                                int count = 0;
                                for (int i = 0; i < pathList.size(); i++) {
                                    if (pathList.get(i).location.contains(",") && 0 == count) {
                                        // For a single-comma string, split yields latitude then
                                        // longitude, the same order addIconView uses.
                                        String[] location = pathList.get(i).location.split(",");
                                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(
                                                new LatLng(Double.parseDouble(location[0]), Double.parseDouble(location[1]))));
                                        count++;
                                    }
                                }
                                // setMapData fills line, so it must run before setUpMap.
                                setMapData();
                                setUpMap(line);
                            }

                        }


                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Destroys the MapView and the location client, if deactivate has not already released it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        map_view.onDestroy();
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
    }

}
