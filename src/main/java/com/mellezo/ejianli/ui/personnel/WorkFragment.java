package com.mellezo.ejianli.ui.personnel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.MyTodayAttendanceInfo;
import com.mellezo.ejianli.fragment.BaseFragment;
import com.mellezo.ejianli.listener.DialogButtonOnClickListener;
import com.mellezo.ejianli.utils.CallBackValue;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.MultipartRequest;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is suppressed because of the extra constructor; a fragment the system recreates
 * goes through the no-argument constructor, and initView then reads every value back from the
 * arguments Bundle.
 */
@SuppressLint("ValidFragment")
public class WorkFragment extends BaseFragment implements
        LocationSource, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Root view from createViewLoad; bindViews and initView look up every child widget in it, so
     * it must be set before bindViews runs.
     */
    private View view;
    private ImageView iv_refresh;
    private TextView clock_in_time, tv_now_time, tv_location_name,
            tv_location_name_2;
    private Button bt_clock_in;
    private MapView mapView;
    private AMap aMap;
    /**
     * Set in activate and cleared in deactivate; onLocationChanged drops any fix that arrives
     * while it is null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Created on demand in activate and destroyed and nulled in deactivate, so after a pause the
     * next activate builds a new client.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * "1" selects the office layout and logic; onActivityResult handles a picked place only when
     * it is "2".
     */
    private String type;
    SimpleDateFormat formatter;
    /**
     * The office branch of the clock button takes the current time from this value, which is
     * refreshed in onResume and on every successful fix.
     */
    Date curDate;
    /**
     * "latitude,longitude" text of the last fix, or of the configured clock point when an office
     * fix is in range; it stays empty until the first fix, and the place picker refuses to open
     * while it is empty.
     */
    String nowLocation = "";
    /**
     * Configured clock point from getData, in the same "latitude,longitude" form that getDistance2
     * splits on the comma.
     */
    String setLocation = "";
    /**
     * Position sent with an out-of-office clock: the latest fix, or the coordinates returned by
     * the place picker.
     */
    String outLocation = "";
    String city="";
    EditText et_out_mark;
    /**
     * Radius in metres, so getDistance2 returns metres and can be compared directly with the clock
     * range.
     */
    private static final double EARTH_RADIUS = 6378137.0;
    /**
     * Sent to the server as "1" when an office fix is outside the clock range and "0" otherwise;
     * the out-of-office mode always sends "0".
     */
    String location_status = "";
    String clock_location_address;
    MyTodayAttendanceInfo.MsgBean.SettingBean settingBean;
    MyTodayAttendanceInfo.MsgBean.AttendanceBean attendance;
    /**
     * getData sets this to "1" (on duty), "2" (off duty) or "3" (out of office), mirroring the
     * button label it writes at the same time.
     */
    String clocktype;

    private String project_group_id,manager,attence_on;

    private String personal_management_id;

    /**
     * Values arrive through the constructor and are kept in the arguments for a restored page.
     * type must be non-null: "1" selects the office layout and anything else the out-of-office
     * one.
     */
    public WorkFragment(String project_group_id, String manager, String personal_management_id, String attence_on, String type) {
        this.project_group_id = project_group_id;
        this.type = type;
        this.manager = manager;
        this.attence_on = attence_on;
        this.personal_management_id = personal_management_id;
        Bundle arguments = new Bundle();
        arguments.putString("project_group_id", project_group_id);
        arguments.putString("manager", manager);
        arguments.putString("personal_management_id", personal_management_id);
        arguments.putString("attence_on", attence_on);
        arguments.putString("type", type);
        setArguments(arguments);
    }

    /**
     * Leaves every field at its default; initView fills them from the arguments before anything
     * else uses them.
     */
    public WorkFragment() {
    }

    @Override
    public View initView() {
        // Reading from the arguments instead of trusting the fields makes both constructors end in
        // the same state.
        project_group_id = getArguments().getString("project_group_id");
        manager = getArguments().getString("manager");
        personal_management_id = getArguments().getString("personal_management_id");
        attence_on = getArguments().getString("attence_on");
        type = getArguments().getString("type");
        if (type.equals("1")) {
            // In the office layout the map stays hidden but is still created, because the location
            // layer it hosts is what drives activate and the fixes.
            view = createViewLoad(R.layout.fragment_work_in, 0, R.id.work_in_main);
            mapView = (MapView) view.findViewById(R.id.map);
            mapView.setVisibility(View.GONE);
            mapView.onCreate(getArguments());// 此方法必须重写
        } else {
            view = createViewLoad(R.layout.fragment_work_out, 0, R.id.work_out_main);
            mapView = (MapView) view.findViewById(R.id.map);
            mapView.onCreate(getArguments());// 此方法必须重写
        }
        // bindViews branches on type and searches view, so both must be assigned before this call.
        bindViews();
        return view;
    }

    // 输入经纬度获取地址信息
    public void getAddress(final LatLonPoint latLonPoint) {

        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        // The result arrives later in onRegeocodeSearched; geocoderSearch is only created in the
        // picker branch of onActivityResult, so it must be built before this call.
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * Built in the picker branch of onActivityResult, which also registers this fragment as its
     * listener.
     */
    private GeocodeSearch geocoderSearch;
    /**
     * Point picked in the place picker; onRegeocodeSearched centres the camera and the marker on
     * it, not on coordinates from the geocode result.
     */
    private LatLonPoint latLonPoint;
    /**
     * Marker re-added after each aMap.clear() in the picker branch; onRegeocodeSearched only moves
     * it.
     */
    private Marker regeoMarker;

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only the presence of a formatted address is checked; the label text comes from the
        // picker's title.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {

                // Zoom 15 matches the level that setUpMap uses for the location view.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        AMapUtil.convertToLatLng(latLonPoint), 15));
                regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));

            } else {
                ToastUtils.shortgmsg(context, "无结果");
            }
        } else {
            // On failure the toast shows only the numeric error code from the geocoding service.
            ToastUtils.shortgmsg(context, rCode + "");
        }
    }

    /**
     * Only reverse geocoding is requested, so forward results never arrive and nothing is done
     * here.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    /**
     * Branches on resultCode first: RESULT_CANCELED and 10002 reload the data, 10003 is the place
     * picker's answer, and RESULT_OK covers the gallery (request 1) and camera (request 2) started
     * by ShowImagePicker.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning without a pick still reloads the attendance data and map setup.
        if (resultCode == Activity.RESULT_CANCELED) {
            getData();
            // setUpMap uses aMap, so this path needs a prior successful getData that assigned it.
            setUpMap();
        } else if (resultCode == 10003) {
            if (type.equals("2")) {
                // The picker returns the place name as "title", its coordinates as "nowLocation"
                // and its street address as "address".
                tv_location_name.setText(data.getStringExtra("title"));
                outLocation = data.getStringExtra("nowLocation");
                clock_location_address = data.getStringExtra("address");
                if (aMap != null) {
                    // Clearing removes the earlier marker and overlays, so only the new marker is
                    // shown.
                    aMap.clear();
                }
                regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f,
                        0.5f).icon(BitmapDescriptorFactory
                        .fromBitmap(BitmapFactory.decodeResource(
                                getResources(), R.drawable.localtion_point))));
                geocoderSearch = new GeocodeSearch(getActivity());
                geocoderSearch.setOnGeocodeSearchListener(this);
                aMap.getUiSettings().setZoomControlsEnabled(false);
                // Splits the "latitude,longitude" text at its first comma; "30.5,114.3" gives
                // latitude 30.5 and longitude 114.3. Text without a comma makes indexOf return -1,
                // and substring then throws.
                Double latitude = Double.valueOf(outLocation.substring(0, outLocation.indexOf(",")));
                Double longitude = Double.valueOf(outLocation.substring(outLocation.indexOf(",") + 1, outLocation.length()));
                latLonPoint = new LatLonPoint(latitude, longitude);
                // The camera and marker update happens later, in onRegeocodeSearched.
                getAddress(latLonPoint);
            }

        } else if (resultCode == 10002) {
            getData();
            setUpMap();
        }else if(resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case 1://打开相册选择照片
                    // The gallery answers with a content Uri; its file path is read from the
                    // MediaStore DATA column.
                    selectedImage = data.getData();
                    // Get the cursor
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    @SuppressWarnings("deprecation")
                    Cursor cursor = getActivity()
                            .getContentResolver()
                            .query(selectedImage, filePathColumn, null,
                                    null, null);
                    // Only the first row is read, since a single picked image gives one row.
                    cursor.moveToFirst();
                    int columnIndex = cursor
                            .getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    // Both calls use chooseImage, which onClick set before the picker opened, so
                    // the image lands in the slot that was tapped.
                    upImage(picturePath);
                    putSlotImage(new File(picturePath));
                    break;
                case 2://照相
                    Toast.makeText(context, "拍摄成功", Toast.LENGTH_SHORT).show();
                    Bitmap photo = null;
                    // The camera intent is started without an output file, so the image may come
                    // back as a Uri or only as the small "data" bitmap in the extras; the Uri is
                    // tried first.
                    Uri uri = data.getData();
                    if (uri != null) {
                        photo = BitmapFactory.decodeFile(uri.getPath());
                    }
                    if (photo == null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            photo = (Bitmap) bundle.get("data");
                        } else {
                            Toast.makeText(context, "拍照失败", Toast.LENGTH_LONG).show();
                            break;
                        }
                    }

                    FileOutputStream fos = null;

                    try {
                        // The image is saved as a JPEG at quality 100 in a folder on external
                        // storage, so that both upload paths can send it as a File.
                        String sdcardPath = Environment.getExternalStorageDirectory()
                                + "/meitian_photos";
                        File file2 = new File(sdcardPath);
                        if (!file2.exists()) {
                            // mkdir creates only the last folder, which is enough because the
                            // storage root already exists.
                            file2.mkdir();
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyyMMddssSSS");
                        String time = sdf.format(new java.util.Date());
                        String fileName = "MT" + time + ".jpg";
                        file2 = new File(sdcardPath, fileName);
                        fos = new FileOutputStream(file2);
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        picturePath = file2.getPath();
                        // Storing the file in its slot before it is shown keeps imgList in step
                        // with the image that appears.
                        putSlotImage(new File(picturePath));
                        upImage(picturePath);
                    } catch (Exception e) {
                        Toast.makeText(context, "拍照失败", Toast.LENGTH_LONG).show();
                    } finally {
                        // The stream is closed in every case, and an error on close is ignored.
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;

            }
        }
    }	private ImageView iv_photo_1;

    /**
     * Shows the image file in the slot chosen by chooseImage, via xUtils BitmapUtils, which loads
     * it off the main thread; any value other than 1 to 4 shows nothing.
     */
    private void upImage(String picturePath) {
        BitmapUtils mBitmapUtils = new BitmapUtils(context);
        switch (chooseImage) {
            case 1:
                mBitmapUtils.display(iv_photo_1, picturePath);
                break;
            case 2:
                mBitmapUtils.display(iv_photo_2, picturePath);
                break;
            case 3:
                mBitmapUtils.display(iv_photo_3, picturePath);
                break;
            case 4:
                mBitmapUtils.display(iv_photo_4, picturePath);
                break;


        }
    }

    /**
     * The slot number is already stored in chooseImage by the caller; request code 1 (gallery) and
     * 2 (camera) tell onActivityResult which source answered.
     */
    private void ShowImagePicker(int posioting) {
        new AlertDialog.Builder(getActivity()).setTitle("选择图片方式")
                .setNegativeButton("相册", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
                        galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(galleryIntent, 1);


                    }
                })
                .setPositiveButton("拍照", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String state = Environment.getExternalStorageState();
                        // The camera is offered only when external storage is writable.
                        if (state.equals(Environment.MEDIA_MOUNTED)) {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(cameraIntent, 2);
                        } else {
                            Toast.makeText(context, "SD卡不可用！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).show();

    }

    /**
     * The refresh timer runs on a background thread, where views must not be touched, so it sends
     * message 1 here to stop the spin and re-run setUpMap on the thread that owns the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    iv_refresh.clearAnimation();
                    setUpMap();

            }
            super.handleMessage(msg);
        }

    };
    private ImageView iv_photo_2;
    private ImageView iv_photo_3;
    private ImageView iv_photo_4;

    /**
     * Each layout has its own widgets: the office one has tv_location_name_2 and no photos, note
     * or "more location" row, while the out-of-office one is the other way round; fields from the
     * other layout stay null.
     */
    private void bindViews() {
        if (type.equals("1")) {
            iv_refresh = (ImageView) view.findViewById(R.id.iv_refresh);
            clock_in_time = (TextView) view.findViewById(R.id.clock_in_time);
            tv_now_time = (TextView) view.findViewById(R.id.tv_now_time);
            tv_location_name = (TextView) view
                    .findViewById(R.id.tv_location_name);
            tv_location_name_2 = (TextView) view
                    .findViewById(R.id.tv_location_name_2);
            bt_clock_in = (Button) view.findViewById(R.id.bt_clock_in);
            // Taps from every bound widget go to this fragment's onClick, which dispatches on the
            // view id.
            bt_clock_in.setOnClickListener(this);
            iv_refresh.setOnClickListener(this);
        } else {
            rl_more_location = (RelativeLayout) view.findViewById(R.id.rl_more_location);
            rl_more_location.setOnClickListener(this);
            iv_refresh = (ImageView) view.findViewById(R.id.iv_refresh);
            iv_refresh.setOnClickListener(this);
            clock_in_time = (TextView) view.findViewById(R.id.clock_in_time);
            tv_now_time = (TextView) view.findViewById(R.id.tv_now_time);
            tv_location_name = (TextView) view
                    .findViewById(R.id.tv_location_name);

            bt_clock_in = (Button) view.findViewById(R.id.bt_clock_in);
            bt_clock_in.setOnClickListener(this);
            et_out_mark = (EditText) view.findViewById(R.id.et_out_mark);
            iv_photo_1 = (ImageView) view.findViewById(R.id.iv_photo_1);
            iv_photo_1.setOnClickListener(this);
            iv_photo_2 = (ImageView) view.findViewById(R.id.iv_photo_2);
            iv_photo_2.setOnClickListener(this);
            iv_photo_3 = (ImageView) view.findViewById(R.id.iv_photo_3);
            iv_photo_3.setOnClickListener(this);
            iv_photo_4 = (ImageView) view.findViewById(R.id.iv_photo_4);
            iv_photo_4.setOnClickListener(this);
        }

    }
    /**
     * Slot 1 to 4 that the next gallery or camera result belongs to; it is set on tap before the
     * picker dialog opens and read back in onActivityResult, upImage and putSlotImage.
     */
    private int chooseImage;
    private RelativeLayout rl_more_location;

    /**
     * Calls the base handler first, then dispatches on the id: photo slots, refresh, the clock
     * button and the place picker row.
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_photo_1:
                chooseImage = 1;
                ShowImagePicker(1);
                // Tapping a slot reveals the next one, so slots open in order; tapping slot 1
                // shows slot 2, and slot 4 has no next slot.
                iv_photo_2.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_photo_2:
                chooseImage = 2;
                ShowImagePicker(2);
                iv_photo_3.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_photo_3:
                chooseImage = 3;
                ShowImagePicker(3);
                iv_photo_4.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_photo_4:
                chooseImage = 4;
                ShowImagePicker(4);
                break;
            case R.id.iv_refresh:
                // Refresh works only in the office layout, where it spins the icon, shows a
                // relocating text and re-runs setUpMap after 2000 ms.
                if (type.equals("1")) {
                    Animation operatingAnim = AnimationUtils.loadAnimation(
                            getActivity(), R.anim.tip);
                    LinearInterpolator lin = new LinearInterpolator();
                    operatingAnim.setInterpolator(lin);
                    if (operatingAnim != null) {
                        iv_refresh.startAnimation(operatingAnim);
                        tv_location_name.setText("重新定位中……");
                        tv_location_name_2.setText("");
                    }
                    // A single-use Timer that cancels itself inside run, so its background thread
                    // ends after the one message.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            mHandler.sendMessage(message);
                            timer.cancel();
                        }
                    }, 2000);
                }

                break;
            case R.id.bt_clock_in:
                if (type.equals("1")) {
                    // All three times go through the same "HH:mm" format, so each Calendar falls
                    // on the same base day and the comparisons depend on hour and minute only.
                    DateFormat df = new SimpleDateFormat("HH:mm");
                    String s2 = df.format(curDate);
                    Calendar c1 = Calendar.getInstance();
                    Calendar c2 = Calendar.getInstance();
                    Calendar c3 = Calendar.getInstance();
                    try {
                        c1.setTime(df.parse(TimeTools.parseTimeS(settingBean.getStart_work_time())));
                        c2.setTime(df.parse(s2));
                        c3.setTime(df.parse(TimeTools.parseTimeS(settingBean.getOff_work_time())));
                    } catch (ParseException e1) {
                        System.err.println("格式不正确");
                    }
                    // The on-duty or off-duty choice comes from the button text that getData
                    // wrote, not from the clock time.
                    if ("上班打卡".equals(bt_clock_in.getText().toString().trim())) {
                        // Start time before the current time means late: with a 09:00 start and a
                        // 09:05 tap, c1 < c2, result is negative and the "late" dialog appears.
                        // Both dialogs send the same clock request with type "1".
                        int result = c1.compareTo(c2);
                        if (result < 0) {
                            System.out.println("c1小于c2");
                            Util.showDialog(context, "您已迟到！", "打卡", "返回",
                                    new DialogButtonOnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            clock(nowLocation, tv_location_name.getText().toString(), clock_location_address,
                                                    location_status, "1", null, null);

                                        }
                                    }, null);
                        } else {
                            Util.showDialog(context, "提示", "打卡", "返回",
                                    new DialogButtonOnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            clock(nowLocation, tv_location_name.getText().toString(), clock_location_address,
                                                    location_status, "1", null, null);

                                        }
                                    }, null);
                        }
                    } else {
                        // Before the off-work time (for example 17:30 against 18:00) the dialog
                        // asks to confirm an early clock-out; either way type "2" is sent.
                        int result = c2.compareTo(c3);
                        if (result < 0) {
                            System.out.println("c2小于c3");
                            Util.showDialog(context, "确定要提前打卡么", "打卡", "返回",
                                    new DialogButtonOnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            clock(nowLocation, tv_location_name.getText().toString(), clock_location_address,
                                                    location_status, "2", null, null);
                                        }
                                    }, null);
                        } else {
                            System.out.println("c2大于c3");
                            Util.showDialog(context, "提示", "打卡", "返回",
                                    new DialogButtonOnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            clock(nowLocation, tv_location_name.getText().toString(), clock_location_address,
                                                    location_status, "2", null, null);
                                        }
                                    }, null);
                        }
                    }

                } else {
                    // Out-of-office taps always send type "3" with outLocation; a non-empty note
                    // is added as the comment, and any chosen photo switches the request to the
                    // multipart clockWithImg.
                    if (!et_out_mark.getText().toString().equals("")) {
                        if (imgList.size() == 0) {
                            Util.showDialog(context, "提示", "打卡", "返回",
                                    new DialogButtonOnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            clock(outLocation, tv_location_name.getText().toString(), clock_location_address,
                                                    location_status, "3", et_out_mark.getText().toString(), null);

                                        }
                                    }, null);
                        } else {
                            Util.showDialog(context, "提示", "打卡", "返回",
                                    new DialogButtonOnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            clockWithImg(outLocation, tv_location_name.getText().toString(), clock_location_address,
                                                    location_status, "3", et_out_mark.getText().toString());
                                        }
                                    }, null);
                        }

                    } else {
                        if (imgList.size() == 0) {
                            Util.showDialog(context, "提示", "打卡", "返回",
                                    new DialogButtonOnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            clock(outLocation, tv_location_name.getText().toString(), clock_location_address,
                                                    location_status, "3", null, null);

                                        }
                                    }, null);
                        } else {
                            Util.showDialog(context, "提示", "打卡", "返回",
                                    new DialogButtonOnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            clockWithImg(outLocation, tv_location_name.getText().toString(), clock_location_address,
                                                    location_status, "3", null);

                                        }
                                    }, null);
                        }
                    }

                }

                break;
            case R.id.rl_more_location:
                // The picker needs a current fix to centre on; its answer comes back through
                // onActivityResult with resultCode 10003.
                if (!StringUtil.isNullOrEmpty(nowLocation)) {
                    Intent intent = new Intent(getActivity(), CheckOnWorkAroundActivity.class);
                    intent.putExtra("nowLocation", nowLocation);
                    intent.putExtra("city",city);
                    startActivityForResult(intent,10003);
                } else {
                    ToastUtils.shortgmsg(context, "定位失败，请先定位");
                }
                break;
        }

    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();// 设置定位蓝点的Style
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.localtion_point));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        // 自定义精度范围的圆形填充颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        // 自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(1.0f);
        // Installing this fragment as the location source, together with
        // setMyLocationEnabled(true), is what makes the map call activate and start the location
        // client.
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位
        // Called again after each refresh or reload, so the camera goes back to zoom 15 each time.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Reloading on every resume refreshes the button state, for example after returning from
        // another screen.
        getData();
        formatter = new SimpleDateFormat("HH:mm");
        curDate = new Date(System.currentTimeMillis());//获取当前时间
        tv_now_time.setText(formatter.format(curDate));

    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and frees the location client while the page is not visible, and clears mListener
        // so no late fix updates the views.
        deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView lifecycle calls here and in onResume, onPause and onDestroy keep the map's
        // own state in step with the fragment.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Last fix with error code 0; it is replaced on each later successful fix.
     */
    AMapLocation aLocation;

    /**
     * Handles each fix from the client: it refreshes the time label, moves the location dot and
     * rewrites the location fields according to the mode.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener != null && amapLocation != null) {
            // Error code 0 means a valid fix; any other code is only logged, and the fields keep
            // their previous values.
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                aLocation = amapLocation;
                formatter = new SimpleDateFormat("HH:mm");
                curDate = new Date(System.currentTimeMillis());//获取当前时间
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                tv_now_time.setText(formatter.format(curDate));
                // Both coordinates are joined as "latitude,longitude", the form that getDistance2
                // and the clock requests use.
                nowLocation = amapLocation.getLatitude() + "," + amapLocation.getLongitude();
                city = amapLocation.getCity();
                outLocation = nowLocation;
                if (type.equals("1")) {
                    double distance = getDistance2(setLocation, nowLocation);
                    // Outside the range the raw fix is kept, with status "1": with a 300 m range,
                    // a distance of 450.2 m shows the fix's place name and the "out of range" tag.
                    // Inside the range the configured name, point and address are used instead.
                    if (distance > settingBean.getClock_range()) {
                        tv_location_name_2.setVisibility(View.VISIBLE);
                        tv_location_name_2.setText("(不在工作范围内)");
                        tv_location_name_2.setTextColor(getResources().getColor(R.color.bg_blue));
                        tv_location_name.setText(amapLocation.getPoiName());
                        location_status = "1";
                        nowLocation = amapLocation.getLatitude() + "," + amapLocation.getLongitude();
                        clock_location_address = amapLocation.getAddress();
                    } else {
                        tv_location_name_2.setVisibility(View.INVISIBLE);
                        tv_location_name.setText(settingBean.getClock_location_name());
                        location_status = "0";
                        nowLocation = settingBean.getClock_location();
                        clock_location_address = settingBean.getClock_location_address();
                    }
                } else {
                    // Each out-of-office fix overwrites the label, outLocation and the address,
                    // including values that the place picker had set.
                    tv_location_name.setText(amapLocation.getPoiName());
                    outLocation = nowLocation;
                    location_status = "0";
                    clock_location_address = amapLocation.getAddress();
                }
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode()
                        + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    /**
     * Great-circle distance in metres between two "latitude,longitude" texts using the haversine
     * formula. Empty text or text without a comma makes parsing throw, so both points must be set.
     */
    public static double getDistance2(String location1, String location2) {
        String[] sourceStrArray = location1.split(",");
        for (int i = 0; i < sourceStrArray.length; i++) {
            System.out.println(sourceStrArray[i]);
        }
        String[] sourceStrArray2 = location2.split(",");
        for (int i = 0; i < sourceStrArray2.length; i++) {
            System.out.println(sourceStrArray2[i]);
        }
        double Lat1 = rad(Double.parseDouble(sourceStrArray[0]));
        double Lat2 = rad(Double.parseDouble(sourceStrArray2[0]));
        double a = Lat1 - Lat2;
        double b = rad(Double.parseDouble(sourceStrArray[1])) -
                rad(Double.parseDouble(sourceStrArray2[1]));
        // Points 0.001 degrees of latitude apart on one meridian give a = 1.7453e-5 rad, and s
        // becomes 6378137 × 1.7453e-5 ≈ 111.32 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(Lat1) * Math.cos(Lat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimals, so 111.31949 becomes 111.3195.
        s = Math.round(s * 10000d) / 10000d;

        return s;
    }

    /**
     * Converts degrees to radians, as Math.sin and Math.cos expect.
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The listener is replaced on every call, but a client is only built when none exists, so
        // repeated calls do not start a second client.
        mListener = listener;
        if (mlocationClient == null) {
            //初始化定位
            mlocationClient = new AMapLocationClient(getActivity().getApplicationContext());
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位回调监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(5000);

            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 按设定间隔持续发起定位请求，停止时在deactivate()中调用stopLocation()和onDestroy()
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * Loads today's attendance settings and record for project_group_id with the stored token. On
     * errcode "200" it fills settingBean, attendance and setLocation, prepares the map once and
     * sets the clock button for the mode; other codes show the no-network state.
     */
    private void getData() {
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getMyTodayAttendance + "/" + project_group_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url,params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String errorMsg) {
                // A network failure switches the page to the no-network state; the fields keep
                // their earlier values.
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
                    UtilLog.e("tag", msg);
                    if (str.equals("200")) {
                        MyTodayAttendanceInfo myTodayAttendanceInfo = JsonUtils.ToGson(responseInfo.result, MyTodayAttendanceInfo.class);
                        settingBean = myTodayAttendanceInfo.getMsg().getSetting();
                        attendance = myTodayAttendanceInfo.getMsg().getAttendance();
                        // A null attendance record means clocking is not possible today: a toast
                        // is shown and the host activity is closed.
                        if (attendance != null) {
                            if (type.equals("1")) {
                                // The department count goes to the host activity only if it
                                // implements CallBackValue, and 0 is sent when the list is null or
                                // empty.
                                if (activity instanceof CallBackValue) {

                                    CallBackValue callBackValue = (CallBackValue) activity;
                                    List<MyTodayAttendanceInfo.MsgBean.DepartmentsBean> departmentsList = myTodayAttendanceInfo.getMsg().getDepartments();
                                    int number = 0;
                                    if (departmentsList != null && departmentsList.size() > 0) {
                                        number = departmentsList.size();
                                    }
                                    callBackValue.SendMessageValue(number);
                                }
                                // The map is fetched and set up only on the first successful load,
                                // so later reloads do not install the location source twice.
                                if (aMap == null) {
                                    aMap = mapView.getMap();
                                    setUpMap();
                                }

                                DateFormat df = new SimpleDateFormat("HH:mm");
                                String s2 = df.format(new Date(System.currentTimeMillis()));
                                Calendar c1 = Calendar.getInstance();
                                Calendar c2 = Calendar.getInstance();
                                Calendar c3 = Calendar.getInstance();
                                try {
                                    c1.setTime(df.parse(TimeTools.parseTimeS(settingBean.getStart_work_time())));
                                    c2.setTime(df.parse(s2));
                                    c3.setTime(df.parse(TimeTools.parseTimeS(settingBean.getOff_work_time())));
                                } catch (ParseException e) {
                                    System.err.println("格式不正确");
                                }

                                // After the off-work time the button is either disabled, once
                                // clock-out is recorded, or offers the off-duty clock. Before it,
                                // an existing clock-in or any out-of-office clock means off duty;
                                // otherwise on duty. Example: start 09:00, off 18:00, now 12:30
                                // with a clock-in recorded gives "下班打卡" and a prompt for after
                                // 18:00.
                                int result = c2.compareTo(c3);
                                if (result > 0) {
                                    if (attendance.getClock_out() != null) {
                                        clock_in_time.setText("今日已完成打卡");
                                        bt_clock_in.setText("下班打卡");
                                        bt_clock_in.setBackgroundResource(R.color.gray_normal);
                                        bt_clock_in.setClickable(false);
                                    } else {
                                        clock_in_time.setText("请在" + TimeTools.parseTimeS(settingBean.getOff_work_time()) + "之后打卡");
                                        bt_clock_in.setText("下班打卡");
                                        clocktype = "2";
                                    }

                                } else {
                                    if (attendance.getClock_in() != null || attendance.getOut_attendance() != 0) {

                                        clock_in_time.setText("请在" + TimeTools.parseTimeS(settingBean.getOff_work_time()) + "之后打卡");
                                        bt_clock_in.setText("下班打卡");
                                        clocktype = "2";
                                    } else {
                                        clock_in_time.setText("请在" + TimeTools.parseTimeS(settingBean.getStart_work_time()) + "之前打卡");
                                        bt_clock_in.setText("上班打卡");
                                        clocktype = "1";
                                    }


                                }
                            } else {
                                if (aMap == null) {
                                    aMap = mapView.getMap();
                                    setUpMap();
                                }
                                if (attendance.getClock_in() == null) {
                                    // The count shown is the number of earlier out-of-office
                                    // clocks plus one: two earlier clocks show the third. Both
                                    // branches set the same text and type.
                                    clock_in_time.setText("今日第" + (attendance.getOut_attendance() + 1) + "次打卡");
                                    clocktype = "3";
                                } else {
                                    clock_in_time.setText("今日第" + (attendance.getOut_attendance() + 1) + "次打卡");
                                    clocktype = "3";
                                }
                            }
                        } else {
                            ToastUtils.shortgmsg(context, "目前不能打卡");
                            getActivity().finish();
                        }
                        // Runs for both modes; the office range check in onLocationChanged relies
                        // on this value being set.
                        setLocation = settingBean.getClock_location();
                    } else {
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Path of the image most recently chosen or taken, read again by clock when its imgs argument
     * is not null.
     */
    private String picturePath;
    private String picturePath1,picturePath2,picturePath3,picturePath4;
    private Uri selectedImage;
    /**
     * Files sent by clockWithImg, holding at most one per slot; putSlotImage keeps it in step with
     * slotFiles.
     */
    List<File> imgList = new ArrayList<>();
    /**
     * Indexed directly by chooseImage (1 to 4), so the array has five entries and index 0 is never
     * used.
     */
    private File[] slotFiles = new File[5];

    /**
     * Replaces the slot's previous file: if slot 2 held a.jpg and b.jpg is picked, a.jpg is
     * removed and b.jpg is appended, so the list follows the order of picks, not slot order. An
     * empty slot holds null, and removing null leaves the list as it is.
     */
    private void putSlotImage(File file) {
        imgList.remove(slotFiles[chooseImage]);
        slotFiles[chooseImage] = file;
        imgList.add(file);
    }

    /**
     * Sends a clock record as a POST with the fields in the query string and the token in the
     * Authorization header. The type parameter hides the page's type field, so the success branch
     * checks the clock type, where "3" closes the activity and "1" or "2" reloads the data.
     */
    private void clock(String clock_location, final String clock_location_name, String clock_location_address, String
            location_status, final String type, String comment, String imgs) {
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.clock;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("clock_location", clock_location);
        params.addQueryStringParameter("clock_location_name", clock_location_name);
        params.addQueryStringParameter("clock_location_address", clock_location_address);
        params.addQueryStringParameter("location_status", location_status);
        params.addQueryStringParameter("type", type);
        // The comment is sent only when given; a null imgs argument sends no file part.
        if (comment != null) {
            params.addQueryStringParameter("comment", comment);
        }
        if (imgs != null) {
            params.addBodyParameter("imgs",new File(picturePath));
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String errorMsg) {
                // On a network failure the loading state is cleared and a network check toast is
                // shown; no reload follows.
                loadSuccess();
                Toast.makeText(context, "请检查网络连接是否异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        ToastUtils.shortgmsg(context, "打卡成功");
                        if (type.equals("3")) {
                            activity.finish();
                        } else {
                            getData();
                        }

                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Sends the clock fields and every file in imgList as one multipart request through Volley,
     * with the token added in getHeaders. Each call builds its own request queue, which both
     * callbacks stop once the answer arrives.
     */
    private void clockWithImg(String clock_location, final String clock_location_name, String clock_location_address, String
            location_status, final String type, String comment) {
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.clock;
        Map<String,String> params = new HashMap<>();
        params.put("project_group_id", project_group_id);
        params.put("clock_location", clock_location);
        params.put("clock_location_name", clock_location_name);
        params.put("clock_location_address", clock_location_address);
        params.put("location_status", location_status);
        params.put("type", type);
        if (comment != null) {
            params.put("comment", comment);
        }
        RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest multipartRequest = new MultipartRequest(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stopping the queue in the error path as well means the per-call queue does not
                // keep running after a failure.
                mQueue.stop();
                UtilLog.e("tag", error.toString());
                Toast.makeText(context,"请检查网络连接是否异常",Toast.LENGTH_SHORT).show();
            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                mQueue.stop();
                UtilLog.e("tag", "返回的结果" + o);
                JSONObject json;
                try {
                    json = new JSONObject(o.toString());
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(str)) {
                        Toast.makeText(context, "打卡成功", Toast.LENGTH_SHORT).show();
                        if (type.equals("3")) {
                            // After a successful out-of-office clock with photos, the slots,
                            // images and note return to their starting state, with only slot 1
                            // visible, and the data is reloaded.
                            imgList.clear();
                            slotFiles = new File[5];
                            iv_photo_1.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
                            iv_photo_2.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
                            iv_photo_3.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
                            iv_photo_4.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
                            iv_photo_2.setVisibility(View.INVISIBLE);
                            iv_photo_3.setVisibility(View.INVISIBLE);
                            iv_photo_4.setVisibility(View.INVISIBLE);
                            et_out_mark.setText("");
                            et_out_mark.setHint("添加备注…");

                        }
                        getData();
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "imgs", imgList, params){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", token);
                return headers;
            }
        };
        mQueue.add(multipartRequest);
    }
}
