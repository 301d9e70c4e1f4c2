/*
 * Shows one attendance clock record whose fields arrive as intent extras. fetchIntent reads the
 * extras and turns the "lat,lon" location into a point. bindViews fills the labels and up to four
 * photos, depending on status and tag. init then prepares the map and starts an asynchronous
 * reverse-geocode; its callback centres the camera and moves the marker. The MapView has to be
 * handed every lifecycle call, and status "4" turns off the map, the photos and the map setup.
 */
package com.mellezo.ejianli.ui.personnel;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.lidroid.xutils.BitmapUtils;
import com.mellezo.R;
import com.mellezo.ejianli.bean.AttendanceDetails;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ToastUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Receives reverse-geocode results through the listener interface. The class has no
 * forward-geocode lookups of its own, which is why onGeocodeSearched is empty.
 */
public class CheckOnWorkDetailActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener{
    private String attendance_detail_id;//详情ID
    private String clock_time;
    private String clock_location_name;
    private String clock_location_address;
    private String clock_location;
    private String comment;//备注
    private String tag;//打卡类型 1:上班打卡 2：下班打卡 其他:外出打卡
    private String status;//状态 0:正常 1：迟到 2：早退 3：迟到并早退 4：缺卡
    private String from;//入口: note 时可修改，其他仅可查看
    private RelativeLayout rl_change_more;
    private ImageView iv_back;
    private MapView mapView;//地图视图
    /**
     * Which photo slot (0 to 3) the next upImage call fills; the loop in bindViews sets it just
     * before each call.
     */
    private int chooseImage;
    private ImageView iv_photo_1;
    private ImageView iv_photo_2;
    private ImageView iv_photo_3;
    private ImageView iv_photo_4;
    private TextView tv_clock_type;
    private TextView tv_clock_time;
    private TextView tv_clock_location_name;
    private TextView tv_clock_location_detail;
    /**
     * Photo entries deserialized from the "imgs" extra; each entry's getMime value is the path
     * handed to BitmapUtils.
     */
    List<AttendanceDetails.MsgBean.DetailsBean.ImgsBean> imgs;
    private TextView tv_clock_commit;

    private GeocodeSearch geocoderSearch;
    /**
     * Left null when the "clock_location" extra is empty; in that case no geocode request is sent.
     */
    private LatLonPoint latLonPoint;
    private String addressName;
    private AMap aMap;
    /**
     * Created once in init, centred on its icon, and only moved by the geocode callback.
     */
    private Marker regeoMarker;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setViewLoad(R.layout.activity_check_on_work_detail,R.id.ll_personnel_title,R.id.tv_title_personnel);
        mapView = (MapView)findViewById(R.id.map);
        // The MapView must get the saved state here, and the later lifecycle calls below, to
        // manage its own map state.
        mapView.onCreate(arg0);
        // Order matters: mapView must be found before bindViews, which may hide it. fetchIntent
        // must run before bindViews and init, which read status, tag, imgs and latLonPoint.
        fetchIntent();
        bindViews();
        bindListeners();
        init();
    }

    private void init() {


        // For a missing clock (status "4"), aMap, regeoMarker and geocoderSearch stay null. That
        // is harmless only because getAddress is called from nowhere else.
        if (!status.equals("4")) {
            if (aMap == null) {
                aMap = mapView.getMap();
                regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.localtion_point))));

            }
            // The listener must be set before getAddress sends its query, because the answer comes
            // back asynchronously in onRegeocodeSearched.
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
            aMap.getUiSettings().setZoomControlsEnabled(false);//不显示缩放
            if (latLonPoint != null) {
                getAddress(latLonPoint);
            }
        }
    }

    private void fetchIntent() {
        Intent intent = this.getIntent();
        imgs = (List<AttendanceDetails.MsgBean.DetailsBean.ImgsBean>) this.getIntent().getSerializableExtra("imgs");
        clock_time = intent.getStringExtra("clock_time");
        clock_location_name = intent.getStringExtra("clock_location_name");
        clock_location_address = intent.getStringExtra("clock_location_address");
        comment = intent.getStringExtra("comment");
        tag = intent.getStringExtra("tag");
        status = intent.getStringExtra("status");
        from = intent.getStringExtra("from");
        clock_location = intent.getStringExtra("clock_location");
        attendance_detail_id = intent.getStringExtra("attendance_detail_id");
        // Example: "31.2,121.5" has its comma at index 4, so substring(0, 4) gives the latitude
        // "31.2" and substring(5) gives the longitude "121.5".
        if (!clock_location.equals("")) {
            // 格式为 "纬度,经度"
            Double latitude = Double.valueOf(clock_location.substring(0, clock_location.indexOf(",")));
            Double longitude = Double.valueOf(clock_location.substring(clock_location.indexOf(",") + 1, clock_location.length()));
            latLonPoint = new LatLonPoint(latitude, longitude);
        }
    }

    private void bindViews() {
        iv_photo_1 = (ImageView) findViewById(R.id.iv_photo_1);
        // onClick below has no case for the photo ids, so clicks on them reach only BaseActivity's
        // handler.
        iv_photo_1.setOnClickListener(this);
        iv_photo_2 = (ImageView) findViewById(R.id.iv_photo_2);
        iv_photo_2.setOnClickListener(this);
        iv_photo_3 = (ImageView) findViewById(R.id.iv_photo_3);
        iv_photo_3.setOnClickListener(this);
        iv_photo_4 = (ImageView) findViewById(R.id.iv_photo_4);
        iv_photo_4.setOnClickListener(this);

        rl_change_more = (RelativeLayout)findViewById(R.id.rl_change_more);
        rl_change_more.setOnClickListener(this);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_clock_type = (TextView) findViewById(R.id.tv_clock_type);
        tv_clock_time = (TextView) findViewById(R.id.tv_clock_time);
        tv_clock_commit = (TextView) findViewById(R.id.tv_clock_commit);
        tv_clock_location_name = (TextView) findViewById(R.id.tv_clock_location_name);
        tv_clock_location_detail = (TextView) findViewById(R.id.tv_clock_location_detail);
        // Status "4" replaces every field with placeholder text and hides the photos and the map.
        if (status.equals("4")){
            tv_clock_type.setText("无数据");
            tv_clock_time.setText("无数据");
            tv_clock_location_name.setText("无数据");
            tv_clock_commit.setText("无备注");
            tv_clock_location_detail.setVisibility(View.INVISIBLE);
            iv_photo_1.setVisibility(View.INVISIBLE);
            iv_photo_2.setVisibility(View.INVISIBLE);
            iv_photo_3.setVisibility(View.INVISIBLE);
            iv_photo_4.setVisibility(View.INVISIBLE);
            mapView.setVisibility(View.GONE);
        } else {
            // Late (1) colours the time, early leave (2) colours the location name, and both (3)
            // colours both. Normal (0) leaves the layout colours unchanged.
            if (status.equals("0")) {
                // 正常状态保持默认颜色
            } else if (status.equals("1")) {
                tv_clock_time.setTextColor(getResources().getColor(R.color.bg_blue));
            } else if (status.equals("2")) {
                tv_clock_location_name.setTextColor(getResources().getColor(R.color.bg_blue));
            } else if (status.equals("3")) {
                tv_clock_time.setTextColor(getResources().getColor(R.color.bg_blue));
                tv_clock_location_name.setTextColor(getResources().getColor(R.color.bg_blue));
            }

            // Any tag other than "1" or "2", null included, is shown as an outing clock.
            if (tag.equals("1")) {
                tv_clock_type.setText("上班打卡");
            } else if (tag.equals("2")) {
                tv_clock_type.setText("下班打卡");
            } else {
                tv_clock_type.setText("外出打卡");
            }

            tv_clock_time.setText(clock_time);
            tv_clock_location_name.setText(clock_location_name);
            tv_clock_location_detail.setText(clock_location_address);
            // An empty comment shows the "no remark" text in place of a blank line.
            if (comment.equals("")){
                tv_clock_commit.setText("无备注");
            } else {
                tv_clock_commit.setText(comment);
            }
            // With zero images the first slot still stays visible, but it gets no picture. A list
            // longer than four matches no branch, so the layout's own visibility stays.
            if (imgs.size() == 0) {
                iv_photo_1.setVisibility(View.VISIBLE);
                iv_photo_2.setVisibility(View.INVISIBLE);
                iv_photo_3.setVisibility(View.INVISIBLE);
                iv_photo_4.setVisibility(View.INVISIBLE);
            } else if (imgs.size() == 1) {
                iv_photo_1.setVisibility(View.VISIBLE);
                iv_photo_2.setVisibility(View.INVISIBLE);
                iv_photo_3.setVisibility(View.INVISIBLE);
                iv_photo_4.setVisibility(View.INVISIBLE);
            } else if (imgs.size() == 2) {
                iv_photo_1.setVisibility(View.VISIBLE);
                iv_photo_2.setVisibility(View.VISIBLE);
                iv_photo_3.setVisibility(View.INVISIBLE);
                iv_photo_4.setVisibility(View.INVISIBLE);
            } else if (imgs.size() == 3) {
                iv_photo_1.setVisibility(View.VISIBLE);
                iv_photo_2.setVisibility(View.VISIBLE);
                iv_photo_3.setVisibility(View.VISIBLE);
                iv_photo_4.setVisibility(View.INVISIBLE);
            } else if (imgs.size() == 4) {
                iv_photo_1.setVisibility(View.VISIBLE);
                iv_photo_2.setVisibility(View.VISIBLE);
                iv_photo_3.setVisibility(View.VISIBLE);
                iv_photo_4.setVisibility(View.VISIBLE);
            }

            // Fills slots in list order: entry i goes to slot i+1.
            for (int i = 0; i < imgs.size(); i++) {
                chooseImage = i;
                upImage(imgs.get(i).getMime());
            }
        }

    }
    /**
     * Maps chooseImage to a view: chooseImage 2 gives case 3, which loads into iv_photo_3. Index 4
     * or above matches no case, so nothing is loaded for it. A new BitmapUtils is made on each
     * call.
     */
    private void upImage(String picturePath) {
        BitmapUtils util = new BitmapUtils(context);
        switch (chooseImage + 1) {
            case 1:
                util.display(iv_photo_1, picturePath);
                break;
            case 2:
                util.display(iv_photo_2, picturePath);
                break;
            case 3:
                util.display(iv_photo_3, picturePath);
                break;
            case 4:
                util.display(iv_photo_4, picturePath);
                break;
        }
    }
    private void bindListeners() {
        rl_change_more.setOnClickListener(this);
        iv_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Reports result code 10002 with an empty intent to whatever started this screen, then
            // closes it.
            case R.id.iv_back:
                Intent intent = new Intent();
                setResult(10002, intent);;
                finish();
                break;
            case R.id.rl_change_more:
                // Only the "note" entry may edit. It sends the record id, the comment and the same
                // image list to the change screen.
                if(from.equals("note")){
                    Intent change = new Intent(this, CheckOnWorkChangeActivity.class);
                    change.putExtra("attendance_detail_id",attendance_detail_id);
                    change.putExtra("comment",comment);
                    change.putExtra("imgs", (Serializable) imgs);
                    startActivityForResult(change, 10001);
                    // This screen finishes right after starting the change screen, so the change
                    // screen's result is not handled here; onActivityResult only calls super.
                    finish();
                } else {
                    ToastUtils.shortgmsg(context,"仅可查看");
                }
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
    /**
     * Required by the listener interface; this screen sends only reverse-geocode queries.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Resume, pause, save and destroy are each passed on to the MapView to match the
        // Activity's own lifecycle.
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
        // Lets the MapView keep its state in the same bundle that onCreate later passes back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
    /**
     * The parameter hides the field of the same name; the callback later reads the field, which
     * init passed in here.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        // Returns at once; the result is delivered on the listener set in init.
        geocoderSearch.getFromLocationAsyn(query);// 异步逆地理编码请求
    }
    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Any code other than success is shown to the user as the bare number.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            // The formatted address only decides whether the lookup counts as successful. The
            // address text shown on screen comes from the intent extras. On success the camera
            // zooms to level 15 on the clock point and the marker moves there.
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        AMapUtil.convertToLatLng(latLonPoint), 15));
                regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
            } else {
                // A successful call with no address or result shows a short "no result" toast, and
                // the map is left where it was.
                ToastUtils.shortgmsg(context,"无结果");
            }
        } else  {
            ToastUtils.shortgmsg(context, rCode+"");
        }
    }
}
