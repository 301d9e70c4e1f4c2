/*
 * Shows the details of one attendance clock record passed in through Intent extras: type, time,
 * location, comment, up to four photos and, where coordinates exist, a map centred on the clock
 * point. onCreate reads the extras first, then fills the views from them, then sets up the map and
 * starts an asynchronous reverse-geocode whose callback moves the camera and marker. A status of
 * "4" turns the screen into a no-data view and skips all map work. The edit entry opens the change
 * screen only when the caller marked the record as coming from "note"; otherwise a view-only toast
 * is shown.
 */
package com.mellezo.ejianli.ui.dynamicmanagement;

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
import com.mellezo.ejianli.ui.personnel.AMapUtil;
import com.mellezo.ejianli.ui.personnel.CheckOnWorkChangeActivity;
import com.mellezo.ejianli.utils.ToastUtils;

import java.io.Serializable;
import java.util.List;

public class CheckOnWorkDetailActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {


    private MapView mapView;
    private String tag;
    private ImageView iv_photo_1, iv_photo_2, iv_photo_3, iv_photo_4, iv_back;
    private RelativeLayout rl_change_more;
    private TextView tv_clock_type, tv_clock_time, tv_clock_location_name, tv_clock_location_detail, tv_clock_commit;
    /**
     * Index of the photo slot that upImage fills next; the loop in bindViews sets it before each
     * call, so the two must stay in step.
     */
    private int chooseImage = 0;
    private String clock_time, clock_location_name, clock_location_address, comment;
    private String status;
    private String from;
    private String attendance_detail_id;
    private String clock_location;
    private AMap aMap;
    private String addressName;
    private GeocodeSearch geocoderSearch;
    private Marker regeoMarker;
    private LatLonPoint latLonPoint;
    /**
     * Photo list from the "imgs" extra; bindViews calls size() on it whenever status is not "4",
     * so that extra must be present then.
     */
    List<AttendanceDetails.MsgBean.DetailsBean.ImgsBean> imgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_check_on_work_detail, R.id.ll_personnel_title, R.id.tv_title_personnel);
        mapView = (MapView) findViewById(R.id.map);
        // The map view must get onCreate before getMap is called in init, and every later
        // lifecycle method below forwards to it as well.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        // The order matters: bindViews and init read status, tag, imgs and latLonPoint, which only
        // fetchIntent sets, and init must run last because it creates the geocoder that getAddress
        // uses.
        fetchIntent();
        bindViews();
        bindListeners();
        init();
    }

    private void init() {
        // For status "4" bindViews has already hidden the map, so aMap and geocoderSearch stay
        // null and no geocode is requested.
        if (!status.equals("4")) {
            if (aMap == null) {
                aMap = mapView.getMap();
                // The marker starts with no position; onRegeocodeSearched places it once an
                // address comes back.
                regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(
                                BitmapFactory.decodeResource(getResources(), R.drawable.localtion_point))));
            }
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
            aMap.getUiSettings().setZoomControlsEnabled(false);//不显示自带缩放按钮

            // latLonPoint is null when clock_location was empty, so no lookup runs and the map
            // keeps its default view.
            if (latLonPoint != null) {
                getAddress(latLonPoint);
            }
        }
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        imgs = (List<AttendanceDetails.MsgBean.DetailsBean.ImgsBean>) getIntent().getSerializableExtra("imgs");
        clock_time = intent.getStringExtra("clock_time");
        clock_location_name = intent.getStringExtra("clock_location_name");
        clock_location_address = intent.getStringExtra("clock_location_address");
        comment = intent.getStringExtra("comment");
        tag = intent.getStringExtra("tag");
        status = intent.getStringExtra("status");
        from = intent.getStringExtra("from");
        clock_location = intent.getStringExtra("clock_location");
        attendance_detail_id = intent.getStringExtra("attendance_detail_id");
        // clock_location must be present (equals on a null extra throws) and have the form
        // "latitude,longitude"; for example "30.5,114.3" splits at the comma into latitude 30.5
        // and longitude 114.3, and text without a comma or with a non-numeric part throws.
        if (!clock_location.equals("")) {
            Double latitude = Double.valueOf(clock_location.substring(0, clock_location.indexOf(",")));
            Double longitude = Double.valueOf(clock_location.substring(clock_location.indexOf(",") + 1, clock_location.length()));
            latLonPoint = new LatLonPoint(latitude, longitude);
        }
    }


    private void bindViews() {
        iv_photo_1 = (ImageView) findViewById(R.id.iv_photo_1);
        iv_photo_1.setOnClickListener(this);
        iv_photo_2 = (ImageView) findViewById(R.id.iv_photo_2);
        iv_photo_2.setOnClickListener(this);
        iv_photo_3 = (ImageView) findViewById(R.id.iv_photo_3);
        iv_photo_3.setOnClickListener(this);
        iv_photo_4 = (ImageView) findViewById(R.id.iv_photo_4);
        iv_photo_4.setOnClickListener(this);
        rl_change_more = (RelativeLayout) findViewById(R.id.rl_change_more);
        rl_change_more.setOnClickListener(this);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_clock_type = (TextView) findViewById(R.id.tv_clock_type);
        tv_clock_time = (TextView) findViewById(R.id.tv_clock_time);
        tv_clock_commit = (TextView) findViewById(R.id.tv_clock_commit);
        tv_clock_location_name = (TextView) findViewById(R.id.tv_clock_location_name);
        tv_clock_location_detail = (TextView) findViewById(R.id.tv_clock_location_detail);
        // Status "4" hides the record: fixed no-data labels, hidden photos and a removed map, with
        // none of the extras shown.
        if (status.equals("4")) {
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
            // Orange marks the suspect fields: "1" colours the time, "2" the location, "3" both,
            // and "0" or any other value leaves both in the default colour.
            if (!status.equals("0")) {
                if (status.equals("1")) {
                    tv_clock_time.setTextColor(getResources().getColor(R.color.orange));
                } else if (status.equals("2")) {
                    tv_clock_location_name.setTextColor(getResources().getColor(R.color.orange));
                } else if (status.equals("3")) {
                    tv_clock_time.setTextColor(getResources().getColor(R.color.orange));
                    tv_clock_location_name.setTextColor(getResources().getColor(R.color.orange));
                }
            }
            // Tag "1" labels an on-duty clock, "2" an off-duty clock, and every other value, null
            // excepted, an outing clock.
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
            if (comment.equals("")) {
                tv_clock_commit.setText("无备注");
            } else {
                tv_clock_commit.setText(comment);
            }
            // Each size from one to four shows that many slots from the left; with zero images the
            // first slot still stays visible, and more than four matches no branch, so the layout
            // keeps its defaults.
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
            // Slot i receives image i; for example three images fill slots 1 to 3.
            for (int i = 0; i < imgs.size(); i++) {
                chooseImage = i;
                upImage(imgs.get(i).getMime());
            }
        }

    }

    private void upImage(String picturePath) {
        //调用调用第三方图形库
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        // The zero-based index is shifted to a one-based case; for example chooseImage 2 selects
        // iv_photo_3, and an index of 4 or more matches no case, so that image is not displayed.
        switch (chooseImage + 1) {
            case 1:
                bitmapUtils.display(iv_photo_1, picturePath);
                break;
            case 2:
                bitmapUtils.display(iv_photo_2, picturePath);
                break;
            case 3:
                bitmapUtils.display(iv_photo_3, picturePath);
                break;
            case 4:
                bitmapUtils.display(iv_photo_4, picturePath);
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
            case R.id.iv_back:
                Intent intent = new Intent();
                // Result code 10002 with an empty Intent goes back to whoever started this screen
                // for a result.
                setResult(10002, intent);
                finish();
                break;
            case R.id.rl_change_more:
                // The edit screen gets the record id, comment and photo list; imgs is cast to
                // Serializable to pass as an extra, and this screen closes right after starting
                // it.
                if (from.equals("note")) {
                    Intent intent1 = new Intent(this, CheckOnWorkChangeActivity.class);
                    intent1.putExtra("attendance_detail_id", attendance_detail_id);
                    intent1.putExtra("comment", comment);
                    intent1.putExtra("imgs", (Serializable) imgs);
                    startActivityForResult(intent1, 10001);
                    finish();
                } else {
                    // Any other "from" value, null excepted, keeps the record read-only and only
                    // shows a toast.
                    ToastUtils.shortgmsg(context, "仅可查看");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        // The answer arrives later on the listener set in init, in onRegeocodeSearched, not as a
        // return value here.
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Any code other than success is shown raw in a toast.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            // Only a result with a formatted address counts; the camera and marker then use the
            // point parsed from the Intent, not any point taken from the result.
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // Zoom level 15 is fixed, and the animation and marker move happen only once the
                // lookup has succeeded.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(latLonPoint), 15));
                regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
            } else {
                ToastUtils.shortgmsg(context, "暂无结果");
            }
        } else {
            // The numeric code is turned into text by string concatenation.
            ToastUtils.shortgmsg(context, rCode + "");
        }
    }
}
