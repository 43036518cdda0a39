/*
 * Lists sellers page by page, with category, district and sort filters chosen from three drop-down
 * popups under the toolbar. Each filter callback stores its id, clears the list and reloads from
 * the first page; scrolling to the last row fetches the next page, and pulling down refreshes.
 * loadSellers builds the request from the filter fields and the current location and runs
 * LoadSellersTask, and the canLoad flag lets only one request run at a time. onResult either
 * replaces the shown page on a first load or refresh, or puts the earlier items in front of the
 * newly fetched page, then updates the adapter, the empty view and both loading indicators.
 */
package net.teldemex.tg.function.seller;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.useche.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ValueHelper;
import net.teldemex.tg.service.response.SellerResponse;
import net.teldemex.tg.service.model.BranchList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SellerListActivity extends BaseActivity implements
		CategoryPopup.CategoryListener, DistancePopup.DistanceListener,
		SortPopupWindow.SortListener {
	/**
	 * seller list
	 */
	private ListView listView;
	public SellerAdapter2 sellerAdapter;
	private BranchList sellerPage;
	private SwipeRefreshLayout refreshLayout;
	public LinearLayout dataLoadView;
	private LinearLayout emptyView;

	/**
	 * Set from the caller's argument when a load starts and read by onResult to choose replace
	 * over append; cleared when onResult ends.
	 */
	private boolean refreshing = false;

	/**
	 * action bar
	 */
	public Button categoryButton;
	public Button distanceButton;
	public Button sortButton;
	private CategoryPopup categoryPopup;
	private DistancePopup distancePopup;
	private SortPopupWindow sortPopup;

	/**
	 * list filter data
	 */
	public String catalogId = null;
	/**
	 * A null filter is left out of the request. The popups report "0" for whole-group choices, and
	 * that value is sent as is.
	 */
	public String regionId = null;
	public String streetId = null;
	public String sortId = null;

	private TeldeMexApplication app;
	
	/**
	 * Cleared when a request starts and set again only at the end of onResult, so overlapping
	 * requests are never started.
	 */
	private boolean canLoad = true;
	
	// mask when popup list
	public View translucentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout(R.layout.seller_list);

		showTextRes(R.string.menu_poi);
		showSecondaryButton();

		app = (TeldeMexApplication) getApplication();
		dataLoadView = (LinearLayout) findViewById(R.id.data_load);
		emptyView = (LinearLayout) findViewById(R.id.empty);

		// tool_bar button: category
		categoryButton = (Button) findViewById(R.id.toolbar_bt_category);
		categoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null category list means the data has not arrived yet, and an empty one means
				// there are none. The popup is built once, with filterType 1, and reused on later
				// taps.
				if (((TeldeMexApplication) getApplication()).getCategories() == null) {
					CommonUtils.showToast(SellerListActivity.this,
							"获取分类数据中,请稍后！", Toast.LENGTH_SHORT);
				} else if (((TeldeMexApplication) getApplication())
						.getCategories().size() < 1) {
					CommonUtils.showToast(SellerListActivity.this, "暂无分类",
							Toast.LENGTH_SHORT);
				} else {
					if (categoryPopup == null) {
						categoryPopup = new CategoryPopup(
								SellerListActivity.this, 1);
						categoryPopup.setListener(SellerListActivity.this);
					}
					categoryPopup.toggle(findViewById(R.id.toolbar));
				}
			}
		});
		// tool_bar button: districts
		distanceButton = (Button) findViewById(R.id.toolbar_bt_distance);
		distanceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null district object means the data has not arrived yet; the popup is built
				// once and reused.
				if (((TeldeMexApplication) getApplication()).getDistricts() == null) {
					CommonUtils.showToast(SellerListActivity.this,
							"获取商区数据中,请稍后！", Toast.LENGTH_SHORT);
				} else {
					if (distancePopup == null) {
						distancePopup = new DistancePopup(
								SellerListActivity.this);
						distancePopup.setListener(SellerListActivity.this);
					}
					distancePopup.toggle(findViewById(R.id.toolbar));
				}
			}
		});

		// sort button
		sortButton = (Button) findViewById(R.id.toolbar_bt_sort);
		sortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null sort list means the data has not arrived yet; the popup is built once and
				// reused.
				if (((TeldeMexApplication) getApplication()).getSortTypes() == null) {
					CommonUtils.showToast(SellerListActivity.this,
							"获取排序数据中,请稍后！", Toast.LENGTH_SHORT);
				} else {
					if (sortPopup == null) {
						sortPopup = new SortPopupWindow(SellerListActivity.this);
						sortPopup.setListener(SellerListActivity.this);
					}
					sortPopup.toggle(findViewById(R.id.toolbar));
				}
			}
		});

		// pull to refresh
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// A pull reloads with the current filters and no page parameter, and refreshing true makes
		// onResult replace the list.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadSellers(true, null);
			}
		});
		// colors of the refresh indicator
		refreshLayout.setColorScheme(R.color.green, R.color.back_blue,
				R.color.green, R.color.white);

		listView = (ListView) findViewById(R.id.list);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The next page is requested only when the last row is fully visible and the list
				// holds more rows than one page. For example, 25 rows with first visible 17 and 8
				// visible gives 25 - 25 = 0 and starts a load; canLoad blocks repeats while it
				// runs.
				if (sellerPage != null && sellerPage.pageSize != 0
						&& totalItemCount > sellerPage.pageSize) {
					if (totalItemCount - (firstVisibleItem + visibleItemCount) == 0) {
						loadNextPage();
					}
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				Intent intent = new Intent(SellerListActivity.this,
						SellerDetailActivity.class);
				intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER",
						sellerPage.items.get(position));
				startActivity(intent);
			}
		});

		// mask widget
		translucentView = findViewById(R.id.translucent_view);
		translucentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				categoryPopup.showAsDropDown(findViewById(R.id.toolbar));
			}
		});

		// Starts with an empty page and the loading view, then fetches the first page without the
		// refresh flag.
		sellerPage = new BranchList();
		sellerAdapter = new SellerAdapter2(this, sellerPage);
		listView.setAdapter(sellerAdapter);
		dataLoadView.setVisibility(View.VISIBLE);
		loadSellers(false, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and handled by CommonUtils.finishActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonUtils.finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void handleAction(int id) {
		// home action
		if (id == SECONDARY_BUTTON_ID) {
			CommonUtils.goHome(this);
		}
	}

	public void loadNextPage() {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// Requests the page after the last response's currentPage; after page 2 has loaded, page 3
		// is asked for.
		param.add(new BasicNameValuePair("page", ""
				+ (sellerPage.currentPage + 1)));
		loadSellers(false, param);
	}

	public void loadSellers(boolean refreshing, List<NameValuePair> filter) {
		// A call made while a request is running is dropped, and only the swipe indicator is
		// stopped, so a pull during a page load ends without reloading.
		if(canLoad){
			canLoad = false;
			this.refreshing = refreshing;
			LoadSellersTask task = new LoadSellersTask(this);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// get filter data
			if (filter != null) {
				// The caller's parameters, such as the page number, come first, then each non-null
				// filter.
				param.addAll(filter);
			}
			// add selected filters
			if (regionId != null) {
				param.add(new BasicNameValuePair("region", regionId));
			}
			if (streetId != null) {
				param.add(new BasicNameValuePair("street", streetId));
			}
			if (sortId != null) {
				param.add(new BasicNameValuePair("sort", sortId));
			}
			if (catalogId != null) {
				param.add(new BasicNameValuePair("catalog", catalogId));
			}

			// add location
			param.add(new BasicNameValuePair("city", ValueHelper.getApplication(this).getCityId()));
			param.add(new BasicNameValuePair("maptype", "baidu"));
			// Location is sent as "longitude,latitude" from the application's last known values.
			param.add(new BasicNameValuePair("location", ((TeldeMexApplication) getApplication())
							.getLongitude()
							+ ","
							+ ((TeldeMexApplication) getApplication())
							.getLatitude()));

			task.execute(param);
		} else {
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onCategorySelected(String text, String catalogId) {
		categoryButton.setText(text);
		this.catalogId = catalogId;

		refreshList();
	}

	@Override
	public void onDistanceSelected(String text, String streetId,
			String regionId) {
		distanceButton.setText(text);
		this.streetId = streetId;
		this.regionId = regionId;

		refreshList();
	}

	@Override
	public void onVisibilityChanged(int visible) {
		translucentView.setVisibility(visible);
	}

	@Override
	public void onSortSelected(String text, String sortId, boolean isLocation) {
		// sorting by location needs the current position
		if (sortId.equals("location")) {
			if (((TeldeMexApplication) getApplication()).getLongitude() == null
					|| ((TeldeMexApplication) getApplication()).getLatitude() == null) {
				CommonUtils.showToast(this, "正在获取位置信息，请稍后重试",
						Toast.LENGTH_SHORT);
				return;
			} else {
				this.sortId = sortId;
				sellerAdapter.showDistance = true;
			}
		} else {
			this.sortId = sortId;
			sellerAdapter.showDistance = false;
		}
		sortButton.setText(text);
		refreshList();
	}

	private void refreshList() {
		// Clears the shown list at once and shows the loading view, then reloads page one with
		// refreshing true so onResult replaces rather than appends.
		sellerAdapter.setListData(new BranchList());
		sellerAdapter.notifyDataSetChanged();
		dataLoadView.setVisibility(View.VISIBLE);
		loadSellers(true, null);
	}

	/**
	 * Fetches one page on a worker thread; onPostExecute and onResult run on the UI thread. The
	 * response is kept in a field so onResult can read its branches and message.
	 */
	class LoadSellersTask extends AsyncTask<List<NameValuePair>, Void, String> {
		private Context context;
		/**
		 * Set on the worker thread and read by onResult on the UI thread after doInBackground
		 * returns.
		 */
		public SellerResponse response;

		public LoadSellersTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			emptyView.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			List<NameValuePair> filter = null;
			if (params.length > 0) {
				filter = params[0];
			}
			response = ApiClient.getInstance(context).fetchSellers(filter);
			// Only the status string is passed on; onResult reads the branches and message from
			// the response field.
			return response.status;
		}

		@Override
		protected void onPostExecute(String status) {
			onResult(status);
		}

		protected void onResult(String status) {
			if (status.equals("ok")) {
				// The result replaces the list when nothing is shown yet or this is a refresh.
				// Otherwise the shown items go in front of the new page's items, and the new page,
				// with its paging fields, becomes sellerPage: 10 shown plus 10 fetched gives 20
				// items with the second page's currentPage.
				if (sellerPage == null || sellerPage.items.size() < 1
						|| refreshing) {
					sellerPage = response.branches;
				} else {
					BranchList nextPage = response.branches;
					nextPage.items.addAll(0, sellerPage.items);
					sellerPage = nextPage;
				}

				// An ok response that leaves no items at all is handled as no data.
				if (sellerPage.items.size() < 1) {
					status = "server.nodata";
				}
			}

			if (status.equals("ok")) {
				sellerAdapter.setListData(sellerPage);
				sellerAdapter.notifyDataSetChanged();
			} else if (status.equals("server.nodata")) {
				// A failed refresh empties the list; after a failed next-page load the shown items
				// stay.
				if (refreshing) {
					sellerPage = null;
					sellerAdapter.setListData(new BranchList());
					sellerAdapter.notifyDataSetChanged();
				}
				emptyView.setVisibility(View.VISIBLE);
			} else if (status.equals("server.netover")) {
				if (refreshing) {
					sellerPage = null;
					sellerAdapter.setListData(new BranchList());
					sellerAdapter.notifyDataSetChanged();
				}
				CommonUtils.showToast(context, R.string.error_netover,
						Toast.LENGTH_SHORT);
			} else {
				// Any other status shows the server message as mapped by ErrorMessages.
				ErrorMessages messages = new ErrorMessages();
				CommonUtils.showToast(context,
						messages.getMessage(response.message), Toast.LENGTH_SHORT);
			}
			// Reached after every status branch, so the next load can start and both loading
			// indicators are hidden.
			refreshing = false;
			canLoad = true;
			dataLoadView.setVisibility(View.GONE);
			refreshLayout.setRefreshing(false);
		}
	}
}
