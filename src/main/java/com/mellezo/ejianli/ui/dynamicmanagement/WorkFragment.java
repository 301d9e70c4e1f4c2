/*
 * Runs an attendance clock screen in two modes, chosen by the "type" argument: "1" clocks in or
 * off against a configured site and range, and any other value makes an out-of-office clock with
 * an optional note and up to four photos. onResume calls getData, which loads today's settings and
 * attendance from the server and, on the first good reply, gets the map and runs setUpMap.
 * setUpMap makes this fragment the map's location source, so AMap calls activate, which starts a
 * location client whose fixes reach onLocationChanged. Each fix fills shared fields (nowLocation,
 * outLocation, location_status, clock_location_address) that the button handler later sends
 * through clock or clockWithImg. onActivityResult handles photo picks and a nearby place chosen in
 * CheckOnWorkAroundActivity.
 */
package com.mellezo.ejianli.ui.dynamicmanagement;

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
import com.mellezo.ejianli.ui.personnel.AMapUtil;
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
 * 上班打卡
 */
@SuppressLint("ValidFragment")
public class WorkFragment extends BaseFragment implements LocationSource,
        AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Created only in activate, and only while null; deactivate stops it, destroys it and sets it
     * back to null, so location updates run only between activate and deactivate.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private MapView mapView;
    private AMap aMap;
    /**
     * Given to us by AMap in activate and cleared in deactivate; onLocationChanged ignores every
     * fix while it is null, so no fields change after onPause.
     */
    private OnLocationChangedListener mListener;
    private TextView clock_in_time, tv_now_time, tv_location_name, tv_location_name_2;
    private Button bt_clock_in;
    private View view;
    /**
     * "1" means on-site clocking; onActivityResult tests for "2" for the out mode, and the rest of
     * the code treats any value other than "1" as out mode.
     */
    private String type;
    /**
     * Both are refreshed in onResume and on each good fix; the HH:mm of curDate is the "now" that
     * the clock button compares with the configured times.
     */
    SimpleDateFormat formatter;
    Date curDate;
    /**
     * Holds "latitude,longitude" built from the last fix; in mode "1", when the fix is within
     * range, it is replaced by the configured clock location string before it is sent.
     */
    String nowLocation = "";
    /**
     * Set from settingBean after each successful getData; getDistance2 splits it on a comma, so it
     * must be "latitude,longitude" before the first fix arrives.
     */
    String  setLocation = "";
    /**
     * Location sent by out-mode clocks; the 10003 result and every new fix overwrite it, so the
     * later of the two wins.
     */
    String outLocation = "" ;
    String city = "" ;
    /**
     * "1" when an on-site fix is outside the clock range, "0" when inside or in out mode; it is
     * sent unchanged as location_status.
     */
    String location_status = "" ;
    MyTodayAttendanceInfo.MsgBean.SettingBean settingBean;
    MyTodayAttendanceInfo.MsgBean.AttendanceBean attendance;

    /**
     * Equatorial Earth radius in meters, so getDistance2 returns meters.
     */
    private final static double EARTH_RADIUS = 6378137.0;

    private String project_group_id;
    private ImageView iv_refresh,iv_refresh1;
    private ImageView iv_photo_1, iv_photo_2, iv_photo_3, iv_photo_4;
    /**
     * Photo slot 1 to 4, set in onClick before the picker opens and read again when the result
     * arrives, by both upImage and putSlotImage; it also indexes slotFiles.
     */
    private int chooseImage;
    private Marker regeoMarker;
    private LatLonPoint latLonPoint;
    private GeocodeSearch geocoderSearch;
    AMapLocation aLocation;
    /**
     * picturePath holds the file of the last picked or captured photo; clock reads it when asked
     * to attach an image.
     */
    private String picturePath, picturePath1, picturePath2, picturePath3, picturePath4;
    private RelativeLayout rl_more_location;
    EditText et_out_mark;

    String clock_location_address , clocktype ;

    /**
     * Type is stored in the arguments Bundle as well as the field, because Android re-creates
     * fragments through the no-argument constructor and restores only the arguments; initView
     * reads type back from them.
     */
    public WorkFragment(String type) {
        this.type = type;
        Bundle arguments = new Bundle();
        arguments.putString("type", type);
        setArguments(arguments);
    }

    /**
     * Used when the fragment is re-created; initView then depends on the restored arguments
     * holding "type".
     */
    public WorkFragment() {
    }

    /**
     * Inflates a different layout for each mode. The map is hidden in mode "1" but still created,
     * because location only starts through it and the lifecycle methods forward to mapView in both
     * modes. mapView.onCreate must run before getData later calls getMap. bindViews runs last
     * because it looks up views in the inflated layout.
     */
    @Override
    public View initView() {
        type = getArguments().getString("type");
        if (type.equals("1")) {
            view = createViewLoad(R.layout.fragment_work_in,
                    0, R.id.work_in_main);
            mapView = (MapView) view.findViewById(R.id.map);
            mapView.setVisibility(View.GONE);
            mapView.onCreate(getArguments());// 此方法必须重写 // 必须加，这样方便知道是第几个页面，才能重新打开View
        } else {
            view = createViewLoad(R.layout.fragment_work_out,
                    0, R.id.work_out_main);
            mapView = (MapView) view.findViewById(R.id.map);
            mapView.onCreate(getArguments());// 此方法必须重写 // 必须加，这样方便知道是第几个页面，才能重新打开View
        }
        bindViews();
        return view;
    }

    /**
     * Starts an asynchronous reverse geocode within 200 meters of the point, in AMap coordinates;
     * the answer comes back in onRegeocodeSearched, so geocoderSearch must already exist with this
     * fragment as its listener.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // The camera and marker go to the latLonPoint field, and the geocode result only decides
        // whether they move.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // Zoom 15 matches the zoom setUpMap sets.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        AMapUtil.convertToLatLng(latLonPoint), 15));
                regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));

            } else {
                ToastUtils.shortgmsg(context, "暂无结果");
            }
        } else {
            // On failure only the numeric result code is shown.
            ToastUtils.shortgmsg(context, rCode + "");
        }
    }

    /**
     * Required by the listener interface; this fragment only calls getFromLocationAsyn, so forward
     * geocode results never need handling.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    /**
     * Dispatches on resultCode before requestCode, so the custom codes 10003 and 10002 from the
     * nearby-place screen are recognised whatever request started them, and only RESULT_OK reaches
     * the photo request codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result and 10002 both reload the data and reapply the map setup.
        if (resultCode == Activity.RESULT_CANCELED) {
            getData();
            setUpMap();
        } else if(resultCode == 10003){
            // Extras from the nearby-place screen: "title" as the display name, "nowLocation" as
            // "latitude,longitude" and "address".
            if(type.equals("2")){
                tv_location_name.setText(data.getStringExtra("title"));
                outLocation = data.getStringExtra("nowLocation");
                clock_location_address = data.getStringExtra("address");
                if (aMap != null) {
                    // Clearing removes the old marker; a new centred marker is then added and
                    // later moved by onRegeocodeSearched.
                    aMap.clear();
                }
                regeoMarker = aMap.addMarker(new MarkerOptions()
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                .decodeResource(getResources(),
                                        R.drawable.localtion_point))));

                geocoderSearch = new GeocodeSearch(getActivity());
                geocoderSearch.setOnGeocodeSearchListener(this);
                aMap.getUiSettings().setZoomControlsEnabled(false);
                // Splits at the first comma: "31.2,121.5" gives latitude 31.2 and longitude 121.5;
                // a string with no comma makes substring throw.
                Double latitude = Double.valueOf(outLocation.substring(0,outLocation.indexOf(",")));
                Double longitude = Double.valueOf(outLocation.substring(outLocation.indexOf(",")+1,outLocation.length()));
                latLonPoint = new LatLonPoint(latitude, longitude);
                // The camera and marker move only when the geocode reply comes back.
                getAddress(latLonPoint);
            }
        } else if(resultCode == 10002){
            getData();
            setUpMap();
        } else {
            // Request codes 1 (album) and 2 (camera) must match the ones ShowImagePicker starts.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 1:// 相册
                        // The album returns a content URI; the DATA column of the media store
                        // gives the file path needed by upImage and the upload.
                        selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = this.getActivity()
                                .getContentResolver()
                                .query(selectedImage, filePathColumn,
                                        null, null,
                                        null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        picturePath = cursor.getString(columnIndex);
                        cursor.close();
                        // Shows the photo in the current slot, then records the file so the button
                        // handler sees imgList as non-empty.
                        upImage(picturePath);
                        putSlotImage(new File(picturePath));
                        break;

                    case 2:// 拍照

                        Toast.makeText(context, "拍摄成功",
                                Toast.LENGTH_SHORT).show();
                        Bitmap photo = null;
                        Uri uri = data.getData();
                        // 防止有些机子从不向intent传值而返回null
                        if (uri != null) {
                            photo = BitmapFactory.decodeFile(uri.getPath());
                        }
                        // 若为空，则从内存中读取
                        if (photo == null) {
                            Bundle bundle = data.getExtras();
                            if (bundle == null) {
                                Toast.makeText(context, "拍摄失败",
                                        Toast.LENGTH_LONG).show();
                                break;
                            }
                            // Without an output URI the camera returns only a small bitmap under
                            // the "data" extra, which is what gets saved.
                            photo = (Bitmap) bundle.get("data");
                        }

                        try {
                            // Photos are written to a folder on external storage, which is why the
                            // camera option checks that storage is mounted.
                            String saveDir = Environment
                                    .getExternalStorageDirectory()
                                    + "/meitian_photos";

                            File dir = new File(saveDir);
                            if (!dir.exists()) {
                                dir.mkdir(); // 创建文件夹
                            }
                            // The name holds year, month, day, seconds and milliseconds, with no
                            // hours or minutes.
                            SimpleDateFormat dateFormat = new SimpleDateFormat(
                                    "yyyyMMddssSSS");// 设置日期格式
                            String filename = "MT"
                                    + dateFormat.format(new Date()) + ".jpg";

                            File file = new File(saveDir, filename);
                            FileOutputStream fileOutputStream = new FileOutputStream(
                                    file);
                            // The finally block closes the stream even if compress throws; the
                            // exception then reaches the outer catch and shows the failure toast.
                            try {
                                photo.compress(Bitmap.CompressFormat.JPEG, 100,
                                        fileOutputStream);
                            } finally {
                                fileOutputStream.close();
                            }

                            // The saved file, not the camera bitmap, becomes the slot's upload
                            // file.
                            picturePath = file.getPath();
                            // A new image replaces the slot's earlier pick in imgList.
                            putSlotImage(new File(picturePath));
                            upImage(picturePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "拍摄失败",
                                    Toast.LENGTH_LONG).show();
                        }
                        break;

                }

            }
        }
    }

    /**
     * Loads the image at the path into the ImageView of the current slot; a chooseImage outside 1
     * to 4 shows nothing.
     */
    private void upImage(String picturePath) {
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        switch (chooseImage) {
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

    /**
     * Offers album (negative button, request code 1) or camera (positive button, request code 2);
     * the slot comes from chooseImage, which onClick sets before calling this.
     */
    private void ShowImagePicker(int index) {
        new AlertDialog.Builder(getActivity())
                .setTitle("选择图片方式")
                .setNegativeButton("相册", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, 1);
                    }
                })
                .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The camera path saves to external storage, so it stops here with a toast
                        // when no storage is mounted.
                        if (!Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) { // 判断是否是有SD卡
                            Toast.makeText(context, "请确认已经插入SD卡", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }

                        Intent camera = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(camera, 2);
                    }
                }).show();
    }

    /**
     * The two layouts hold different views: mode "1" has the second location line, and the out
     * mode has the note field, four photo slots and the nearby-place row. The views of the other
     * mode stay null, so code that uses them checks type first.
     */
    private void bindViews() {
        if (type.equals("1")) {
            iv_refresh = (ImageView) view.findViewById(R.id.iv_refresh);
            clock_in_time = (TextView) view.findViewById(R.id.clock_in_time);
            tv_now_time = (TextView) view.findViewById(R.id.tv_now_time);
            tv_location_name = (TextView) view.findViewById(R.id.tv_location_name);
            tv_location_name_2 = (TextView) view.findViewById(R.id.tv_location_name_2);
            bt_clock_in = (Button) view.findViewById(R.id.bt_clock_in);
            bt_clock_in.setOnClickListener(this);
            iv_refresh.setOnClickListener(this);
        } else {
            rl_more_location = (RelativeLayout) view.findViewById(R.id.rl_more_location);
            rl_more_location.setOnClickListener(this);
            iv_refresh = (ImageView) view.findViewById(R.id.iv_refresh);
            iv_refresh.setOnClickListener(this);
            clock_in_time = (TextView) view.findViewById(R.id.clock_in_time);
            tv_now_time = (TextView) view.findViewById(R.id.tv_now_time);
            tv_location_name = (TextView) view.findViewById(R.id.tv_location_name);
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping a slot reveals the next one, so slots are filled in order and slot 4 reveals
            // nothing.
            case R.id.iv_photo_1:
                chooseImage = 1;
                ShowImagePicker(1);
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

            // Only mode "1" reacts. It spins the icon, shows a relocating text, and after 2000 ms
            // sends message 1 to mHandler, which stops the spin and reruns setUpMap.
            case R.id.iv_refresh:
                if (type.equals("1")) {
                    Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.tip);
                    LinearInterpolator interpolator = new LinearInterpolator();
                    operatingAnim.setInterpolator(interpolator);
                    if (operatingAnim != null) {
                        iv_refresh.startAnimation(operatingAnim);
                        tv_location_name.setText("重新定位中......");
                        tv_location_name_2.setText("");
                    }

                    // TimerTask runs on the Timer's own thread, so the UI work is handed to
                    // mHandler; the timer cancels itself after its one run.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            android.os.Message message = new Message();
                            message.what = 1;
                            mHandler.sendMessage(message);
                            timer.cancel();
                        }
                    }, 2000);
                }

                break;

            case R.id.bt_clock_in:
                // All three times are parsed with the same "HH:mm" format, so only the time of day
                // is compared. If a parse fails, that Calendar keeps the current date and time.
                if (type.equals("1")) {
                    //获取系统时间，进行比较，符合打卡条件才让打卡,将系统时间跟服务端返回的时间进行比较得到结果
                    DateFormat df = new SimpleDateFormat("HH:mm");
                    String s2 = df.format(curDate);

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

                    // The label set by getData picks the branch. Example: start 09:00 and now
                    // 09:05, so c1 is before c2 and the late dialog opens; at 08:50 the plain
                    // prompt opens. Both send type "1".
                    if ("上班打卡".equals(bt_clock_in.getText().toString().trim())) {
                        int result = c1.compareTo(c2);
                        if (result < 0) {
                            System.out.println("c1小于c2");
                            Util.showDialog(context, "您已迟到", "打卡", "返回", new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // nowLocation is either the fix or, when inside the range, the
                                    // configured location that onLocationChanged put in its place.
                                    clock(nowLocation, tv_location_name.getText().toString(), clock_location_address, location_status, "1", null, null);
                                }
                            }, null);
                        } else {
                            Util.showDialog(context, "提示", "打卡", "返回", new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clock(nowLocation, tv_location_name.getText().toString(), clock_location_address, location_status, "1", null, null);
                                }
                            }, null);
                        }
                    } else {
                        // Example: off time 18:00 and now 17:30, so c2 is before c3 and the
                        // early-clock dialog opens; from 18:00 the plain prompt opens. Both send
                        // type "2".
                        int result = c2.compareTo(c3);
                        if (result < 0) {
                            System.out.println("c2小于c3");
                            Util.showDialog(context, "确定要提前打卡吗?", "打卡", "返回", new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clock(nowLocation, tv_location_name.getText().toString(), clock_location_address, location_status, "2", null, null);
                                }
                            }, null);
                        } else {
                            System.out.println("c2大于c3");
                            Util.showDialog(context, "提示", "打卡", "返回", new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clock(nowLocation, tv_location_name.getText().toString(), clock_location_address, location_status, "2", null, null);
                                }
                            }, null);
                        }
                    }
                } else {
                    // Out mode always sends type "3" with outLocation; a note goes only when the
                    // field is non-empty, and imgList decides between the plain request and the
                    // multipart upload.
                    if (!(et_out_mark.getText().toString().equals(""))) {
                        if (imgList.size() == 0) {
                            Util.showDialog(context, "提示", "打卡", "返回", new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The imgs argument is null, so clock adds no file body.
                                    clock(outLocation, tv_location_name.getText().toString(), clock_location_address, location_status, "3", et_out_mark.getText().toString(), null);
                                }
                            }, null);
                        } else

                            Util.showDialog(context, "提示", "打卡", "返回", new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clockWithImg(outLocation, tv_location_name.getText().toString(), clock_location_address, location_status, "3", et_out_mark.getText().toString());
                                }
                            }, null);
                    } else {
                        if (imgList.size() == 0) {
                            Util.showDialog(context, "提示", "打卡", "返回", new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clock(outLocation, tv_location_name.getText().toString(), clock_location_address, location_status, "3", null, null);
                                }
                            }, null);
                        } else
                            Util.showDialog(context, "提示", "打卡", "返回", new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clockWithImg(outLocation, tv_location_name.getText().toString(), clock_location_address, location_status, "3", null);
                                }
                            }, null);
                    }
                }
                break;

            // The nearby-place screen needs a current fix and city; its reply comes back through
            // resultCode 10003.
            case R.id.rl_more_location:
                if(!StringUtil.isNullOrEmpty(nowLocation)){
                    Intent intent = new Intent(getActivity(),CheckOnWorkAroundActivity.class);
                    intent.putExtra("nowLocation",nowLocation);
                    intent.putExtra("city",city);
                    startActivityForResult(intent,10003);
                } else {
                    ToastUtils.shortgmsg(context,"定位失败,请先定位");
                }

                break;
        }
    }

    /**
     * aMap must be non-null. Setting this fragment as location source and enabling the location
     * layer leads AMap to call activate, which starts location updates. getData calls this on the
     * first good reply, and the refresh handler and some activity results call it again.
     */
    private void setUpMap() {

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.localtion_point));
        myLocationStyle.strokeColor(Color.BLACK);
        // Alpha 100 of 255 gives a translucent blue accuracy circle.
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        myLocationStyle.strokeWidth(1.0f);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

    }

    /**
     * Reloads attendance on every resume, because clocking state may have changed elsewhere, and
     * shows the current time before any fix comes in.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        getData();


        formatter = new SimpleDateFormat("HH:mm");
        curDate = new Date(System.currentTimeMillis());// 获取当前时间
        tv_now_time.setText(formatter.format(curDate));
    }

    /**
     * deactivate stops and destroys the location client, so no fixes arrive while the fragment is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        deactivate();
    }

    /**
     * MapView needs each lifecycle event forwarded to keep its state and free its resources.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();

    }

    /**
     * Only fixes with error code 0 change state. mListener is the gate, so fixes are ignored
     * between deactivate and the next activate.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                aLocation = amapLocation;
                formatter = new SimpleDateFormat("HH:mm");
                curDate = new Date(System.currentTimeMillis());// 获取当前时间
                mListener.onLocationChanged(amapLocation);// 显示系统小圆点
                tv_now_time.setText(formatter.format(curDate));
                // Built by joining the two doubles with a comma, the same format that getDistance2
                // and the 10003 path parse.
                nowLocation = amapLocation.getLatitude() + "," + amapLocation.getLongitude();
                city = amapLocation.getCity();
                // Every fix resets outLocation, so a nearby place picked through 10003 holds only
                // until the next fix, which comes about every 5 seconds.
                outLocation = nowLocation ;
                if (type.equals("1")) {
                    // Example: clock range 500 and distance 620 meters, so the fix is outside,
                    // status becomes "1" and the raw fix, POI name and address are used; at 300
                    // meters the configured name, location and address replace them and status
                    // becomes "0". settingBean must already be loaded, which holds because getData
                    // assigns it before it first calls setUpMap.
                    double distance = getDistance2(setLocation, nowLocation);
                    if (distance > settingBean.getClock_range()) {
                        tv_location_name_2.setVisibility(View.VISIBLE);
                        tv_location_name_2.setText("不在工作范围内");
                        tv_location_name_2.setTextColor(getResources().getColor(R.color.orange));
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
                    tv_location_name.setText(amapLocation.getPoiName());
                    outLocation = nowLocation ;
                    location_status = "0";
                    clock_location_address = amapLocation.getAddress();
                }
            } else {
                // Errors are only logged; the fields keep the values of the last good fix.
                String errText = "定位失败," + amapLocation.getErrorCode()
                        + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    /**
     * 计算两个经纬度之间的距离
     */
    public static double getDistance2(String location1, String location2) {


        // Each argument is "latitude,longitude"; index 0 is latitude and index 1 is longitude, and
        // each part is printed to standard output.
        String[] sourceStrArray = location1.split(",");
        for (int i = 0; i < sourceStrArray.length; i++) {
            System.out.println(sourceStrArray[i]);
        }

        String[] sourceStrArray2 = location2.split(",");
        for (int i = 0; i < sourceStrArray2.length; i++) {
            System.out.println(sourceStrArray2[i]);
        }


        // Haversine: s = 2·asin(√(sin²(Δlat/2) + cos lat1·cos lat2·sin²(Δlng/2))) in radians, then
        // times the radius. Example: two points 0.001° of latitude apart on the same longitude
        // give about 1.745e-5 rad, so about 111.32 meters.
        double Lat1 = rad(Double.parseDouble(sourceStrArray[0]));
        double Lat2 = rad(Double.parseDouble(sourceStrArray2[0]));
        double a = Lat1 - Lat2;
        double b = rad(Double.parseDouble(sourceStrArray[1])) - rad(Double.parseDouble(sourceStrArray2[1]));
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(Lat1) * Math.cos(Lat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Math.round gives a long and the division by 10000 is integer division, so the result is
        // whole meters: 111.32 becomes 1113195 / 10000 = 111.
        s = Math.round(s * 10000) / 10000;
        return s;
    }

    /**
     * Degrees to radians: 180 gives π.
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * Called by AMap once setUpMap enables the location layer. It builds the client only when none
     * exists, using the application context, in high-accuracy mode with a fix every 5000 ms, each
     * one delivered to onLocationChanged.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getActivity().getApplicationContext());
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption
                    .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setInterval(5000);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * Setting the client to null lets the next activate build a fresh one.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    //重新定位后停止刷新动画并重新设置地图
    private Handler mHandler = new Handler() {
        // Handler() binds to the looper of the thread that builds the fragment, so this runs
        // there. Only message 1, from the refresh timer, does anything.
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    iv_refresh.clearAnimation();
                    setUpMap();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取打卡信息
     */
    private void getData() {
        // Needs a current project and a stored token. It calls loadStart, GETs today's attendance
        // for the project, and decodes the reply with Gson only when "errcode" is the string
        // "200".
        project_group_id = Util.
                getCurrentProject(context)
                .project_group_id;
        String token = SpUtils.getInstance(getActivity()).get("token", null);
        //去请求地址获得数据
        loadStart();
        String url = ConstantUtils.getMyTodayAttendance + "/" + project_group_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        //在头文件中存入token
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFailure(HttpException exception, String message) {
                ToastUtils.shortgmsg(context, message.toString());

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    UtilLog.e("tag", msg);
                    if (str.equals("200")) {
                        MyTodayAttendanceInfo myTodayAttendanceInfo = JsonUtils.ToGson(responseInfo.result, MyTodayAttendanceInfo.class);
                        settingBean = myTodayAttendanceInfo.getMsg().getSetting();
                        attendance = myTodayAttendanceInfo.getMsg().getAttendance();

                        if (attendance != null) {
                            if (type.equals("1")) {
                                // The map is obtained only after the first good reply, so location
                                // starts only once settingBean exists for onLocationChanged to
                                // use.
                                if (aMap == null) {
                                    aMap = mapView.getMap();
                                    setUpMap();
                                }
                                //获取系统时间，进行比较，符合打卡条件才让打卡,将系统时间跟服务端返回的时间进行比较得到结果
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
                                    System.err.println("格式不对");
                                }
                                // Example with start 09:00 and off 18:00: at 18:30 with a
                                // clock-out recorded, the button is greyed and disabled; at 18:30
                                // without one, it offers clocking off. Before 18:00 it offers
                                // clocking in only when there is no clock-in and no out clock.
                                int result = c2.compareTo(c3);
                                if (result > 0) {
                                    if (attendance.getClock_out() != null) {
                                        clock_in_time.setText("今日已完成打卡");
                                        bt_clock_in.setText("下班打卡");
                                        bt_clock_in.setBackgroundResource(R.color.gray_normal);
                                        bt_clock_in.setClickable(false);
                                    } else {
                                        String text = "请在" + TimeTools.parseTimeS(settingBean.getOff_work_time()) + "之后打卡";
                                        clock_in_time.setText(text);
                                        bt_clock_in.setText("下班打卡");
                                        clocktype = "2" ;
                                    }
                                } else {
                                    if (attendance.getClock_in() == null) {
                                        // A day that already has an out clock counts as started,
                                        // so the button moves straight to clocking off.
                                        if (attendance.getOut_attendance() == 0) {
                                            String text = "请在" + TimeTools.parseTimeS(settingBean.getStart_work_time()) + "之前打卡";
                                            clock_in_time.setText(text);
                                            bt_clock_in.setText("上班打卡");
                                            clocktype = "1" ;
                                        } else {
                                            String text = "请在" + TimeTools.parseTimeS(settingBean.getOff_work_time()) + "之后打卡";
                                            clock_in_time.setText(text);
                                            bt_clock_in.setText("下班打卡");
                                            clocktype = "2" ;
                                        }
                                    } else {
                                        String text = "请在" + TimeTools.parseTimeS(settingBean.getOff_work_time()) + "之后打卡";
                                        clock_in_time.setText(text);
                                        bt_clock_in.setText("下班打卡");
                                        clocktype = "2" ;
                                    }


                                }
                            } else {
                                if (aMap == null) {
                                    aMap = mapView.getMap();
                                    setUpMap();
                                }
                                if (attendance.getClock_in() == null) {
                                    // Both branches show the count of earlier out clocks plus one:
                                    // after 2 out clocks it shows the third.
                                    clock_in_time.setText("今日第" + (attendance.getOut_attendance() + 1) + "次打卡");
                                    clocktype = "3" ;
                                } else {
                                    clock_in_time.setText("今日第" + (attendance.getOut_attendance() + 1) + "次打卡");
                                    clocktype = "3" ;
                                }
                            }


                        } else {
                            // With no attendance record the host activity is closed.
                            ToastUtils.shortgmsg(context, "目前不能打卡");
                           getActivity().finish();
                        }
                        // Runs after both branches, even after finish was called, so getDistance2
                        // uses the latest configured location.
                        setLocation = settingBean.getClock_location();

                    } else {
                        ToastUtils.shortgmsg(context, msg.toString());
                        // Any errcode other than "200" leaves the button disabled for the rest of
                        // this view.
                        bt_clock_in.setEnabled(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onReloadClick() {
        // Retry from the base class's load state simply repeats getData.
        super.onReloadClick();
        getData();
    }


    /**
     * 打卡
     */
    private void clock(String clock_location, String clock_location_name,String clock_location_address,String location_status ,                       String type, String comment,String imgs ) {
        // Sends every field as a query string parameter of a POST. Every call in this file passes
        // null for imgs, so photo uploads go through clockWithImg instead.
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.clock;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        //在头文件中存入token
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("clock_location", clock_location);
        params.addQueryStringParameter("clock_location_name", clock_location_name);
        params.addQueryStringParameter("clock_location_address", clock_location_address);
        params.addQueryStringParameter("location_status", location_status);
        params.addQueryStringParameter("type", type);
        if (comment != null) {
            params.addQueryStringParameter("comment", comment);
        }
        if(imgs!=null){
            params.addBodyParameter("imgs", new File(picturePath));
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFailure(HttpException exception, String message) {
                // Network failures show a generic message; server errors are handled in onSuccess.
                ToastUtils.shortgmsg(context, getString(R.string.net_error));

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();

                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Here type is the parameter, which shadows the field. An out clock closes the
                    // activity; an on-site clock reloads so getData moves the button to its next
                    // state.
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
     * Files waiting for upload in pick order, one per slot. They are cleared only after a
     * successful out clock with images.
     */
    List<File> imgList = new ArrayList<>();
    /**
     * Indexed by chooseImage, from 1 to 4, so the array has 5 entries and entry 0 stays empty.
     */
    private File[] slotFiles = new File[5];
    private Uri selectedImage;

    /**
     * Example: slot 2 held a.jpg and b.jpg is picked, so a.jpg leaves imgList, slot 2 now holds
     * b.jpg and b.jpg is appended; imgList is ordered by the time of the last pick. An empty slot
     * holds null, and removing null finds no match.
     */
    private void putSlotImage(File file) {
        imgList.remove(slotFiles[chooseImage]);
        slotFiles[chooseImage] = file;
        imgList.add(file);
    }

    /**
     * 带图片打卡
     */
    private void clockWithImg(String clock_location, String clock_location_name,String clock_location_address,
                              String location_status , String type, String comment) {
        // Sends the same fields as clock, plus every file in imgList under the "imgs" part,
        // through Volley. A new queue is made for each call and stopped in both listeners, and the
        // token goes in the header through the getHeaders override.
        String token = SpUtils.getInstance(context).get("token", null);
        Map<String, String> params = new HashMap<>();
        params.put("project_group_id", project_group_id);
        params.put("clock_location", clock_location);
        params.put("clock_location_name", clock_location_name);
        params.put("clock_location_address", clock_location_address);
        params.put("location_status", location_status);
        params.put("type", type);
        if (comment != null) {
            params.put("comment", comment);
        }
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest request = new MultipartRequest(ConstantUtils.clock,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mQueue.stop();
                        UtilLog.e("tag", error.toString());
                        Toast.makeText(context, getString(R.string.net_error),
                                Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        mQueue.stop();
                        UtilLog.e("tag", "返回的结果" + response);
                        try {
                            JSONObject json = new JSONObject(response.toString());
                            String str = json.getString("errcode");
                            String msg = json.getString("msg");
                            // Success is compared with "200".equals, so a missing errcode throws
                            // from getString and ends up in the catch.
                            if ("200".equals(str)) {
                                Toast.makeText(context, "打卡成功", Toast.LENGTH_SHORT).show();
                                if (type.equals("3")) {
                                    imgList.clear();
                                    // A fresh array, so no old slot entry can be matched against
                                    // the cleared list later.
                                    slotFiles = new File[5];
                                    iv_photo_1.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
                                    iv_photo_2.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
                                    iv_photo_3.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
                                    iv_photo_4.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
                                    // Hiding slots 2 to 4 restarts the reveal chain in onClick
                                    // from slot 1.
                                    iv_photo_2.setVisibility(View.INVISIBLE);
                                    iv_photo_3.setVisibility(View.INVISIBLE);
                                    iv_photo_4.setVisibility(View.INVISIBLE);
                                    et_out_mark.setText("");
                                    et_out_mark.setHint("添加备注…");
                                }
                                // Reloads to update the clock count shown for out mode.
                                getData();
                            } else {
                                ToastUtils.shortgmsg(context, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, "imgs", imgList, params) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", token);
                return headers;
            }
        };
        // The request runs on the new queue; the listeners stop that queue once a reply or an
        // error arrives.
        mQueue.add(request);
    }


}
