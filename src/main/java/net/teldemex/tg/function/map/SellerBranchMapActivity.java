/*
 * Shows a seller's branches as markers on a Baidu map, with a bottom panel that describes the
 * tapped branch and opens the seller detail screen. onCreate reads a BranchList from the intent,
 * sets up the map, zoom buttons and location client, and addMarkers fills the shared
 * overlayOptions list that SellerMarkerOverlay hands to the map. Each marker's zIndex is its
 * branch's index in the list, which is how a click is mapped back to a Seller. The location client
 * runs only after the locate button is pressed and stops after each fix; a geocode result adds a
 * merchant marker and centers on it.
 */
package net.teldemex.tg.function.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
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
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ValueHelper;
import net.teldemex.tg.function.seller.SellerDetailActivity;
import net.teldemex.tg.service.model.BranchList;
import net.teldemex.tg.service.model.Seller;

public class SellerBranchMapActivity extends Activity implements OnGetGeoCoderResultListener {

  private Context context = this;

  private MapView mapView;
  private BaiduMap baiduMap;

  public SellerLocationListener locationListener = new SellerLocationListener();
  private LocationClient locationClient;
  private boolean locating = false;
  private TeldeMexApplication app;
  private BranchList sellerList;
  GeoCoder geoCoder = null;
  /**
   * Shared list read by SellerMarkerOverlay.getOverlayOptions; it must be filled before addToMap
   * is called.
   */
  List<OverlayOptions> overlayOptions = new ArrayList<>();
  /**
   * merchantIcon marks unselected branches and defaultIcon the selected one; both are recycled in
   * onDestroy.
   */
  BitmapDescriptor merchantIcon = BitmapDescriptorFactory
      .fromResource(R.drawable.ic_pin_merchant);
  BitmapDescriptor defaultIcon = BitmapDescriptorFactory
      .fromResource(R.drawable.ic_pin_default);
  private SellerMarkerOverlay markerOverlay;

  private View bottomView;
  private TextView titleView;
  private RatingBar ratingBar;
  private TextView ratingText;
  private TextView addressView;

  /**
   * Null until the first marker click; onMarkerClick uses it to decide whether to show the panel
   * or reset the old marker's icon.
   */
  private Marker selectedMarker;
  private Seller selectedSeller;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.poi_branch_map);
    app = (TeldeMexApplication) getApplication();
    sellerList = (BranchList)
        getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER");
    mapView = (MapView) findViewById(R.id.map_view);
    bottomView = findViewById(R.id.bottom_ll);
    bottomView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The panel becomes visible on the first marker click, which also sets selectedSeller, so
        // this passes the branch last tapped.
        Intent intent = new Intent(context, SellerDetailActivity.class);
        intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER", selectedSeller);
        startActivity(intent);
      }
    });
    titleView = (TextView) findViewById(R.id.title);
    ratingBar = (RatingBar) findViewById(R.id.rating_bar);
    ratingText = (TextView) findViewById(R.id.rating_text);
    addressView = (TextView) findViewById(R.id.address);
    mapView.showZoomControls(false);
    mapView.showScaleControl(false);
    baiduMap = mapView.getMap();
    baiduMap.setMyLocationEnabled(true);
    markerOverlay = new SellerMarkerOverlay(baiduMap);
    baiduMap.setOnMarkerClickListener(markerOverlay);
    // These updates apply in order: zoom 16, then center on the stored position if any, then zoom
    // by 0.5, giving 16.5.
    baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
        new MapStatus.Builder().zoom(16).build()));
    if (app.getLatitude() != null && app.getLongitude() != null) {
      baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(
          new LatLng(app.getLatitude(), app.getLongitude())));
    }
    baiduMap.setMapStatus(MapStatusUpdateFactory.zoomBy(0.5f));
    locationClient = new LocationClient(this);
    locationClient.registerLocationListener(locationListener);

    baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
      @Override
      public void onMapLoaded() {
        // Once the map has loaded, fits the view to the added markers.
        markerOverlay.zoomToSpan();
      }
    });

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

    geoCoder = GeoCoder.newInstance();
    geoCoder.setOnGetGeoCodeResultListener(this);
    addMarkers();
    LocationClientOption option = new LocationClientOption();
    option.setOpenGps(true);
    option.setCoorType("bd09ll"); // 设置坐标类型
    option.setIsNeedAddress(true);
    option.setScanSpan(3000000);
    // The options are set but the client is not started here; only onClickLocation starts it.
    locationClient.setLocOption(option);
  }

  /**
   * Returns early without adding anything when the intent carried no list or the list has no
   * sellers.
   */
  private void addMarkers() {
    if (sellerList == null || sellerList.sellers == null) {
      return;
    }
    // zIndex 对应分店在列表中的位置，点击标注时据此取回分店
    int zIndex = 0;
    for (Seller seller : sellerList.sellers) {
      if (seller.longitude != null && seller.latitude != null) {
        overlayOptions.add(new MarkerOptions()
            .position(new LatLng(
                ValueHelper.asDouble(seller.latitude, 0.0),
                ValueHelper.asDouble(seller.longitude, 0.0)))
            .zIndex(zIndex)
            .icon(BitmapDescriptorFactory
                .fromResource(R.drawable.ic_pin_merchant)));
      }
      // Incremented even for sellers without coordinates, so the zIndex stays equal to the list
      // index: with [A without coordinates, B], B's marker gets zIndex 1 and sellers.get(1)
      // returns B.
      zIndex++;
    }
    // addToMap takes its markers from getOverlayOptions, that is, the list just filled.
    markerOverlay.addToMap();
  }

  @Override
  protected void onDestroy() {
    baiduMap.setMyLocationEnabled(false);
    mapView.onDestroy();
    geoCoder.destroy();
    locationClient.stop();
    geoCoder.destroy();
    merchantIcon.recycle();
    defaultIcon.recycle();
    mapView = null;
    super.onDestroy();
  }

  @Override
  public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    // A null or failed result is ignored and the map is left unchanged.
    if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
      return;
    }
    baiduMap.addOverlay(new MarkerOptions()
        .position(geoCodeResult.getLocation()).icon(merchantIcon));
    baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(
        geoCodeResult.getLocation()));
  }

  @Override
  public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
  }

  public void onClickLocation(View view) {
    // Ignored while a fix is pending; the listener clears the flag on every callback.
    if (!locating) {
      locating = true;
      locationClient.start();
      CommonUtils.showToast(context, "正在为您定位");
    }
  }

  public void onClickBack(View view) {
    finish();
  }

  public class SellerMarkerOverlay extends OverlayManager {

    public SellerMarkerOverlay(BaiduMap baiduMap) {
      super(baiduMap);
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
      return overlayOptions;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
      // First click shows the panel; a click on another marker restores the old one to
      // merchantIcon; a click on the selected marker returns false and changes nothing.
      if (selectedMarker == null) {
        bottomView.setVisibility(View.VISIBLE);
      } else if (!selectedMarker.equals(marker)) {
        selectedMarker.setIcon(merchantIcon);
      } else {
        return false;
      }
      // The zIndex set in addMarkers is the branch's index in sellerList.sellers.
      Seller seller = sellerList.sellers.get(marker.getZIndex());
      selectedSeller = seller;
      selectedMarker = marker;
      marker.setIcon(defaultIcon);
      titleView.setText(seller.name);
      // A rating of 0 is shown as an empty bar with a no-rating label rather than as a score.
      if (seller.rating == 0) {
        ratingBar.setRating(0);
        ratingText.setText("暂无评分");
      } else {
        ratingBar.setRating(seller.rating);
        ratingText.setText(seller.rating + "分");
      }
      addressView.setText(seller.address);
      return true;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
      return false;
    }
  }

  /**
   * 定位监听
   */
  public class SellerLocationListener implements BDLocationListener {
    @Override
    public void onReceiveLocation(BDLocation location) {
      // Cleared first, so the locate button works again whether or not the fix succeeded.
      locating = false;
      if (location != null && mapView != null) {
        MyLocationData locData =
            new MyLocationData.Builder().accuracy(location.getRadius())
                .latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        baiduMap.setMyLocationData(locData);
        // Each successful fix moves the marker and animates the camera to zoom 16 around it.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
            .zoom(16).target(new LatLng(location.getLatitude(), location.getLongitude())).build()));
        // Stopping makes each button press give one fix.
        locationClient.stop();
      } else {
        CommonUtils.showToast(context, "定位失败，请重新定位");
        locationClient.stop();
      }
    }
  }
}
