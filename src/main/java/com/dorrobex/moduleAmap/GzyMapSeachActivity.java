/*
 * Lets the user search AMap points of interest by keyword and return the chosen one to the calling
 * activity. Each keystroke, or the keyboard's search action, builds a new keyword query scoped to
 * a city code, and searchPOIAsyn reports back to onPoiSearched. onPoiSearched fills the
 * RecyclerView through GzyMapAdapter and moves the city scope to the first result's city. The
 * query, poiSearch, mapList and defultCityCode fields are shared between the input handlers and
 * that callback. A nearby search around a coordinate, with a 2000 m radius, goes through the same
 * callback.
 */
package com.dorrobex.moduleAmap;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dorrobex.sdk.moduleAmap.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Every PoiSearch created here registers this instance as its listener, so keyword and nearby
 * results all arrive in onPoiSearched.
 */
public class GzyMapSeachActivity extends Activity implements AMap.OnMyLocationChangeListener,
        PoiSearch.OnPoiSearchListener{
    private final String TAG ="poisearch";
    private RecyclerView recyclerView;
    private GzyMapAdapter adapter;
    private EditText etSearch;
    private Button btnCancel;
    private ImageView btnClear;

    /**
     * Replaced with a new reference rather than mutated on clear and on new results, so each
     * change must be passed to the adapter with setData.
     */
    private ArrayList<PoiItem> mapList = new ArrayList<PoiItem>();

    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    /**
     * Comes from the "defultCityCode" intent extra and is null when that extra is absent;
     * onPoiSearched overwrites it with the first result's city code.
     */
    private String defultCityCode = "";//当前地址cityCode

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gzy_search_map);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        etSearch = (EditText) findViewById(R.id.etSearch);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnClear = (ImageView)findViewById(R.id.btnClear);
        Intent intent = getIntent();
        defultCityCode = intent.getStringExtra("defultCityCode");

        LinearLayoutManager layoutmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutmanager);
        // The adapter starts with the empty initial list and shows nothing until the first search
        // returns.
        adapter = new GzyMapAdapter(mapList);
        recyclerView.setAdapter(adapter);


        adapter.setOnItemClickListener(new GzyMapAdapter.OnItemClickListener() {
            @Override
            public void onClick(int i, PoiItem poiItem) {
                // Every field of the chosen POI is copied into string extras for the caller.
                LatLonPoint latLonPoint = poiItem.getLatLonPoint();

                Intent ret_data = new Intent();
                ret_data.putExtra("Title",poiItem.getTitle());
                ret_data.putExtra("CityCode",poiItem.getCityCode());
                ret_data.putExtra("CityName",poiItem.getCityName());
                ret_data.putExtra("AdCode",poiItem.getAdCode());
                ret_data.putExtra("AdName",poiItem.getAdName());
                ret_data.putExtra("ProvinceCode",poiItem.getProvinceCode());
                ret_data.putExtra("ProvinceName",poiItem.getProvinceName());
                // Coordinates are turned into strings by concatenation, so a latitude of 39.9 is
                // sent as "39.9" and the caller must parse it back.
                ret_data.putExtra("LatPoint",latLonPoint.getLatitude() + "");
                ret_data.putExtra("LonPoint",latLonPoint.getLongitude() + "");
                ret_data.putExtra("searchContent",etSearch.getText().toString());

                // The result is set before finish so the caller receives RESULT_OK; the cancel
                // button finishes without a result, so the caller gets RESULT_CANCELED.
                setResult(RESULT_OK,ret_data);
                finish();
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text also fires onTextChanged, which starts a search with an empty
                // keyword.
                etSearch.setText("");
                btnClear.setVisibility(View.INVISIBLE);
                // The list is emptied at once, without waiting for any search result.
                mapList = new ArrayList<PoiItem>();
                adapter.setData(mapList);
                adapter.notifyDataSetChanged();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)  {
                // Only the keyboard's search action is consumed; other actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    query = new PoiSearch.Query(etSearch.getText()
                            .toString(), "", defultCityCode);
                    poiSearch = new PoiSearch(GzyMapSeachActivity.this, query);
                    // Only page 0 with up to 100 items is ever requested; nothing in this class
                    // asks for later pages.
                    query.setPageSize(100);
                    query.setPageNum(0);
                    poiSearch.setOnPoiSearchListener(GzyMapSeachActivity.this);
                    poiSearch.searchPOIAsyn();
                    return true;
                }

                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            /**
             * 输入框内容改变之后会执行的方法
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("输入过程中执行该方法", "文字变化");
                // A new query and PoiSearch are built on every keystroke, and the field holds only
                // the latest; onPoiSearched drops results of earlier queries that arrive late.
                query = new PoiSearch.Query(etSearch.getText()
                        .toString(), "", defultCityCode);
                poiSearch = new PoiSearch(GzyMapSeachActivity.this, query);
                query.setPageSize(100);
                query.setPageNum(0);
                poiSearch.setOnPoiSearchListener(GzyMapSeachActivity.this);
                poiSearch.searchPOIAsyn();

                // The clear icon is visible only while the field has text.
                if(etSearch.getText() != null && etSearch.getText().toString().length() > 0){
                    btnClear.setVisibility(View.VISIBLE);
                }else{
                    btnClear.setVisibility(View.INVISIBLE);
                }


            }

            /**
             * 输入框内容改变之前执行的方法
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                Log.e("输入前确认执行该方法", "开始输入");

            }

            /**
             * 当输入框最终的值或者光标位置有所改变的时候会触发该方法
             */
            @Override
            public void afterTextChanged(Editable s)
            {
                Log.e("输入结束执行该方法", "输入结束");

            }
        });

        // Focus and a forced-visible soft keyboard let the user type as soon as the screen opens.
        etSearch.setFocusable(true);
        etSearch.setFocusableInTouchMode(true);
        etSearch.requestFocus();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }


    @Override
    public void onMyLocationChange(Location location) {


        Log.i(TAG,"location: "+location);

        // Params are null here, so the nearby search uses this location's coordinates.
        longAndlatSearchLocation(location,null);
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int code) {
        Log.i(TAG, "列表结果: "+poiResult);
        // A null result passes the stale check and falls through to show an empty list.
        if (poiResult != null && !query.equals(poiResult.getQuery())) {
            return;
        }

        if(poiResult != null){
            mapList =  poiResult.getPois();
        }else{
            mapList = new ArrayList<PoiItem>();
        }

        // With city A as the scope and a first result in city B, the next keyword search is scoped
        // to B.
        if(mapList.size() > 0){
            PoiItem poiItem = mapList.get(0);
            //根据搜索到的地区code 重置当前地址
            defultCityCode = poiItem.getCityCode();
        }
        adapter.setData(mapList);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }


    //根据经纬度检索附近地址
    public void longAndlatSearchLocation(Location tmpLocation,Map<String,Object> params){

        // Coordinates come from the location first, then from the "lon" and "lat" Double entries
        // of params; if both are null the search centres on 0,0.
        Log.i(TAG, "根据经纬度检索附近地址: "+tmpLocation+params);
        double tmpLon = 0;
        double tmpLat = 0;

        if(tmpLocation != null){
            tmpLon = tmpLocation.getLongitude();
            tmpLat = tmpLocation.getLatitude();
        }else if(params != null){
            tmpLon = (Double)params.get("lon");
            tmpLat = (Double)params.get("lat");
        }

        // The empty keyword, type and city leave the area bound as the only filter; replacing the
        // query field also makes onPoiSearched ignore any pending keyword results.
        query = new PoiSearch.Query("", "", "");
        poiSearch = new PoiSearch(this, query);
        query.setPageSize(100);
        query.setPageNum(0);
        poiSearch.setOnPoiSearchListener(this);
        // LatLonPoint takes latitude first, and the radius is 2*1000 = 2000 metres.
        PoiSearch.SearchBound  searchBound = new PoiSearch.SearchBound(new LatLonPoint(tmpLat,tmpLon),2*1000);
        poiSearch.setBound(searchBound);
        poiSearch.searchPOIAsyn();
    }




}
