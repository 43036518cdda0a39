/*
 * Lists the route options between the user's stored position and a seller for one travel mode
 * taken from the "type" argument, and can rerun the search in the opposite direction. onCreateView
 * reads the arguments, builds start and end nodes, attaches an empty RouteListAdapter and starts
 * an asynchronous route search. The route search then calls one of the result handlers, which
 * hides the loading view and swaps the returned lines into the adapter. A tapped row opens
 * RoutePlanMapActivity with the mode, row position and current direction. The search object lives
 * from onCreateView to onDestroyView.
 */
package net.teldemex.tg.function.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.useche.www.R;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.ArrayList;

import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.common.util.ValueHelper;
import net.teldemex.tg.service.model.Seller;

public class RouteListFragment extends Fragment implements
		OnGetRoutePlanResultListener {

	ListView listView;

	View loadingView;

	Seller seller;

	private TeldeMexApplication app;

	/**
	 * Travel mode code read from the arguments; it picks which search runs, is passed to the
	 * adapter as its row mode, and is forwarded on item click.
	 */
	int searchType = 0;

	/**
	 * Direction of the most recent search; stays true until searchRoute(false) is called.
	 */
	boolean toSeller = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Requires arguments holding an int under "type" and a Serializable Seller under "seller";
		// a missing type reads as 0, the transit mode.
		Bundle args = getArguments();

		searchType = args.getInt("type");

		seller = (Seller) args.getSerializable("seller");

		View root = inflater.inflate(R.layout.route_list, container, false);

		loadingView = root.findViewById(R.id.data_load);
		// Shown until a result callback arrives; each result handler hides it whatever the
		// outcome.
		loadingView.setVisibility(View.VISIBLE);

		// Created here so it pairs with destroy in onDestroyView; searchRoute reuses the same
		// instance.
		routePlanSearch = RoutePlanSearch.newInstance();
		routePlanSearch.setOnGetRoutePlanResultListener(this);

		listView = (ListView) root.findViewById(R.id.list);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the list from the last search, and toSeller tells which
				// direction that search ran.
				Intent i = new Intent(getActivity(), RoutePlanMapActivity.class);
				i.putExtra("net.teldemex.tg.intent.extra.TYPE", searchType);
				i.putExtra("net.teldemex.tg.intent.extra.ARG1", position);
				i.putExtra("net.teldemex.tg.intent.extra.ISNEWEST", toSeller);
				i.putExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER", seller);
				startActivity(i);
			}
		});

		app = (TeldeMexApplication) getActivity().getApplicationContext();

		PlanNode startNode = PlanNode.withLocation(new LatLng(app.getLatitude(),
				app.getLongitude()));
		PlanNode endNode;

		// The seller's coordinates are used only when both are present, converted by
		// ValueHelper.asDouble with 0.0 as default; otherwise the end is located by the current
		// district name and the seller's street address.
		if (seller.longitude != null && seller.latitude != null) {

			endNode = PlanNode.withLocation(new LatLng(ValueHelper.asDouble(
					seller.latitude, 0.0), ValueHelper.asDouble(seller.longitude, 0.0)));
		} else {
			endNode = PlanNode.withCityNameAndPlaceName(app.getDistricts().name,
					seller.address);
		}

		// Starts empty so the list has an adapter before any result exists; the result handlers
		// replace its items.
		adapter = new RouteListAdapter(new ArrayList(), searchType,
				getActivity());

		listView.setAdapter(adapter);
		// 0: 公交, 1: 驾车, 2: 步行
		switch (searchType) {
		// Transit search also needs a city, taken from the app's current district. A mode code
		// outside 0 to 2 starts no search, so the loading view stays visible.
		case 0:

			routePlanSearch.transitSearch((new TransitRoutePlanOption())
					.from(startNode).city(app.getDistricts().name).to(endNode));
			break;

		case 1:
			routePlanSearch.drivingSearch((new DrivingRoutePlanOption())
					.from(startNode).to(endNode));
			break;

		case 2:
			routePlanSearch.walkingSearch((new WalkingRoutePlanOption())
					.from(startNode).to(endNode));
			break;
		}

		return root;
	}

	RoutePlanSearch routePlanSearch = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private RouteListAdapter adapter;

	@Override
	public void onDestroyView() {
		// Releases the search created in onCreateView; searchRoute must not be called after this.
		if (routePlanSearch != null) {
			routePlanSearch.destroy();
		}
		super.onDestroyView();
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// The loading view is hidden first so it disappears on errors too. An ambiguous-address
		// error returns without touching the list; any other error, or a null line list, also
		// leaves the previous lines shown.
		loadingView.setVisibility(View.GONE);
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR
				&& result.getRouteLines() != null) {

			adapter.setItems(result.getRouteLines());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * No-op: this fragment never starts a biking search.
	 */
	@Override
	public void onGetBikingRouteResult(BikingRouteResult result) {

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		// Same steps as the driving handler; in mode 0 the adapter reads these lines as transit
		// routes.
		loadingView.setVisibility(View.GONE);
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR
				&& result.getRouteLines() != null) {

			adapter.setItems(result.getRouteLines());
			adapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// Same steps as the driving handler, applied to walking lines.
		loadingView.setVisibility(View.GONE);
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR
				&& result.getRouteLines() != null) {

			adapter.setItems(result.getRouteLines());
			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * toSeller true searches from the user to the seller, and false searches the reverse. It is
	 * stored before the search so that later item clicks carry the direction. The old lines stay
	 * shown until the new result arrives.
	 */
	public void searchRoute(boolean toSeller) {
		// Needs onCreateView to have run first, since it uses loadingView, app and
		// routePlanSearch.
		loadingView.setVisibility(View.VISIBLE);

		this.toSeller = toSeller;

		PlanNode startNode;

		PlanNode endNode;
		if (toSeller) {
			startNode = PlanNode.withLocation(new LatLng(app.getLatitude(), app
					.getLongitude()));
			if (seller.longitude != null && seller.latitude != null) {
				endNode = PlanNode.withLocation(new LatLng(ValueHelper
						.asDouble(seller.latitude, 0.0), ValueHelper.asDouble(
						seller.longitude, 0.0)));
			} else {
				endNode = PlanNode.withCityNameAndPlaceName(app.getDistricts().name,
						seller.address);
			}
		} else {
			// Reverse direction: the user's stored position becomes the end, and the seller, by
			// coordinates or by district and address, becomes the start.
			endNode = PlanNode.withLocation(new LatLng(app.getLatitude(), app
					.getLongitude()));
			if (seller.longitude != null && seller.latitude != null) {
				startNode = PlanNode.withLocation(new LatLng(ValueHelper
						.asDouble(seller.latitude, 0.0), ValueHelper.asDouble(
						seller.longitude, 0.0)));
			} else {
				startNode = PlanNode.withCityNameAndPlaceName(app.getDistricts().name,
						seller.address);
			}
		}

		// Same mode dispatch as in onCreateView; the result replaces the list through the handlers
		// above.
		switch (searchType) {
		case 0:

			routePlanSearch.transitSearch((new TransitRoutePlanOption())
					.from(startNode).city(app.getDistricts().name).to(endNode));
			break;

		case 1:
			routePlanSearch.drivingSearch((new DrivingRoutePlanOption())
					.from(startNode).to(endNode));
			break;

		case 2:
			routePlanSearch.walkingSearch((new WalkingRoutePlanOption())
					.from(startNode).to(endNode));
			break;
		}
	}
}
