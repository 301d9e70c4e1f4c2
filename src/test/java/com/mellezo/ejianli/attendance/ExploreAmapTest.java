package com.mellezo.ejianli.attendance;

import com.amap.api.location.*;
import com.amap.api.services.core.*;
import com.amap.api.services.geocoder.*;
import com.amap.api.services.poisearch.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExploreAmapTest {
    @Test
    public void explore() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        final int[] n = {0};
        AMapLocationClient c = new AMapLocationClient(app);
        c.setLocationListener(new AMapLocationListener() {
            public void onLocationChanged(AMapLocation l) {
                n[0]++;
                System.out.println("LOC cb: " + (l == null ? null : l.getErrorCode() + " / " + l.getErrorInfo() + " / " + l.getLatitude() + "," + l.getLongitude() + " type=" + l.getLocationType() + " detail=" + l.getLocationDetail()));
            }
        });
        AMapLocationClientOption o = new AMapLocationClientOption();
        o.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        o.setInterval(2000);
        c.setLocationOption(o);
        c.startLocation();
        GeocodeSearch gs = new GeocodeSearch(app);
        gs.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            public void onRegeocodeSearched(RegeocodeResult r, int code) { System.out.println("REGEO cb: " + code + " " + r); }
            public void onGeocodeSearched(GeocodeResult r, int code) {}
        });
        gs.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(31.23, 121.47), 200, GeocodeSearch.AMAP));
        PoiSearch.Query q = new PoiSearch.Query("", "商务住宅", "上海");
        PoiSearch ps = new PoiSearch(app, q);
        ps.setBound(new PoiSearch.SearchBound(new LatLonPoint(31.23, 121.47), 1000));
        ps.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            public void onPoiSearched(PoiResult r, int code) { System.out.println("POI cb: " + code); }
            public void onPoiItemSearched(PoiItem r, int code) {}
        });
        ps.searchPOIAsyn();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        System.out.println("LOC callbacks: " + n[0] + " started=" + c.isStarted());
        c.stopLocation();
        c.onDestroy();
    }
}
