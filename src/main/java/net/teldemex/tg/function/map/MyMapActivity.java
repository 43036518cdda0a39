/*
 * Map screen that finds the user's position, shows the address near the map center and searches
 * places in the current city. A Baidu LocationClient passes a fix to MyLocationListener, which
 * centers the map, records lastLatLng and stops the client. Later map pans of more than 500 m move
 * lastLatLng and trigger a reverse geocode that rewrites the address line. Typed text requests
 * suggestions shown in a list; choosing one or pressing Enter geocodes it and marks the result.
 * lastLatLng also feeds the button that opens DealActivity with nearby coordinates.
 */
package net.teldemex.tg.function.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.useche.www.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.mapapi.utils.DistanceUtil;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.DealActivity;
import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.views.MtEditTextWithClearButton;
import net.teldemex.tg.service.model.LocationArgs;

public class MyMapActivity extends BaseActivity implements
        OnGetGeoCoderResultListener, OnGetSuggestionResultListener,
        MtEditTextWithClearButton.OnTextChangedListener {

    private MapView mapView;
    private BaiduMap baiduMap;
    private LocationClient locationClient;
    private TeldeMexApplication app;
    private TextView addressView;
    /**
     * Reference point for both the nearby-deals request and the 500 m pan check; null until the
     * first successful fix, after which map pans can also move it.
     */
    private LatLng lastLatLng;

    private ListView suggestionList;
    /**
     * Captures the activity itself as the Context used for the toasts.
     */
    private Context context = MyMapActivity.this;

    /**
     * 定位SDK监听函数
     */
    public MyLocationListener locationListener = new MyLocationListener();
    /**
     * True while a location request is running; starts true because onCreate starts the client,
     * and the listener resets it on every callback so the location button can restart positioning.
     */
    private boolean locating = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout(R.layout.my_map);
        showSearchHeader();
        // Routes edits of the search box to onTextChanged.
        binding.searchEdit.setAutoLitener(this);

        app = (TeldeMexApplication) getApplication();

        addressView = (TextView) findViewById(R.id.center_location);
        suggestionList = (ListView) findViewById(R.id.list);
        // Holds the suggestion keywords, filled by onGetSuggestionResult.
        suggestionAdapter = new ArrayAdapter<String>(this,
                R.layout.search_history_list_item);
        suggestionList.setAdapter(suggestionAdapter);
        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // Hides the keyboard and clears the search box before geocoding the chosen
                // suggestion.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(binding.searchEdit.getWindowToken(),
                        0);
                binding.searchEdit.setText("");
                // Geocoding needs a city name; until the application has district data, the choice
                // is dropped with a toast.
                if (!(app.getDistricts() == null || app
                        .getDistricts().name == null)) {
                    geoCoder.geocode(new GeoCodeOption().city(app
                            .getDistricts().name).address(suggestionAdapter
                            .getItem(position)));
                } else {
                    CommonUtils.showToast(context, "正在获取城市信息，请稍后再试");
                }
            }

        });

        mapView = (MapView) findViewById(R.id.bmapView);
        mapView.showZoomControls(false);// 隐藏缩放工具条
        mapView.showScaleControl(false); // 隐藏比例尺
        baiduMap = mapView.getMap();
        baiduMap
                .setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                    public void onMapStatusChangeStart(MapStatus status) {
                    }

                    public void onMapStatusChangeFinish(MapStatus status) {
                        // Only pans that end more than 500 m (DistanceUtil returns meters) from
                        // the reference point are reverse-geocoded, and never before the first
                        // fix; e.g. a 300 m drag leaves the address as it is, while a 600 m drag
                        // makes the new center the reference and refreshes the address.
                        if (lastLatLng != null && DistanceUtil.getDistance(status.target, lastLatLng) > 500d) {
                            lastLatLng = status.target;
                            geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                                    .location(lastLatLng));
                        }
                    }

                    public void onMapStatusChange(MapStatus status) {
                    }
                });


        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);

        // Zoom and center are set in separate calls, so a cached application position is shown at
        // zoom 16 before a fresh fix arrives, provided both of its coordinates are present.
        baiduMap.setMapStatus(MapStatusUpdateFactory
                .newMapStatus(new MapStatus.Builder().zoom(16.0f).build()));
        if (!(app.getLatitude() == null || app.getLongitude() == null)) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
                    app.getLatitude(), app.getLongitude())));
        }
        // 定位初始化
        locationClient = new LocationClient(this);
        // The listener is registered before the client is started at the end of onCreate.
        locationClient.registerLocationListener(locationListener); // 注册监听函数

        findViewById(R.id.btn_zoom_in).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
            }
        });

        findViewById(R.id.btn_zoom_out).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
            }
        });

        findViewById(R.id.btn_location).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Ignored while a request is already running, so repeated taps do not
                        // restart the client.
                        if (!locating) {
                            locating = true;
                            locationClient.start();
                            CommonUtils.showToast(MyMapActivity.this, "正在为您定位");
                        }

                    }
                });

        findViewById(R.id.around_deal).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Sends longitude, then latitude, as strings with an empty third value;
                        // the coordinates are the last fix or the last reverse-geocoded map
                        // center.
                        if (lastLatLng != null) {
                            Intent intent = new Intent(MyMapActivity.this,
                                    DealActivity.class);
                            intent.putExtra("net.teldemex.tg.intent.extra.ARG1",
                                    new LocationArgs(lastLatLng.longitude + "",
                                            lastLatLng.latitude + "", ""));
                            startActivity(intent);
                        } else {
                            CommonUtils.showToast(MyMapActivity.this,
                                    "正在定位，请稍后");
                        }
                    }
                });

        // 初始化搜索模块，注册事件监听
        geoCoder = GeoCoder.newInstance();
        // Both search modules report back to this activity through the listener interfaces it
        // implements.
        geoCoder.setOnGetGeoCodeResultListener(this);

        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);

        // Options are set just before the first start, so the client starts with GPS on, Baidu
        // bd09ll coordinates and address fields (city, district, street), which the listener
        // displays.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(true);
        // Scan interval in milliseconds, where 3,000,000 ms is 50 minutes; the listener stops the
        // client after each callback, so each start yields one result in practice.
        option.setScanSpan(3000000);
        locationClient.setLocOption(option);
        locationClient.start();
        CommonUtils.showToast(this, "正在为您定位");
    }

    @Override
    protected void onPause() {
        // The Baidu MapView has to be told about the activity's pause and resume so it can suspend
        // and restore its rendering.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();

    }

    /**
     * Releases the location client, the location layer, the search modules and the map view;
     * mapView.onDestroy runs before the field is cleared.
     */
    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        locationClient.stop();

        // 关闭定位图层
        baiduMap.setMyLocationEnabled(false);

        suggestionSearch.destroy();

        mapView.onDestroy();
        geoCoder.destroy();
        mapView = null;
        super.onDestroy();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Cleared first, so both branches leave the location button usable again.
            locating = false;
            // mapView is nulled in onDestroy, so a fix that arrives after destruction is ignored.
            // A location whose type is not a fix is a failed positioning.
            if (location != null && mapView != null && (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation
                    || location.getLocType() == BDLocation.TypeCacheLocation)) {

                // The accuracy radius and coordinates of the fix drive the my-location marker on
                // the map.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius()).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                lastLatLng = new LatLng(location.getLatitude(),
                        location.getLongitude());
                baiduMap.setMyLocationData(locData);
                // Recenters on the fix at zoom 16 with an animation, then stops the client, so
                // positioning runs once per start.
                baiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newMapStatus(new MapStatus.Builder()
                                .zoom(16.0f)
                                .target(
                                        new LatLng(location.getLatitude(), location
                                                .getLongitude())).build()));
                locationClient.stop();

                // The address line is the city and district joined directly, then a dash and the
                // street.
                addressView.setText(location.getCity() + location.getDistrict() + "-" + location.getStreet());
            } else {
                // Also taken for a null location or after onDestroy; the client is stopped in both
                // branches.
                CommonUtils.showToast(MyMapActivity.this, "定位失败，请重新定位");
                locationClient.stop();
            }
        }
    }

    // ---------------------------------------------------------------------------------
    // 地理编码搜索结果回调
    // ---------------------------------------------------------------------------------
    GeoCoder geoCoder = null; // 搜索模块

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A null result or any error code shows a not-found toast and leaves the map unchanged.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            CommonUtils.showToast(MyMapActivity.this, "抱歉，未能找到结果");
        } else {
            // Clears earlier overlays so only the newest search marker remains, then pans to it.
            baiduMap.clear();
            baiduMap
                    .addOverlay(new MarkerOptions()
                            .position(result.getLocation())
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.ic_maps_indicator_search_position)));
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(result
                    .getLocation()));
        }

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            CommonUtils.showToast(MyMapActivity.this, "抱歉，未能找到结果");
        } else {
            // Uses the same city, district, dash, street format as the address set from a fix.
            addressView.setText(result.getAddressDetail().city
                    + result.getAddressDetail().district + "-"
                    + result.getAddressDetail().street);
        }
    }

    /**
     * Field initializers run before onCreate, so these start null and are assigned there.
     */
    private ArrayAdapter<String> suggestionAdapter = null; // 对应的ListView的数据
    private SuggestionSearch suggestionSearch = null;

    @Override
    public void onTextChanged(Editable editable) {
        // An empty box hides the suggestion list instead of searching.
        if (editable != null && !editable.toString().equals("")) {

            // Suggestions are limited to the application's city name, which may still be unknown.
            if (!(app.getCityName() == null)) {
                suggestionSearch.requestSuggestion(new SuggestionSearchOption()
                        .keyword(editable.toString()).city(app.getCityName()));
            } else {
                CommonUtils.showToast(context, "正在获取城市信息，请稍后再试");
            }
        } else {
            suggestionList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult result) {
        // A null or empty suggestion result leaves the current list as it was.
        if (result != null && result.getAllSuggestions() != null
                && result.getAllSuggestions().size() > 0) {
            // Replaces the previous entries and skips suggestions that have no keyword.
            suggestionAdapter.clear();
            suggestionList.setVisibility(View.VISIBLE);
            for (SuggestionResult.SuggestionInfo info : result.getAllSuggestions()) {
                if (info.key != null)
                    suggestionAdapter.add(info.key);
            }
            suggestionAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back while suggestions are showing clears the search text and consumes the key instead
        // of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && suggestionList.getVisibility()==View.VISIBLE) {
            binding.searchEdit.setText("");
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter (its key-down) from any focused view geocodes the current search text and then
        // clears it. The event is still passed on afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The geocode city comes from the application's district data, as in the suggestion
            // click.
            if (!(app.getDistricts() == null || app
                    .getDistricts().name == null)) {
                geoCoder.geocode(new GeoCodeOption().city(app
                        .getDistricts().name).address(binding.searchEdit.getText()
                        .toString()));
            } else {
                CommonUtils.showToast(context, "正在获取城市信息，请稍后再试");
            }
            binding.searchEdit.setText("");
        }
        return super.dispatchKeyEvent(event);
    }

}
