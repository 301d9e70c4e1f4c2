/*
 * Shows the project groups for the "status" argument as markers on an AMap 2D map and lets the
 * user pick one by tapping its marker. initView inflates and binds the view; onActivityCreated
 * sends the request and sets up the map, and the resume, pause, destroy and save callbacks are
 * passed on to the MapView. The response is kept in msgBean, and setMapData rebuilds markers and
 * projectMaps side by side, so marker i belongs to project i. It then fits the camera around all
 * markers. As the map's LocationSource, the fragment starts one AMapLocationClient in activate,
 * hands its first fix to the map and then stops locating.
 */
package com.mellezo.ejianli.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.ProjectGroupResut;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在地图上选择项目
 */
@SuppressLint("ValidFragment")
public class ProjectMapFragment extends BaseFragment implements LocationSource, AMapLocationListener
{
    private MapView map_view;
    private AMap aMap;
    /**
     * Same order as projectMaps: the marker at index i belongs to projectMaps.get(i); the click
     * handler relies on this.
     */
    private List<Marker> markers = new ArrayList<>();
    private View mapIcon;
    private TextView tv_project_name;
    private ImageView iv_map_icon;
    private View view;
    /**
     * Read from the arguments; sent as "status" and used to pick the pager item for the list icon.
     */
    private int status;
    private ImageView iv_change_map;
    private MainViewPager viewPager;

    public ProjectMapFragment(MainViewPager viewPager)
    {
        this.viewPager = viewPager;
    }

    public ProjectMapFragment()
    {
    }

    @Override
    public View initView()
    {
        // A page that the fragment manager restored takes the pager of its activity.
        if (viewPager == null) {
            viewPager = (MainViewPager) activity.findViewById(R.id.vp);
        }
        view = createViewLoad(R.layout.activity_project_map, 0, 0);

        fetchIntent();

        bindView();

        setListener();

        return view;
    }

    private void setListener()
    {
        iv_change_map.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Status 1 goes to pager item 0 and status 2 to item 1, the reverse of the list
                // page's map icon.
                if (status == 1)
                {
                    viewPager.setCurrentItem(0);
                } else if (status == 2)
                {
                    viewPager.setCurrentItem(1);
                }
            }
        });
    }

    private void fetchIntent()
    {
        status = getArguments().getInt("status");
    }

    private void bindView()
    {
        iv_change_map = (ImageView) view.findViewById(R.id.iv_change_map);
        map_view = (MapView) view.findViewById(R.id.map_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Only sends the request; setMapData, which needs aMap, runs later from the response
        // callback.
        getData();
        //创建地图
        map_view.onCreate(savedInstanceState);
        // Passing savedInstanceState to onCreate lets the MapView restore what onSaveInstanceState
        // stored.
        aMap = map_view.getMap();
        //初始化定位
        aMap.setMyLocationEnabled(true);
        // With my-location enabled, setting this fragment as the location source makes the map
        // call activate and deactivate.
        aMap.setLocationSource(this);
        //设置指南针、比例尺是否可用
        UiSettings uiSettings = aMap.getUiSettings();
        // Scale bar and compass are shown; the zoom buttons and the locate button are hidden.
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setCompassEnabled(true);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The MapView needs each lifecycle call passed on to it.
        map_view.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        map_view.onPause();
        Log.e("TAG", "onPause");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.e("TAG", "onDestroy");
        // Releases the map and any location client that is still alive.
        map_view.onDestroy();
        //销毁定位客户端。
        if (null != mlocationClient)
        {
            mlocationClient.onDestroy();
        }

    }

    private void getData()
    {
        String token = SpUtils.getInstance(context).get("token", null);
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        http.configCurrentHttpCacheExpiry(0);
        // Always page 1 with size 50 and no search key, so at most the first 50 projects can get
        // markers.
        params.addQueryStringParameter("pageIndex", "1");
        params.addQueryStringParameter("pageSize", "50");
        params.addQueryStringParameter("status", "" + status);
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getMyProjectGroups, params,
                new RequestCallBack<String>()
                {
                    @Override
                    public void onFailure(HttpException error, String message)
                    {
                        Toast.makeText(context, "请检查网络是否连接，然后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String errCode = jsonObject.getString("errcode");
                            String msg = jsonObject.getString("msg");
                            UtilLog.e("tag", responseInfo.result);
                            // Only errcode 200 counts as success; any other code shows the
                            // server's "msg" as a toast.
                            if (Integer.parseInt(errCode) == 200)
                            {
                                // Kept in a field because addIconView reads msgBean.pgs by index.
                                msgBean = JsonUtils.ToGson(msg, ProjectGroupResut.MsgBean.class);
                                setMapData();
                            } else
                            {
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 显示项目点在地图上麻点
     */
    private void setMapData()
    {
        // 获取所有的地图点
        projectMaps = new ArrayList<>();
        // Both are cleared before rebuilding, so a second response leaves no duplicate markers.
        markers.clear();
        aMap.clear();
        if (msgBean.pgs != null && msgBean.pgs.size() > 0)
        {
            for (int i = 0; i < msgBean.pgs.size(); i++)
            {
                // Projects without both coordinates are skipped. Example: pgs [A with no lat, B,
                // C] gives projectMaps [B, C] and markers [mB, mC], so pgs indexes 1 and 2 line up
                // with marker indexes 0 and 1.
                if (!TextUtils.isEmpty(msgBean.pgs.get(i).loc_lat) && !TextUtils.isEmpty(msgBean.pgs.get(i).loc_lon))
                {
                    projectMaps.add(msgBean.pgs.get(i));
                    addIconView(i);
                }
            }

            aMap.setLocationSource(this);// 设置定位监听

            aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener()
            {

                @Override
                public boolean onMarkerClick(Marker marker)
                {

                    // Finds which project the tapped marker belongs to by its index; returning
                    // true tells the map the click is handled.
                    for (int i = 0; i < markers.size(); i++)
                    {
                        UtilLog.e("tag", "ssssssssssss");
                        if (marker.equals(markers.get(i)))
                        {
                            Util.saveProjectInfo(context, projectMaps.get(i));
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                    return true;
                }
            });

        }

        // Camera bounds come from the markers that were placed, not from every project in the
        // response.
        List<LatLng> pointList = new ArrayList<>();
        // 取出所有点
        if (markers != null && markers.size() > 0)
        {
            for (int i = 0; i < markers.size(); i++)
            {
                pointList.add(markers.get(i).getPosition());
            }
        }
        // 点有数据跟地图没销毁
        if (pointList != null && pointList.size() > 0 && aMap != null)
        {
            // The camera is fitted with 150 px of padding; this step is skipped when no marker was
            // placed.
            LatLngBounds bounds = getLatLngBounds(pointList);
            // 移动镜头使所有点可见
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
        }
    }

    private LatLngBounds getLatLngBounds(List<LatLng> pointList)
    {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // Widens the bounds to include each point; the caller only calls it with a non-empty list.
        for (int i = 0; i < pointList.size(); i++)
        {
            LatLng point = pointList.get(i);
            builder.include(point);
        }
        return builder.build();
    }

    /**
     * Projects that have coordinates, in the same order as markers.
     */
    private List<ProjectGroupResut.MsgBean.PgsBean> projectMaps;
    private ProjectGroupResut.MsgBean msgBean;

    /**
     * 自定义标记点
     */
    private void addIconView(int position)
    {
        // A new view is inflated for each marker and only used to draw its bitmap, so the shared
        // fields are overwritten on every call.
        mapIcon = View.inflate(context, R.layout.project_map, null);
        tv_project_name = (TextView) mapIcon.findViewById(R.id.tv_project_name);
        iv_map_icon = (ImageView) mapIcon.findViewById(R.id.iv_map_icon);
        tv_project_name.setText(msgBean.pgs.get(position).name);
        iv_map_icon.setBackgroundResource(R.drawable.map_icon);

        MarkerOptions markerOption = new MarkerOptions();
        // Latitude and longitude come as text; a value that is not a number makes parseDouble
        // throw.
        LatLng latLng = new LatLng(Double.parseDouble(msgBean.pgs.get(position).loc_lat + ""), Double.parseDouble(msgBean.pgs.get(position).loc_lon + ""));
        markerOption.position(latLng);
        markerOption.anchor(0.4f, 1.0f);// 图标的点在图标宽高的0.4 1.0位置
        markerOption.icon(BitmapDescriptorFactory.fromView(mapIcon));
        markerOption.visible(true);

        // The returned marker is stored so the click handler can find its index.
        Marker marker = aMap.addMarker(markerOption);
        // 将点缓存起来
        markers.add(marker);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Passes the map state into the bundle that onActivityCreated later hands to
        // map_view.onCreate.
        map_view.onSaveInstanceState(outState);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener)
    {
        // The listener is stored each time, but a client is created only when none exists, so
        // repeated activate calls never start a second one.
        mListener = onLocationChangedListener;
        if (mlocationClient == null)
        {
            mlocationClient = new AMapLocationClient(context);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //开始定位
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate()
    {
        // Stops and releases the client and sets it to null, so the next activate builds a new
        // one.
        mListener = null;
        if (mlocationClient != null)
        {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation)
    {
        // 位置更改自动回调方法
        if (mListener != null && aMapLocation != null)
        {
            // The first successful fix is passed to the map to draw the position; success or
            // failure, locating then stops, so there is at most one fix per activation.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0)
            {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                mlocationClient.stopLocation();
            } else
            {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
                mlocationClient.stopLocation();
            }
        }
    }

    //声明mlocationClient对象
    AMapLocationClient mlocationClient;
    //声明mListener对象，定位监听器
    OnLocationChangedListener mListener;
    //声明mLocationOption对象，定位参数
    AMapLocationClientOption mLocationOption;
}
