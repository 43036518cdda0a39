/*
 * Plans and shows a route between the user's stored position and a seller on a Baidu map, in
 * transit, driving or walking mode chosen by an intent integer. onCreate reads the seller, mode
 * and route index from the intent, builds origin and destination plan nodes (swapped when the
 * ISNEWEST extra is false) and starts one route search. The matching search callback picks a route
 * line and hands it to showRoute, which draws the overlay, fills the step list in the sliding
 * drawer and sets the time, distance and road texts. A location client runs alongside; it updates
 * the application's stored position and the my-location marker, and is stopped after each fix so
 * the locate button can restart it.
 */
package net.teldemex.tg.function.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import cn.useche.www.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.List;

import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ValueHelper;
import net.teldemex.tg.service.adapter.RouteStepAdapter;
import net.teldemex.tg.service.model.Seller;

public class RoutePlanMapActivity extends Activity implements OnGetRoutePlanResultListener {

  MapView mapView = null;
  BaiduMap baiduMap = null;
  OverlayManager overlay = null;
  LocationClient locationClient;
  LatLng currentLatLng;
  boolean locating = false;
  /**
   * Starts true, so the locate button does nothing until the first location callback clears it; it
   * is set again each time the button restarts the client.
   */
  private boolean locatePending = true;
  /**
   * The first fix only places the my-location marker without moving the camera; each later fix
   * animates the camera to zoom 16 around the fix.
   */
  private boolean firstFix = true;
  RoutePlanLocationListener locationListener = new RoutePlanLocationListener();
  RoutePlanSearch routeSearch = null;
  SlidingDrawer drawer;
  ListView stepList;
  RouteStepAdapter stepAdapter;
  /**
   * Set by the search callbacks; showRoute casts it to the line subclass that matches travelMode,
   * so the mode and the kind of search started must agree.
   */
  RouteLine routeLine;
  TextView lengthText;
  TextView timeText;
  TextView roadText;
  Seller seller;
  TeldeMexApplication app;
  /**
   * 0 is transit, 1 driving, 2 walking; any other value starts no search, so no route is ever
   * drawn.
   */
  int travelMode = 0;
  int routeIndex = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.route_activity);
    timeText = (TextView) findViewById(R.id.time);
    lengthText = (TextView) findViewById(R.id.length);
    roadText = (TextView) findViewById(R.id.road);
    stepList = (ListView) findViewById(R.id.listview);
    drawer = (SlidingDrawer) findViewById(R.id.sliding);
    belowArrow = findViewById(R.id.below_arror);
    aboveArrow = findViewById(R.id.above_arror);
    drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
      @Override
      public void onDrawerOpened() {
        belowArrow.setVisibility(View.VISIBLE);
        aboveArrow.setVisibility(View.GONE);
      }
    });
    drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
      @Override
      public void onDrawerClosed() {
        belowArrow.setVisibility(View.GONE);
        aboveArrow.setVisibility(View.VISIBLE);
      }
    });
    seller = (Seller) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER");
    travelMode = getIntent().getIntExtra("net.teldemex.tg.intent.extra.TYPE", 0);
    app = (TeldeMexApplication) getApplication();
    findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    mapView = (MapView) findViewById(R.id.map_view);
    baiduMap = mapView.getMap();
    mapView.showZoomControls(false);
    mapView.showScaleControl(false);
    locationClient = new LocationClient(this);
    locationClient.registerLocationListener(locationListener);
    baiduMap.setMyLocationEnabled(true);
    baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
        MyLocationConfiguration.LocationMode.NORMAL, false, BitmapDescriptorFactory
            .fromResource(R.drawable.ic_maps_indicator_current_position)));
    // Centers the camera on the last position the application stored, when one is known.
    if (app.getLatitude() != null && app.getLongitude() != null) {
      baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(
          new LatLng(app.getLatitude(), app.getLongitude())));
    }
    // The adapter is given the mode as well as the steps it later receives from showRoute.
    stepAdapter = new RouteStepAdapter(this, travelMode);
    stepList.setAdapter(stepAdapter);
    routeIndex = getIntent().getIntExtra("net.teldemex.tg.intent.extra.ARG1", 0);
    // Defaults to true, which makes the user's position the origin and the seller the destination;
    // false swaps the two ends.
    boolean toSeller = getIntent().getBooleanExtra("net.teldemex.tg.intent.extra.ISNEWEST", true);
    seller = (Seller) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER");

    routeSearch = RoutePlanSearch.newInstance();
    routeSearch.setOnGetRoutePlanResultListener(this); // 设置路线规划结果监听

    // The search runs only when the stored position and a city name are both known; without them
    // the screen shows the map but never a route.
    if (app.getLatitude() != null && app.getLongitude() != null && app.getDistricts() != null
        && app.getDistricts().cityName != null) {
      PlanNode origin = PlanNode.withLocation(new LatLng(app.getLatitude(), app.getLongitude()));
      PlanNode destination;
      if (toSeller) {
        // Seller coordinates are used only when both are present, parsed with a 0 fallback;
        // otherwise the seller's address is looked up within the current city.
        if (seller.longitude != null && seller.latitude != null) {
          destination =
              PlanNode.withLocation(new LatLng(ValueHelper.asDouble(seller.latitude, 0.), ValueHelper
                  .asDouble(seller.longitude, 0.)));
        } else {
          destination = PlanNode.withCityNameAndPlaceName(app.getDistricts().cityName, seller.address);
        }
      } else {
        destination = PlanNode.withLocation(new LatLng(app.getLatitude(), app.getLongitude()));
        if (seller.longitude != null && seller.latitude != null) {
          origin =
              PlanNode
                  .withLocation(new LatLng(ValueHelper.asDouble(seller.latitude, 0.), ValueHelper
                      .asDouble(seller.longitude, 0.)));
        } else {
          origin = PlanNode.withCityNameAndPlaceName(app.getDistricts().cityName, seller.address);
        }
      }
      switch (travelMode) {
        case 0:
          // Transit search is the only mode that is given the city name in addition to the two
          // nodes.
          routeSearch.transitSearch(new TransitRoutePlanOption()
              .from(origin)
              .city(app.getDistricts().cityName)
              .to(destination));
          break;
        case 1:
          routeSearch.drivingSearch(new DrivingRoutePlanOption()
              .from(origin)
              .to(destination));
          break;
        case 2:
          routeSearch.walkingSearch(new WalkingRoutePlanOption()
              .from(origin)
              .to(destination));
          break;
      }
    }
    // 定位初始化
    LocationClientOption option = new LocationClientOption();
    option.setOpenGps(true); // 打开gps
    option.setCoorType("bd09ll"); // 设置坐标类型
    option.setIsNeedAddress(true);
    // The span is in milliseconds, but the listener stops the client after each fix, so each start
    // yields a single result.
    option.setScanSpan(3000000);
    locationClient.setLocOption(option);
    // This first start produces the fix that clears locatePending and enables the locate button.
    locationClient.start();
  }

  /**
   * 绘制地图,初始化overlay
   */
  private void showRoute() {
    // Must only run after a callback has set routeLine; each case casts it, so a line of the wrong
    // kind would throw a ClassCastException.
    switch (travelMode) {
      case 0:
        TransitRouteOverlay transitOverlay = new TransitOverlay(baiduMap);
        // The overlay also serves as the map's marker click handler for its own markers.
        baiduMap.setOnMarkerClickListener(transitOverlay);
        overlay = transitOverlay;
        transitOverlay.setData((TransitRouteLine) routeLine);
        transitOverlay.addToMap();
        transitOverlay.zoomToSpan();
        // Concatenates the vehicle titles of the bus-line steps with no separator, e.g. two bus
        // steps titled "12" and "30" give "1230"; walking steps add nothing.
        List<TransitRouteLine.TransitStep> steps = ((TransitRouteLine) routeLine).getAllStep();
        StringBuilder sb = new StringBuilder();
        for (TransitRouteLine.TransitStep step : steps) {
          if (TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE == step.getStepType()) {
            sb.append(step.getVehicleInfo().getTitle());
          }
        }
        roadText.setText(sb.toString());
        break;
      case 1:
        DrivingRouteOverlay drivingOverlay = new DrivingOverlay(baiduMap);
        overlay = drivingOverlay;
        baiduMap.setOnMarkerClickListener(drivingOverlay);
        drivingOverlay.setData((DrivingRouteLine) routeLine);
        drivingOverlay.addToMap();
        drivingOverlay.zoomToSpan();
        roadText.setText("驾车路线");
        break;
      case 2:
        WalkingRouteOverlay walkingOverlay = new WalkingOverlay(baiduMap);
        baiduMap.setOnMarkerClickListener(walkingOverlay);
        overlay = walkingOverlay;
        walkingOverlay.setData((WalkingRouteLine) routeLine);
        walkingOverlay.addToMap();
        walkingOverlay.zoomToSpan();
        roadText.setText("步行路线");
        break;
    }
    // The drawer list shows every step of the chosen line, whatever the mode.
    stepAdapter.setItems(routeLine.getAllStep());
    stepAdapter.notifyDataSetChanged();
    // Opening the drawer fires the open listener, which swaps the arrow views.
    drawer.open();
    // Duration and distance come straight from the route line and are formatted by CommonUtils.
    timeText.setText(CommonUtils.formatDuration(routeLine.getDuration()));
    lengthText.setText(CommonUtils.formatDistance(routeLine.getDistance()));
  }

  /**
   * Overrides the start and terminal marker getters to return null; everything else about drawing
   * the transit route comes from TransitRouteOverlay.
   */
  private class TransitOverlay extends TransitRouteOverlay {

    public TransitOverlay(BaiduMap baiduMap) {
      super(baiduMap);
    }

    @Override
    public BitmapDescriptor getStartMarker() {
      return null;
    }

    @Override
    public BitmapDescriptor getTerminalMarker() {
      return null;
    }
  }

  /**
   * Same null start and terminal markers as TransitOverlay, for driving routes.
   */
  private class DrivingOverlay extends DrivingRouteOverlay {

    public DrivingOverlay(BaiduMap baiduMap) {
      super(baiduMap);
    }

    @Override
    public BitmapDescriptor getStartMarker() {
      return null;
    }

    @Override
    public BitmapDescriptor getTerminalMarker() {
      return null;
    }
  }

  /**
   * Same null start and terminal markers, for walking routes.
   */
  private class WalkingOverlay extends WalkingRouteOverlay {

    public WalkingOverlay(BaiduMap baiduMap) {
      super(baiduMap);
    }

    @Override
    public BitmapDescriptor getStartMarker() {
      return null;
    }

    @Override
    public BitmapDescriptor getTerminalMarker() {
      return null;
    }
  }

  @Override
  protected void onPause() {
    // The MapView has to receive the activity's pause and resume calls to keep its rendering in
    // step with the screen.
    mapView.onPause();
    super.onPause();
  }

  @Override
  protected void onResume() {
    mapView.onResume();
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    // Turns off the my-location layer and tears down the map view before stopping location and
    // releasing the search object.
    baiduMap.setMyLocationEnabled(false);
    mapView.onDestroy();
    locationClient.stop();
    if (routeSearch != null) {
      routeSearch.destroy();
    }
    // With mapView null, a location callback that arrives later skips every map update.
    mapView = null;
    super.onDestroy();
  }

  /**
   * 定位监听器
   *
   */
  public class RoutePlanLocationListener implements BDLocationListener {
    @Override
    public void onReceiveLocation(BDLocation location) {
      // Cleared before any check, so the locate button works again even after a failed fix.
      locatePending = false;
      if (location != null && mapView != null) {
        // 定位成功的结果类型才更新应用中保存的位置
        if (location.getLocType() == BDLocation.TypeGpsLocation
            || location.getLocType() == BDLocation.TypeCacheLocation
            || location.getLocType() == BDLocation.TypeNetWorkLocation
            || location.getLocType() == BDLocation.TypeOffLineLocation) {
          app.setCity(location.getCity());
          app.setAddress(location.getAddrStr());
          app.setLongitude(location.getLongitude());
          app.setLatitude(location.getLatitude());
        }
        MyLocationData locData =
            new MyLocationData.Builder().accuracy(location.getRadius())
                .latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        baiduMap.setMyLocationData(locData);
        if (!firstFix) {
          baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
              .zoom(16).target(new LatLng(location.getLatitude(), location.getLongitude())).build()));
        } else {
          firstFix = false;
        }
        // Stopping here makes each start give one fix; onClickLocation restarts the client.
        locationClient.stop();
      } else {
        CommonUtils.showToast(RoutePlanMapActivity.this, "定位失败，请重新定位");
        locationClient.stop();
      }
    }
  }

  public void onClickLocation(View view) {
    // Ignored while a fix is still pending, so repeated taps do not restart the client or repeat
    // the toast.
    if (!locatePending) {
      locatePending = true;
      locationClient.start();
      CommonUtils.showToast(RoutePlanMapActivity.this, "正在为您定位");
    }
  }

  @Override
  public void onGetDrivingRouteResult(DrivingRouteResult result) {
    // An ambiguous address returns without drawing; any other error also falls through, since only
    // NO_ERROR leads to showRoute.
    if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
      // 起终点或途经点地址有岐义
      return;
    }
    if (result.error == SearchResult.ERRORNO.NO_ERROR) {
      routeLine =
          result.getRouteLines().get(
              routeIndex < result.getRouteLines().size() ? routeIndex : 0);
      showRoute();
    }
  }

  @Override
  public void onGetTransitRouteResult(TransitRouteResult result) {
    if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
      // 起终点或途经点地址有岐义
      return;
    }
    if (result.error == SearchResult.ERRORNO.NO_ERROR) {
      // Same index fallback as the driving result.
      routeLine =
          result.getRouteLines().get(
              routeIndex < result.getRouteLines().size() ? routeIndex : 0);
      showRoute();
    }
  }

  @Override
  public void onGetWalkingRouteResult(WalkingRouteResult result) {
    if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
      // 起终点或途经点地址有岐义
      return;
    }
    if (result.error == SearchResult.ERRORNO.NO_ERROR) {
      // Same index fallback as the driving result.
      routeLine =
          result.getRouteLines().get(
              routeIndex < result.getRouteLines().size() ? routeIndex : 0);
      showRoute();
    }
  }

  @Override
  public void onGetBikingRouteResult(BikingRouteResult result) {

  }

  /**
   * belowArrow is visible while the drawer is open and aboveArrow while it is closed; both are
   * looked up in onCreate before the drawer listeners are set.
   */
  View belowArrow;
  View aboveArrow;

}
