/*
 * Runs a pull-to-refresh list screen that swaps between a loading panel, a normal empty panel and
 * a network-error panel. A pull gesture, or a tap on the error panel, leads to loadData. With a
 * network, loadData hands off to the subclass's fetchData. The subclass must then call
 * finishLoading, which hides the loading panel, ends the pull indicator and re-enables loading.
 * listView must already be assigned through setPullListView before this onCreate runs, because
 * listeners are attached to it at once.
 */
package net.teldemex.tg.common.views.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.useche.www.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.util.CommonUtils;

import org.apache.http.NameValuePair;

public abstract class BaseListActivity extends BaseActivity {
	protected PullToRefreshListView listView;
	private LinearLayout dataLoadLayout;
	/**
	 * Created while the activity is constructed, so it posts to the main thread; it defers the
	 * retry load until after the click callback returns.
	 */
	private Handler handler = new Handler();
	private LinearLayout emptyLayout;
	private LinearLayout emptyErrorLayout;
	protected BaseAdapter adapter;
	/**
	 * While false, loadData skips fetchData entirely; pauseRefresh clears it and only
	 * finishLoading sets it back to true.
	 */
	private boolean refreshEnabled = true;
	/**
	 * Holds the refresh flag of the load in flight so fetchData can read it; finishLoading clears
	 * it.
	 */
	protected boolean refreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses listView immediately, so a null field here means setPullListView was not called
		// before super.onCreate.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				onListScrolled(firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		// The loading panel starts visible and stays visible until finishLoading hides it.
		dataLoadLayout = (LinearLayout) this.findViewById(R.id.data_load);
		dataLoadLayout.setVisibility(View.VISIBLE);
		emptyLayout = (LinearLayout) this.findViewById(R.id.empty);
		emptyLayout.setVisibility(View.VISIBLE);
		emptyErrorLayout = (LinearLayout) this.findViewById(R.id.empty_error);
		// Retry path: shows the loading panel again, then runs a full refresh with no extra
		// parameters on the next pass of the message loop.
		emptyErrorLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dataLoadLayout.setVisibility(View.VISIBLE);
				handler.post(new Runnable() {

					@Override
					public void run() {
						loadData(true, null);
					}
				});
			}
		});
		// Starts with the normal empty panel; loadData switches to the error panel when offline
		// and back again when online.
		listView.setEmptyView(emptyLayout);
	}

	/**
	 * The cast throws ClassCastException unless the view really is a PullToRefreshListView.
	 */
	public void setPullListView(View listView) {
		this.listView = (PullToRefreshListView) listView;
	}

	/**
	 * Needs a TextView with id notice in the current layout, or findViewById returns null and
	 * setText fails.
	 */
	public void showNotice(String notice) {
		TextView textView = (TextView) findViewById(R.id.notice);
		textView.setText(notice);
	}

	@Override
	protected void handleAction(int id) {
		if (id == 4) {
			finish();
		}
	}

	/**
	 * Kept because loadData and finishLoading call notifyDataSetChanged on it; it must be set
	 * before any load completes, or those calls throw NullPointerException.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	protected void refresh() {
		loadData(true, null);
	}

	/**
	 * Online, it hides the error panel, restores the normal empty view and, unless paused, records
	 * the refresh flag and delegates to fetchData. Offline, it shows the error panel as the empty
	 * view, notifies the subclass and ends loading at once, so fetchData is never called. Example:
	 * a pull calls loadData(true, null), which sets refreshing to true before fetchData(null).
	 */
	public void loadData(boolean refresh, List<NameValuePair> params) {
		if (CommonUtils.isNetworkAvailable(BaseListActivity.this)) {
			emptyErrorLayout.setVisibility(View.GONE);
			listView.setEmptyView(emptyLayout);
			// When paused, nothing is fetched and nothing is finished here, so the loading state
			// stays as it is until finishLoading runs.
			if (refreshEnabled) {
				refreshing = refresh;
				fetchData(params);
			}
		} else {
			listView.setEmptyView(emptyErrorLayout);
			onNetworkError();
			adapter.notifyDataSetChanged();
			finishLoading();
		}
	}

	protected void pauseRefresh() {
		refreshEnabled = false;
	}

	/**
	 * Receives the three counts of every onScroll callback unchanged.
	 */
	protected abstract void onListScrolled(int firstVisibleItem,
			int visibleItemCount, int totalItemCount);

	/**
	 * Implementations must end by calling finishLoading; it is the only place that hides the
	 * loading panel and resets refreshing and refreshEnabled.
	 */
	protected abstract void fetchData(final List<NameValuePair> params);

	protected void finishLoading() {
		listView.onRefreshComplete();
		refreshing = false;
		refreshEnabled = true;
		dataLoadLayout.setVisibility(View.GONE);
		listView.setPullToRefreshEnabled(true);
		listView.invalidate();
		// The subclass hook runs before notifyDataSetChanged, so any data it changes is included
		// in the redraw.
		onLoadFinished();
		adapter.notifyDataSetChanged();
	}

	protected abstract void onNetworkError();

	protected void onLoadFinished() {
	}
}
