/*
 * Shows a read-only map centred on the lat and lon extras with one red marker, along with the
 * address and title extras. Missing coordinates default to 0, 0, and empty texts leave the
 * layout's own text in place. The MapView gets onCreate here and its other lifecycle calls from
 * the overrides below, and the back button just finishes.
 */
package com.dorrobex.moduleAmap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.dorrobex.sdk.moduleAmap.R;

import java.util.List;

public class GzyMapInfo extends Activity {

    private final String TAG = "jeremy";
    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gzy_info_map);
        Intent getData = getIntent();
        TextView tvAddress = (TextView) findViewById(R.id.tvAddress);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvBack = (TextView) findViewById(R.id.tvBack);
        mMapView = (MapView) findViewById(R.id.map);
        if (!TextUtils.isEmpty(getData.getStringExtra("address"))) {
            tvAddress.setText(getData.getStringExtra("address"));
        }
        if (!TextUtils.isEmpty(getData.getStringExtra("title"))) {
            tvTitle.setText(getData.getStringExtra("title"));
        }
        double lat = getData.getDoubleExtra("lat", 0);
        double lon = getData.getDoubleExtra("lon", 0);

        AMap aMap = mMapView.getMap();
        // The zoom is set before mMapView.onCreate, as in GzyMapActivity, which forwards the other
        // lifecycle calls to the MapView as this screen does below.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        mMapView.onCreate(savedInstanceState);

        Log.i(TAG, "详情实现定位蓝点: ");
        // Any markers already on screen are removed before the single marker is added.
        List<Marker> marks = aMap.getMapScreenMarkers();
        for (int i = 0; i < marks.size(); i++) {
            Marker marker = marks.get(i);
            marker.remove();
        }
        aMap.invalidate();
        LatLng center = new LatLng(lat, lon);
        // changeLatLng keeps the zoom of 15 set above.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(center));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(center)
                .title("")
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.red)));//添加位置图标
        aMap.addMarker(markerOptions);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Each override forwards the matching lifecycle call to the MapView, which needs them to draw,
     * pause, save and free the map.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
}
