/*
 * Lets the user pick a place on a 2D map and returns it to the caller as a JSON string. onCreate
 * copies the caller's extras into param, applies the map key, builds the views and then either
 * centres on the passed coordinates or starts device location. Either way, a nearby POI search
 * fills the list through onPoiSearched. Map taps, list taps and replies from GzyMapSeachActivity
 * each move the single red marker, and they share commitResult, poiItem and defultCityCode. The
 * commit button turns the chosen place into JSON under the result extra and finishes with
 * RESULT_OK.
 */
package com.dorrobex.moduleAmap;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dorrobex.sdk.moduleAmap.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GzyMapActivity extends Activity implements AMap.OnMyLocationChangeListener, PoiSearch.OnPoiSearchListener {

    private MapView mMapView;
    private final String TAG = "jeremy";
    private TextView tvCommit, tvSearchResult;
    private AMap aMap;
    /**
     * Both query and poiSearch are replaced on every search, and this activity is set as the
     * listener each time.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private RecyclerView recyclerView;
    private GzyMapAdapter adapter;
    private LinearLayout llSearch;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * The list shown by the adapter; onPoiSearched replaces it with each new result list and
     * passes the same reference to the adapter through setData.
     */
    private ArrayList<PoiItem> mapList = new ArrayList<PoiItem>();
    /**
     * Caller extras copied in onCreate; lat and lon are stored as boxed doubles that default to 0
     * and are cast back in getJsData and longAndlatSearchLocation.
     */
    private Map<String, Object> param;
    /**
     * Holds nine string fields, Title through LonPoint, and gets them from one of three places:
     * the first search result, a tapped item at commit time, or the search page reply.
     */
    private Map<String, String> commitResult = new HashMap<>();//提交结果集合
    /**
     * Shared by every marker drop, so its position and icon are set again before each addMarker.
     */
    private MarkerOptions markerOptions = new MarkerOptions();
    private PoiItem poiItem;//选中项为了点击上传好定位
    public AMapLocationClient mlocationClient;
    /**
     * Matched in onActivityResult to recognise the reply from the search page.
     */
    static final int ACTIVITY_REQUEST_CODE_A = 101;
    /**
     * While empty, SearchLocation searches nationwide; onPoiSearched sets it from the first
     * result's city code, and it is sent to the search page.
     */
    private String defultCityCode = "";
    private TextView tvTitle, tvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gzy_map);
        //获取传递参数
        Intent getData = getIntent();
        param = new HashMap<>();
        param.put("title", getData.getStringExtra("title"));
        param.put("lat", getData.getDoubleExtra("lat", 0));
        param.put("lon", getData.getDoubleExtra("lon", 0));
        param.put("address", getData.getStringExtra("address"));
        param.put("isCompile", getData.getStringExtra("isCompile"));
        param.put("apiKey", getData.getStringExtra("apiKey"));
        //默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // setKey runs before initView, so the key is in the meta-data before the MapView is
        // created.
        setKey();//设置高德地图
        //初始化View
        initView(savedInstanceState);
        // getJsData uses aMap, so it has to come after initView.
        getJsData();
    }

    //动态设置定位key
    private void setKey() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The key is written into the meta-data bundle of this app's ApplicationInfo under the
            // map key name; the two logs record only whether the key is non-empty, never its
            // value.
            appInfo.metaData.putString("com.amap.api.v2.apikey", (String) param.get("apiKey"));
            Log.i(TAG, "setKey: " + !TextUtils.isEmpty((String) param.get("apiKey")));
            Log.i(TAG, "getKey: " + !TextUtils.isEmpty(appInfo.metaData.getString("com.amap.api.v2.apikey")));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "setKey: " + e);
        }
    }

    private void initView(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.map);
        tvSearchResult = (TextView) findViewById(R.id.tvSearchResult);
        tvCommit = (TextView) findViewById(R.id.tvCommit);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        llSearch = (LinearLayout) findViewById(R.id.llSearch);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        //获取地图控制器
        aMap = mMapView.getMap();
        //初始化缩放比例
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mMapView.onCreate(savedInstanceState);
        //tab标题和返回事件
        if (param.get("title") != null) {
            tvTitle.setText(param.get("title").toString());
        }
        LinearLayoutManager layoutmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutmanager);
        // The adapter holds the same mapList reference until onPoiSearched swaps in a new list
        // through setData.
        adapter = new GzyMapAdapter(mapList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GzyMapAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, PoiItem map) {
                // This is kept so the commit button sends the tapped item's fields and overrides
                // whatever commitResult already holds, until the search page gives a newer choice.
                poiItem = map;
                if (!TextUtils.isEmpty(map.getTitle())) {
                    tvSearchResult.setText(map.getTitle());
                }
                // Every marker on screen is removed, so the new red marker is the only one shown.
                List<Marker> marks = aMap.getMapScreenMarkers();
                for (int i = 0; i < marks.size(); i++) {
                    Marker marker = marks.get(i);
                    marker.remove();
                }
                aMap.invalidate();
                LatLng center = new LatLng(map.getLatLonPoint().getLatitude(), map.getLatLonPoint().getLongitude());
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(center));
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.red)));
                markerOptions.position(center);
                aMap.addMarker(markerOptions);
            }
        });
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick: 跳转到搜索");
                //模糊搜索附近自定位地址
                Intent intent = new Intent(GzyMapActivity.this, GzyMapSeachActivity.class);
                // The search page receives the current city code, which is empty until the first
                // result arrives, and its reply comes back through onActivityResult.
                intent.putExtra("defultCityCode", defultCityCode);
                startActivityForResult(intent, ACTIVITY_REQUEST_CODE_A);
            }
        });
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                setMarker(latLng.latitude, latLng.longitude);
                // This local map shadows the field, so the caller's values in param stay
                // untouched; because commitResult already has a Title after the first result, this
                // search only refreshes the list.
                Map<String, Object> param = new HashMap<>();
                param.put("lat", latLng.latitude);
                param.put("lon", latLng.longitude);
                // A null location makes longAndlatSearchLocation read the coordinates from this
                // map.
                longAndlatSearchLocation(null, param);
            }
        });

        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson = new Gson();
                // A tapped list item wins: its fields overwrite commitResult, and the null check
                // on the point keeps LatPoint and LonPoint from being built from a missing
                // location.
                if (poiItem != null && poiItem.getLatLonPoint() != null) {
                    LatLonPoint latLonPoint = poiItem.getLatLonPoint();
                    commitResult.put("Title", poiItem.getTitle());
                    commitResult.put("CityCode", poiItem.getCityCode());
                    commitResult.put("CityName", poiItem.getCityName());
                    commitResult.put("AdCode", poiItem.getAdCode());
                    commitResult.put("AdName", poiItem.getAdName());
                    commitResult.put("ProvinceCode", poiItem.getProvinceCode());
                    commitResult.put("ProvinceName", poiItem.getProvinceName());
                    commitResult.put("LatPoint", latLonPoint.getLatitude() + "");
                    commitResult.put("LonPoint", latLonPoint.getLongitude() + "");
                }
                // Until a search result, a tapped item or the search page fills commitResult, the
                // toast asks for a choice.
                if (!commitResult.isEmpty()) {
                    // The result is a flat JSON object of string values, for example Title,
                    // CityCode and LatPoint as 39.9 with LonPoint as 116.4, all quoted as strings.
                    String resultJson = gson.toJson(commitResult);
                    Intent intent = new Intent();
                    intent.putExtra("result", resultJson);
                    GzyMapActivity.this.setResult(RESULT_OK, intent);
                    GzyMapActivity.this.finish();
                } else {
                    try {
                        Toast.makeText(GzyMapActivity.this, "请选择地址后再点击确定", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.e(TAG, "Toast: 出错");
                    }
                }
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Clears all on-screen markers, centres the camera on the point without changing the zoom, and
     * adds one red marker there; map taps and the search page reply both use it.
     */
    private void setMarker(double lat, double lon) {
        List<Marker> marks = aMap.getMapScreenMarkers();
        for (int i = 0; i < marks.size(); i++) {
            Marker marker = marks.get(i);
            marker.remove();
        }
        aMap.invalidate();
        LatLng center = new LatLng(lat, lon);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(center));
        markerOptions.position(center);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.red)));
        aMap.addMarker(markerOptions);
    }

    private void getJsData() {
        // Any isCompile other than the string 0, including a missing extra, takes the edit branch
        // and centres on the passed lat and lon, or 0, 0 if they were absent. For example,
        // isCompile 1 with lat 30.5 and lon 114.3 puts the marker there and searches around it,
        // while isCompile 0 starts device location instead.
        if (param != null && !"0".equals(param.get("isCompile"))) {
            try {
                //跳转到具体页面将相关信息进行赋值
                LatLng center = new LatLng((double) param.get("lat"), (double) param.get("lon"));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(center));
                markerOptions.position(center);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.red)));
                aMap.addMarker(markerOptions);
                //根据经纬度定位周边位置
                longAndlatSearchLocation(null, param);
            } catch (Exception e) {
                // A failed cast or map call is only logged, and in that case device location is
                // not started either.
                Log.e(TAG, "getJsData: 传入的经纬度有问题帅哥" + param);
            }
        } else {
            locationTag();
        }
    }

    //实现自定位小蓝点
    private void locationTag() {
        // Turns on the map's own location layer with the red icon; each fix calls
        // onMyLocationChange, which starts a nearby search, so the list refreshes on every new
        // fix.
        Log.i(TAG, "实现定位蓝点: ");
        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.interval(120000);//设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.red)));//修改定位蓝点样式
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.setOnMyLocationChangeListener(this);//设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
    }

    //根据自定位搜索位置
    public void longAndlatSearchLocation(Location location, Map<String, Object> param) {
        // The device location wins over param, and with both null the search centres on 0, 0. The
        // empty keyword and empty area leave the 2000 metre bound as the only limit, giving up to
        // 100 POIs from page 0, and these arrive later in onPoiSearched.
        Log.i(TAG, "根据经纬度检索附近地址: " + location + param);
        double longitude = 0;
        double latitude = 0;
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        } else if (param != null) {
            // The values must be boxed Double or the cast throws; getJsData catches that, and map
            // taps always supply doubles.
            longitude = (double) param.get("lon");
            latitude = (double) param.get("lat");
        }
        String keyWord = "";
        query = new PoiSearch.Query(keyWord, "", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        poiSearch = new PoiSearch(GzyMapActivity.this, query);
        query.setPageSize(100);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 2000));// 设置周边检索区域，中心点，搜索半径
        poiSearch.searchPOIAsyn();// 异步一次
    }

    //文本框搜索位置
    public void SearchLocation(String s) {
        // Keyword search limited to defultCityCode, nationwide while it is empty, with no distance
        // bound; results reach onPoiSearched like nearby searches.
        Log.e("输入过程中执行该方法", "文字变化");
        query = new PoiSearch.Query(s, "", defultCityCode);// 第一个参数表示查询关键字，第二个参数表示POI搜索类型，第三个参数表示 城市区号(可以是城市编码也可以是城市名称), 空字符传代表全国。
        poiSearch = new PoiSearch(GzyMapActivity.this, query);
        query.setPageSize(100);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步一次
    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        Log.i(TAG, "列表结果: " + result);
        // A null result clears the list.
        if (result != null) {
            mapList = result.getPois();
        } else {
            mapList = new ArrayList<PoiItem>();
        }
        // commitResult is filled from the top item only while its Title is empty, so later
        // searches just refresh the list; the same item also sets defultCityCode for later keyword
        // searches.
        if (mapList.size() > 0 && TextUtils.isEmpty(commitResult.get("Title"))) {
            PoiItem map = mapList.get(0);
            LatLonPoint point = map.getLatLonPoint();//经纬度
            defultCityCode = map.getCityCode();
            commitResult.put("Title", map.getTitle());
            commitResult.put("CityCode", map.getCityCode());
            commitResult.put("CityName", map.getCityName());
            commitResult.put("AdCode", map.getAdCode());
            commitResult.put("AdName", map.getAdName());
            commitResult.put("ProvinceCode", map.getProvinceCode());
            commitResult.put("ProvinceName", map.getProvinceName());
            commitResult.put("LatPoint", point.getLatitude() + "");
            commitResult.put("LonPoint", point.getLongitude() + "");
            tvSearchResult.setText(mapList.get(0).getTitle());
        }
        // setData clears the adapter's tick, and scrolling to 0 shows the new top item.
        adapter.setData(mapList);
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onPoiItemSearched(PoiItem result, int resultCode) {
    }

    //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }


    //定位成功回调监听
    @Override
    public void onMyLocationChange(final Location location) {
        Log.i(TAG, "location: " + location);
        // With no param, the search centres on this fix.
        longAndlatSearchLocation(location, null);
    }

    /*接收搜索页面返回的数据*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK reply to ACTIVITY_REQUEST_CODE_A that carries data is handled; every other
        // reply is ignored.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case ACTIVITY_REQUEST_CODE_A:
                        if (data != null) {
                            // Clearing poiItem stops the commit button from overwriting the search
                            // page's choice with an item tapped earlier.
                            poiItem = null;
                            commitResult.put("Title", data.getStringExtra("Title"));
                            commitResult.put("CityCode", data.getStringExtra("CityCode"));
                            commitResult.put("CityName", data.getStringExtra("CityName"));
                            commitResult.put("AdCode", data.getStringExtra("AdCode"));
                            commitResult.put("AdName", data.getStringExtra("AdName"));
                            commitResult.put("ProvinceCode", data.getStringExtra("ProvinceCode"));
                            commitResult.put("ProvinceName", data.getStringExtra("ProvinceName"));
                            commitResult.put("LatPoint", data.getStringExtra("LatPoint"));
                            commitResult.put("LonPoint", data.getStringExtra("LonPoint"));
                            tvSearchResult.setText(commitResult.get("Title"));
                            try {
                                // Missing or non-numeric coordinates make parseDouble throw, and
                                // the marker then stays where it was.
                                double LatPoint = Double.parseDouble(data.getStringExtra("LatPoint"));
                                double LonPoint = Double.parseDouble(data.getStringExtra("LonPoint"));
                                setMarker(LatPoint, LonPoint);
                            } catch (Exception e) {
                                //do nothing
                            }
                            // The list is refilled by a keyword search for the searchContent
                            // extra, within defultCityCode.
                            SearchLocation(data.getStringExtra("searchContent"));
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
