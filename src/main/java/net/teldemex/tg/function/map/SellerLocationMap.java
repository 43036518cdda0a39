/*
 * Shows a seller on a map with the user's own location, an estimated travel time, and three panels
 * that open RoutePlanActivity for a chosen mode. onCreate sets up the map and, if the app already
 * holds a position and district, geocodes the seller for a marker and starts one transit or
 * walking route search, walking when the seller's coordinates lie under 500 metres away. The
 * geocode and route callbacks fill the marker and time label; a LocationClient fix sets
 * currentLatLng, which the panels require before opening. Map, geocoder, location client and route
 * search are released in onDestroy.
 */
package net.teldemex.tg.function.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;

import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ValueHelper;
import net.teldemex.tg.service.model.Seller;

public class SellerLocationMap extends Activity implements
		OnGetGeoCoderResultListener, OnGetRoutePlanResultListener {

	/**
	 * Read from the intent extra ARG1 in onCreate; it must be present, as its fields are read
	 * there and passed on by the panels.
	 */
	Seller seller;

	@Override
	protected void onPause() {
		// The MapView needs the activity's pause and resume forwarded to it.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	/**
	 * No-op: only transit and walking searches are started here.
	 */
	@Override
	public void onGetBikingRouteResult(BikingRouteResult result) {

	}

	/**
	 * No-op: this activity never starts a driving search.
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		// An ambiguous address returns quietly. On success only the first route line is used, and
		// a duration of zero leaves the time label as laid out.
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {

			RouteLine line = result.getRouteLines().get(0);
			if (line.getDuration() > 0) {
				((TextView) findViewById(R.id.time_cost)).setText("约"
						+ CommonUtils.formatDuration(line.getDuration()));
			}
		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// Same as the transit handler, except the duration is formatted with
		// CommonUtils.formatTime instead of formatDuration.
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {

			WalkingRouteLine line = result.getRouteLines().get(0);
			if (line.getDuration() > 0) {
				((TextView) findViewById(R.id.time_cost)).setText("约"
						+ CommonUtils.formatTime(line.getDuration()));
			}
		}
	}

	private TeldeMexApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		seller = (Seller) getIntent().getSerializableExtra(
				"net.teldemex.tg.intent.extra.ARG1");

		app = (TeldeMexApplication) getApplication();

		setContentView(R.layout.poi_map_activity);

		mapView = (MapView) findViewById(R.id.bmapView);

		mapView.showZoomControls(false);
		mapView.showScaleControl(false);

		baiduMap = mapView.getMap();

		baiduMap.setMyLocationEnabled(true);
		// NORMAL mode shows the user's point without following it, the false argument turns off
		// the direction display, and the dot uses the current-position drawable.
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, false,
				BitmapDescriptorFactory
						.fromResource(R.drawable.ic_maps_indicator_current_position)));

		// Zoom is set first and the center second, so a stored position, when present, is shown at
		// zoom 16; otherwise the map keeps its default center.
		MapStatus mapStatus = new MapStatus.Builder().zoom(16).build();
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));

		if (app.getLatitude() != null && app.getLongitude() != null) {
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
					app.getLatitude(), app.getLongitude())));
		}

		// The client is configured and started only at the end of onCreate; its callbacks go to
		// the LocationReceiver field.
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener);

		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);

		routePlanSearch = RoutePlanSearch.newInstance();
		routePlanSearch.setOnGetRoutePlanResultListener(this);

		// The first panel asks for the mode its button shows: type 0 while isTransit holds, else 2
		// after the under-500-metre switch. All three panels open only once a location fix has set
		// currentLatLng.
		findViewById(R.id.first_panel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (currentLatLng != null) {
							Intent i = new Intent(SellerLocationMap.this,
									RoutePlanActivity.class);
							i.putExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER", seller);
							i.putExtra("net.teldemex.tg.intent.extra.ARG1", isTransit ? 0
									: 2);
							startActivity(i);
						} else {
							CommonUtils.showToast(SellerLocationMap.this,
									"请稍等,正在获取商家位置信息");
						}
					}
				});

		// The middle panel always asks for type 1.
		findViewById(R.id.second_panel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (currentLatLng != null) {
							Intent i = new Intent(SellerLocationMap.this,
									RoutePlanActivity.class);
							i.putExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER", seller);
							i.putExtra("net.teldemex.tg.intent.extra.ARG1", 1);
							startActivity(i);
						} else {
							CommonUtils.showToast(SellerLocationMap.this,
									"请稍等,正在获取商家位置信息");
						}
					}
				});

		// The third panel takes the other of the two modes, so under 500 metres it asks for 0
		// while the first panel asks for 2.
		findViewById(R.id.third_panel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (currentLatLng != null) {
							Intent i = new Intent(SellerLocationMap.this,
									RoutePlanActivity.class);
							i.putExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER", seller);
							i.putExtra("net.teldemex.tg.intent.extra.ARG1", !isTransit ? 0
									: 2);
							startActivity(i);
						} else {
							CommonUtils.showToast(SellerLocationMap.this,
									"请稍等,正在获取商家位置信息");
						}
					}
				});

		// Geocoding and the route search run only when the app already has a position and a
		// district name; otherwise no marker or time estimate appears, and a later location fix
		// does not start them.
		if (app.getLatitude() != null && app.getLongitude() != null) {
			if (app.getDistricts() != null && app.getDistricts().name != null) {
				PlanNode startNode = PlanNode.withLocation(new LatLng(app
						.getLatitude(), app.getLongitude()));
				PlanNode endNode;
				// A coordinate string that is empty or not numeric reads as 0.0 (ValueHelper.asDouble),
				// here and in the calls below.
				if (seller.longitude != null && seller.latitude != null) {

					// 距离商家不足500米时改为步行
					if (DistanceUtil.getDistance(
							new LatLng(app.getLatitude(), app.getLongitude()),
							new LatLng(ValueHelper.asDouble(seller.latitude, 0.0), ValueHelper
									.asDouble(seller.longitude, 0.0))) < 500) {
						((ImageView) findViewById(R.id.first_button))
								.setImageResource(R.drawable.walk_on);
						((TextView) findViewById(R.id.first_button_text))
								.setText("步行");

						((ImageView) findViewById(R.id.third_button))
								.setImageResource(R.drawable.bus_on);
						((TextView) findViewById(R.id.third_button_text))
								.setText("公交");

						// Switching before the search below makes the estimate a walking one and
						// swaps the modes the first and third panels request.
						isTransit = false;
					}

					// Reverse geocoding the seller's point yields the address shown in the
					// marker's info window.
					geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
							.location(new LatLng(ValueHelper.asDouble(
									seller.latitude, 0.0), ValueHelper.asDouble(
									seller.longitude, 0.0))));
					endNode = PlanNode.withLocation(new LatLng(ValueHelper
							.asDouble(seller.latitude, 0.0), ValueHelper.asDouble(
							seller.longitude, 0.0)));
				} else {

					// Without coordinates, the seller's point comes from forward geocoding its
					// address within the district.
					geoCoder.geocode(new GeoCodeOption()
							.city(app.getDistricts().name).address(seller.address));
					endNode = PlanNode.withCityNameAndPlaceName(app
							.getDistricts().name, seller.address);
				}
				// Exactly one route search starts; its first line's duration fills time_cost.
				if (isTransit) {
					routePlanSearch.transitSearch((new TransitRoutePlanOption())
							.from(startNode).city(app.getDistricts().name)
							.to(endNode));
				} else {
					routePlanSearch
							.walkingSearch((new WalkingRoutePlanOption())
									.from(startNode).to(endNode));
				}
			}
		}

		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);// 打开gps

		option.setCoorType("bd09ll"); // 设置坐标类型

		option.setIsNeedAddress(true);// 返回地址信息

		// 3000000 ms is 50 minutes; repeat fixes matter little because the listener stops the
		// client after each result.
		option.setScanSpan(3000000);// 设置发起定位请求的间隔时间为3000000ms

		locationClient.setLocOption(option);

		locationClient.start();
	}

	RoutePlanSearch routePlanSearch = null;

	private boolean isTransit = true;

	@Override
	protected void onDestroy() {
		// The location layer is disabled before the map view is destroyed; mapView is then set to
		// null, which the location listener checks.
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		geoCoder.destroy();
		locationClient.stop();
		geoCoder.destroy();
		routePlanSearch.destroy();
		mapView = null;
		super.onDestroy();
	}

	/**
	 * isLocating is true while a fix is pending: it starts true because onCreate starts the
	 * client, every callback clears it, and onClickLocation checks it. isFirstFix keeps the first
	 * fix from moving the map.
	 */
	private boolean isLocating = true;
	private boolean isFirstFix = true;

	public class LocationReceiver implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Cleared even on failure, so the locate button can retry.
			isLocating = false;
			// A null location, or a callback arriving after onDestroy nulled mapView, shows the
			// failure toast and stops the client.
			if (location == null || mapView == null) {
				CommonUtils.showToast(SellerLocationMap.this, "定位失败，请重新定位");
				locationClient.stop();
				return;
			} else {
				// 有效的定位结果码
				if (location.getLocType() == BDLocation.TypeGpsLocation
						|| location.getLocType() == BDLocation.TypeCacheLocation
						|| location.getLocType() == BDLocation.TypeNetWorkLocation
						|| location.getLocType() == BDLocation.TypeOffLineLocation) {
					// Only GPS, cache, network and offline fix types update the app's stored city,
					// address and position; the map dot and currentLatLng below change for any
					// non-null result.
					app.setCity(location.getCity());
					app.setAddress(location.getAddrStr());
					app.setLongitude(location.getLongitude());
					app.setLatitude(location.getLatitude());
				}
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();

				currentLatLng = new LatLng(location.getLatitude(),
						location.getLongitude());

				baiduMap.setMyLocationData(locData);

				// The first fix does not animate, since onCreate already centered on the stored
				// position and geocoding moves the map to the seller; later fixes requested
				// through onClickLocation pan to the user at zoom 16.
				if (!isFirstFix) {
					baiduMap.animateMapStatus(MapStatusUpdateFactory
							.newMapStatus((new MapStatus.Builder()).zoom(16)
									.target(new LatLng(location.getLatitude(),
											location.getLongitude())).build()));
				} else {
					isFirstFix = false;
				}

				// Stops after one result; onClickLocation restarts it for another fix.
				locationClient.stop();
			}

		}
	}

	LatLng currentLatLng;
	LocationReceiver locationListener = new LocationReceiver();

	LocationClient locationClient;

	MapView mapView;

	BaiduMap baiduMap;

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// On failure only a toast shows and the map keeps its current state.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
		} else {
			// Clearing first leaves a single seller marker on the map.
			baiduMap.clear();

			baiduMap.addOverlay(new MarkerOptions().position(result
					.getLocation()).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_merchant)));
			View view = getLayoutInflater().inflate(
					R.layout.poi_address_map_layout, null);
			((TextView) view.findViewById(R.id.address_text)).setText(result
					.getAddress());
			// The info window shows the inflated address view as a bitmap at the seller's point,
			// with a y offset of 0 and a click listener that does nothing.
			InfoWindow infoWindow = new InfoWindow(
					BitmapDescriptorFactory.fromView(view), result
							.getLocation(), 0, new InfoWindow.OnInfoWindowClickListener() {

						@Override
						public void onInfoWindowClick() {

						}
					});

			baiduMap.showInfoWindow(infoWindow);

			// Centers the map on the seller at the current zoom.
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Same steps as onGetGeoCodeResult, using the address found for the seller's coordinates.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
		} else {
			baiduMap.clear();

			baiduMap.addOverlay(new MarkerOptions().position(result
					.getLocation()).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_merchant)));
			View view = getLayoutInflater().inflate(
					R.layout.poi_address_map_layout, null);
			((TextView) view.findViewById(R.id.address_text)).setText(result
					.getAddress());
			InfoWindow infoWindow = new InfoWindow(
					BitmapDescriptorFactory.fromView(view), result
							.getLocation(), 0, new InfoWindow.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick() {

						}
					});

			baiduMap.showInfoWindow(infoWindow);

			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
		}
	}

	GeoCoder geoCoder = null;

	public void onClickLocation(View view) {
		// Ignored while a fix is pending, so repeated taps do not restart the client.
		if (!isLocating) {
			isLocating = true;
			locationClient.start();
			CommonUtils.showToast(this, "正在为您定位");

		}
	}

	public void onClickBack(View view) {
		finish();
	}

}
