/*
 * Copies the latitude and longitude of a search-API point into the map API's coordinate type.
 */
package com.mellezo.ejianli.ui.personnel;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 高德地图坐标转换
 */
public class AMapUtil {

    /**
     * 搜索用的 LatLonPoint 转地图用的 LatLng
     */
    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }
}
