/*
 * Picks a project's attendance place from the places around the phone and saves it to the server.
 * The base screen's searchAround is intercepted: while location is unset, one high-accuracy fix is
 * taken from the AMap client, stored in the inherited location and city fields, and searchAround
 * runs again. A picked place becomes three parallel key/value pairs. update sends these as a chain
 * of PUT requests, starting each one only after the previous reply carried errcode 200.
 */
package com.mellezo.ejianli.ui.personnel;

import android.content.Intent;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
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

/**
 * 设置考勤地点: locates the phone, lists the places around it, and saves the tapped one as the
 * project's clock location (clock_location "lat,lng", clock_location_name,
 * clock_location_address). Returns 10001 once saved, like the other setting screens.
 */
public class SetLocationActivity extends CheckOnWorkAroundActivity implements AMapLocationListener {

    /**
     * Group whose setting is changed; read from the launching intent and sent with every update
     * request.
     */
    private String project_group_id;
    /**
     * Created by the first search that has no location, reused later, and stopped and released in
     * onDestroy.
     */
    private AMapLocationClient locationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so anything the base onCreate triggers already sees the
        // id.
        project_group_id = getIntent().getStringExtra("project_group_id");
        super.onCreate(savedInstanceState);
        setBaseTitle("考勤地点");
    }

    /**
     * The first search waits for a location fix.
     */
    @Override
    protected void searchAround() {
        // Once a fix has filled location, the base search runs directly; onLocationChanged relies
        // on this to search after the fix without locating again.
        if (location != null) {
            super.searchAround();
            return;
        }
        // Loading stays shown until onLocationChanged either moves on to the search or switches to
        // the no-network state.
        loadStart();
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationListener(this);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // One-shot mode: the client reports a single result and stops, so another fix needs
            // another startLocation call.
            option.setOnceLocation(true);
            locationClient.setLocationOption(option);
        }
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Error code 0 is a good fix; a null result or any other code leaves location unset, so
        // the next searchAround tries to locate again.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            // Stored as "latitude,longitude", e.g. "30.5,114.3", the same order used for
            // clock_location when a place is saved.
            location = aMapLocation.getLatitude() + "," + aMapLocation.getLongitude();
            city = aMapLocation.getCity();
            searchAround();
        } else {
            loadNonet();
            ToastUtils.shortgmsg(context, "定位失败" + (aMapLocation == null ? "" : "," + aMapLocation.getErrorInfo()));
        }
    }

    @Override
    protected void onPlacePicked(PoiItem poi) {
        // Parallel arrays: values[i] is saved under keys[i], and the latitude/longitude pair is
        // joined into one string.
        String[] keys = {"clock_location", "clock_location_name", "clock_location_address"};
        String[] values = {poi.getLatLonPoint().getLatitude() + "," + poi.getLatLonPoint().getLongitude(),
                poi.getTitle(), poi.getSnippet()};
        // Starts the chain at index 0; update moves on to the following indexes itself.
        update(keys, values, 0);
    }

    /**
     * Saves one setting per request, as the other setting screens do, then the next one.
     */
    private void update(final String[] keys, final String[] values, final int index) {
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);
        String unit_id = SpUtils.getInstance(context).get("unit_id", null);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // The body is a JSON object with the fields key, value, project_group_id and unit_id, one
        // setting per request.
        Map<String, Object> hasMap = new HashMap<>();
        hasMap.put("key", keys[index]);
        hasMap.put("value", values[index]);
        hasMap.put("project_group_id", project_group_id);
        hasMap.put("unit_id", unit_id);
        try {
            // UTF-8 keeps Chinese place names and addresses intact in the body.
            params.setBodyEntity(new StringEntity(new Gson().toJson(hasMap), HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new HttpUtils().send(HttpRequest.HttpMethod.PUT, ConstantUtils.updateAttendanceSetting, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure ends the chain: settings already saved stay saved and the
                // remaining ones are not sent.
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // getString also turns a numeric 200 into "200"; a reply without errcode
                    // throws JSONException, and the chain stops there.
                    if (json.getString("errcode").equals("200")) {
                        // With three keys, requests go out for index 0, 1 and 2, and the screen
                        // finishes only after the third reply.
                        if (index + 1 < keys.length) {
                            update(keys, values, index + 1);
                        } else {
                            loadSuccess();
                            setResult(10001, new Intent());
                            ToastUtils.shortgmsg(context, "设置成功");
                            finish();
                        }
                    } else {
                        // A server refusal shows its msg, sends none of the later keys and leaves
                        // the screen open.
                        loadSuccess();
                        ToastUtils.shortgmsg(context, json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no search ever needed a location, so there is nothing to stop.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }
}
