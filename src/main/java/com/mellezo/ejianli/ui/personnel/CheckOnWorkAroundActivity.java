/*
 * Parses the "lat,lng" extra and runs an asynchronous place search of the listed categories in the
 * given city, bounded by a circle around that point, then lists the results; a tap returns the
 * chosen place to the caller. onCreate wires the list, reads the extras and calls searchAround.
 * The result comes back in onPoiSearched, which refills pois, and the adapter and the click
 * handler both read that list.
 */
package com.mellezo.ejianli.ui.personnel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.mellezo.R;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地点: the places within 1 km of extra "nowLocation" ("lat,lng") in extra "city". A tapped
 * place goes back with result code 10003 and extras title, nowLocation ("lat,lng") and address.
 */
public class CheckOnWorkAroundActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    /**
     * The keyword is empty, so only these |-separated types, the city and the bound narrow the
     * results.
     */
    private static final String POI_TYPES = "商务住宅|公司企业|政府机构及社会团体|科教文化服务|地名地址信息";
    /**
     * Radius of the search circle in metres.
     */
    private static final int SEARCH_RADIUS = 1000;

    private ListView lv_around_place;
    private List<PoiItem> pois = new ArrayList<PoiItem>();
    private PlaceAdapter adapter;
    /** "lat,lng" to search around, and the city it lies in. */
    protected String location;
    protected String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_check_on_work_around);
        setBaseTitle("选择地点");
        lv_around_place = (ListView) findViewById(R.id.lv_around_place);
        adapter = new PlaceAdapter();
        lv_around_place.setAdapter(adapter);
        lv_around_place.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPlacePicked(pois.get(position));
            }
        });
        location = getIntent().getStringExtra("nowLocation");
        city = getIntent().getStringExtra("city");
        searchAround();
    }

    protected void searchAround() {
        loadStart();
        // Splits at the first comma, latitude before it and longitude after; the value must be
        // non-null and contain a comma, or this line throws.
        double latitude = Double.valueOf(location.substring(0, location.indexOf(",")));
        double longitude = Double.valueOf(location.substring(location.indexOf(",") + 1));
        PoiSearch.Query query = new PoiSearch.Query("", POI_TYPES, city);
        // Only the first page of 30 results is requested.
        query.setPageSize(30);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), SEARCH_RADIUS));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Any non-success code shows the no-network state and toasts the raw code.
        if (rCode != AMapException.CODE_AMAP_SUCCESS) {
            loadNonet();
            ToastUtils.shortgmsg(context, "" + rCode);
            return;
        }
        // Cleared first so a reload replaces the list rather than appending to it.
        pois.clear();
        if (result != null && result.getPois() != null) {
            pois.addAll(result.getPois());
        }
        adapter.notifyDataSetChanged();
        if (pois.size() == 0) {
            loadNoData();
        } else {
            loadSuccess();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    /**
     * Hands the place back to the clock-in screen.
     */
    protected void onPlacePicked(PoiItem poi) {
        Intent data = new Intent();
        data.putExtra("title", poi.getTitle());
        // Coordinates go back in the same "lat,lng" form this screen reads from nowLocation.
        data.putExtra("nowLocation", poi.getLatLonPoint().getLatitude() + "," + poi.getLatLonPoint().getLongitude());
        data.putExtra("address", poi.getSnippet());
        // The caller receives code 10003 rather than RESULT_OK, and finish then delivers it.
        setResult(10003, data);
        finish();
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        searchAround();
    }

    private class PlaceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pois.size();
        }

        @Override
        public Object getItem(int position) {
            return pois.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused, but their text views are looked up again on every call.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_around_place, null);
            }
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title_around_place);
            TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address_around_place);
            tv_title.setText(pois.get(position).getTitle());
            tv_address.setText(pois.get(position).getSnippet());
            return convertView;
        }
    }
}
