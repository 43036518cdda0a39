/*
 * Shows the member's favorite deals, fetched through ApiFacade.getFavorites, in a pull-to-refresh
 * list. When ServiceHolder reports no service, it shows whatever the local cache still holds
 * instead. Every server load goes through loadData, and the loadEnabled flag allows only one
 * LoadCollectionTask at a time. The task's handleResult either replaces data (on a refresh) or
 * merges the next page behind the deals already shown; onLoadFinished then re-enables loading and
 * redraws. Scrolling to the bottom requests the next page, pulling down refreshes, and a RESULT_OK
 * from a started activity reloads from scratch.
 */
package net.teldemex.tg.collection;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.cache.CacheManager;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.service.adapter.DealListAdapter;
import net.teldemex.tg.service.model.CollectionList;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.response.ApiResponse;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CollectionListActivity extends BaseActivity {
	private SharedPreferences prefs;

	private PullToRefreshListView listView;

	private LinearLayout loadingView;

	private LinearLayout emptyView;

	private DealListAdapter adapter;

	/**
	 * Deals shown plus paging state (currentPage, pageSize, total). It is replaced whole on each
	 * refresh and each merged page, and the scroll and click listeners read it.
	 */
	private CollectionList data;

	/**
	 * True while the running load should replace the list instead of appending to it. loadData
	 * sets it from clearData, and onLoadFinished clears it only after handleResult has used it.
	 */
	private boolean refreshing = false;

	/**
	 * Guards against overlapping loads. showLoading sets it false before the request, and only
	 * onLoadFinished sets it back, so a burst of scroll events starts a single task.
	 */
	private boolean loadEnabled = true;

	/**
	 * Used to defer onRefreshComplete when a pull happens without a service.
	 */
	private Handler handler = new Handler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initLayout(R.layout.order_list);
		super.showTitleRes(R.string.collects_title);


		initViews();
		initListeners();

		loadingView.setVisibility(View.VISIBLE);
		// With a service, fetch the first page; without one, fall back to the cached list.
		if (ServiceHolder.hasService(CollectionListActivity.this)) {
			loadData(true, null);
		} else {
			loadFromCache();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Without a service, the cache is reread on every resume so the list matches what was last
		// cached.
		if (!ServiceHolder.hasService(CollectionListActivity.this)) {
			loadFromCache();
		}
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void handleAction(int action) {
		switch (action) {
			case BACK_ID:
				finish();
				break;
			default:
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK reloads the first page from scratch, whatever requestCode started the
		// activity.
		switch (resultCode) {
			case RESULT_OK:
				loadingView.setVisibility(View.VISIBLE);
				loadData(true, null);
				break;
			default:
				break;
		}
	}


	/* 初始化控件 */
	private void initViews() {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		listView = (PullToRefreshListView) findViewById(R.id.order_list);
		loadingView = (LinearLayout) findViewById(R.id.data_load);
		emptyView = (LinearLayout) findViewById(R.id.empty);

		((TextView) findViewById(R.id.notice)).setText("您还没收藏团购信息");
		((TextView) findViewById(R.id.action)).setText("赶快去收藏吧");
	}

	private void initListeners() {

		listView.setOnScrollListener(new ScrollListener());
		listView.setOnItemClickListener(new ItemClickListener());
		listView.setOnRefreshListener(new RefreshListener());

		// The empty list and the adapter must exist before any load or scroll callback, because
		// handleResult and ScrollListener dereference data.
		data = new CollectionList();
		adapter = new DealListAdapter(CollectionListActivity.this, data);
		listView.setAdapter(adapter);

	}

	// 加载数据
	public void loadData(boolean clearData, List<NameValuePair> params) {

		// Calls made while another load is in flight are dropped without notice. Params are
		// wrapped as a one-element array so requestData finds them at params[0]; with no params,
		// an empty array makes it pass null.
		if (loadEnabled) {
			refreshing = clearData;
			LoadCollectionTask task = new LoadCollectionTask();
			if (params != null)
				task.execute(new List[] { params });
			else
				task.execute(new List[0]);
		}
	}

	// 滚动加载新数据
	public void loadNextPage() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Requests the page after the last one received; for example, currentPage 2 asks for
		// page=3. Passing clearData false makes handleResult append the result.
		params.add(new BasicNameValuePair("page", (data.currentPage + 1) + ""));
		loadData(false, params);
	}

	protected void onLoadFinished() {
		listView.onRefreshComplete();
		// The no-images preference is reread on every load, so a change shows the next time the
		// list finishes loading.
		adapter.setHideImages(prefs.getBoolean("net.teldemex.tg.intent.setting.SETTING_3G_NO_PIC", false));
		adapter.notifyDataSetChanged();
		refreshing = false;
		loadEnabled = true;
		loadingView.setVisibility(View.GONE);
		// Turns pull-to-refresh back on, since RefreshListener switched it off while its load ran.
		listView.setPullToRefreshEnabled(true);
		listView.invalidate();
	}

	private void clearData() {
		// Drops the list only during a refresh; a failed next-page load keeps what is already
		// shown.
		if (refreshing) {
			data = null;
			adapter.setPage(new CollectionList());
		}
	}

	protected void loadFromCache() {

		// Reads the favorites cache. CacheManager gives this key its default one-hour lifetime and
		// returns null once that has lapsed.
		if ("DataCache.collection" != null
				&& !TextUtils.isEmpty("DataCache.collection")) {
			data = (CollectionList) CacheManager.getInstance(this).readCache(
					"DataCache.collection");
		}

		if (data == null) {
			data = new CollectionList();
		}

		// A missing or empty cache shows the empty notice and leaves the adapter as it was.
		if (data == null || data.deals.size() < 1) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			adapter.setPage(data);
			adapter.notifyDataSetChanged();
		}

		loadingView.setVisibility(View.GONE);
	}



	/**
	 * 异步加载
	 *
	 */
	class LoadCollectionTask extends AsyncTask {
		/**
		 * Result of the last request. It is kept so handleResult can read its data and errorCode,
		 * since doInBackground returns only the result string.
		 */
		private ApiResponse response;

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		@Override
		protected void onCancelled() {
			// 通知加载数据完毕
			onLoadFinished();
		}

		/**
		 * Runs on the UI thread before the request starts.
		 */
		protected void showLoading() {
			emptyView.setVisibility(View.GONE);
			loadEnabled = false;// 禁止加载数据
		}

		protected String requestData(List<NameValuePair>... params) {
			// Passes the first params list, or null when loadData sent an empty array.
			response = ApiFacade.getInstance(CollectionListActivity.this).getFavorites(params.length > 0 ? params[0] : null);
			return response.result;
		}

		protected void handleResult(String result) {

			if (result.equals("ok")) {
				// Appending case: a next-page load over a non-empty list. The received page object
				// becomes data, with the old deals inserted in front. For example, 20 shown plus
				// 20 received gives 40 with the originals first, and the paging fields now
				// describe the latest page.
				if (data != null && data.deals.size() >= 1 && !refreshing) {
					CollectionList page = response.data;
					page.deals.addAll(0, data.deals);
					data = page;

					if (data.deals.size() < 1) {
						clearData();
						emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					// On a refresh or first load, the server's page replaces the list outright.
					data = response.data;
				}
				adapter.setPage(data);
			} else if (result.equals("server.netover")) {
				clearData();
				CommonUtils.showToast(CollectionListActivity.this, R.string.error_netover, Toast.LENGTH_SHORT);
			} else {
				ErrorMessages error = new ErrorMessages();
				CommonUtils.showToast(CollectionListActivity.this, error.getMessage(response.errorCode), Toast.LENGTH_SHORT);
			}

			// 通知加载数据完毕
			onLoadFinished();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// Runs off the UI thread and receives the array built in loadData.
			return requestData((List[]) params);
		}

	}

	/**
	 * 下拉刷新监听器
	 */
	private final class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {

			if (ServiceHolder.hasService(CollectionListActivity.this)) {
				loadData(true, null);
				// Blocks a second pull until onLoadFinished turns it back on.
				listView.setPullToRefreshEnabled(false);
			} else {
				// Deferred through the handler so completion runs after onRefresh returns, not
				// inside the library's own refresh callback.
				handler.post(new Runnable() {

					@Override
					public void run() {
						listView.onRefreshComplete();
					}

				});
			}

		}

	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The pull-to-refresh list counts its header as position 0, so position 1 maps to the
			// first deal.
			Deal selected = data.deals.get(position - 1);


			CommonUtils.openDeal(CollectionListActivity.this, selected, selected.id);
		}
	}

	// 滚动监听
	class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// Paging starts only once there are more rows than one page and the server reports
			// more deals than are held. For example, with pageSize 20, total 45 and 40 deals held,
			// it still loads.
			if ((data != null && data.pageSize != 0) && totalItemCount > data.pageSize && data.deals.size() < data.total) {
				// Fires when the last row is on screen; while that load runs, loadEnabled stops
				// repeats.
				if (totalItemCount - (firstVisibleItem + visibleItemCount) == 0) {
					loadNextPage();
				}
			}
		}

	}



}
