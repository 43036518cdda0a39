/*
 * Base screen for a pull-to-refresh grid that routes pulls, retries and first loads through
 * loadData. loadData checks the network before asking the subclass to fetchData. While online, the
 * subclass is expected to call onLoadComplete when its request ends; offline, loadData calls it
 * itself. pullListView must be assigned through setPullListView before this class's onCreate body
 * runs, because listeners are registered on it right after super.onCreate.
 */
package net.teldemex.tg.common.views;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.useche.www.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.util.CommonUtils;

import org.apache.http.NameValuePair;

public abstract class BaseGridviewAty extends BaseActivity{

	//加载中显示的页面
	private LinearLayout loadingView;
	
	//空列表时显示的页面
	private LinearLayout emptyView;
	
	//联网异常显示的页面
	private LinearLayout errorView;
	/**
	 * Used to post the retry so loadData runs on a later pass of the main message loop, after the
	 * loading view has been made visible.
	 */
	private Handler handler = new Handler();
	
	/**
	 * 是否允许自动加载数据.
	 * */
	private boolean autoloadEnabled = true;
	
	/**
	 * 是否正在刷新的标记.
	 * */
	protected boolean refreshing = false;
	
	protected PullToRefreshGridView pullListView;
	protected BaseAdapter adapter;
	
	/**
	 * 滚动监听.
	 * */
	protected abstract void onScroll2(int firstVisibleItem, int visibleItemCount,
			int totalItemCount);
	
	/**
	 * 没有联网或者联网异常的时候执行，表现出用户体验
	 * */
	protected abstract void showOffline();

	/**
	 * 获取数据.
	 * @param pager 分页参数
	 */
	protected abstract void fetchData(final List<NameValuePair> pager);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Every pull gesture goes through onRefresh, which subclasses may override; by default it
		// reloads from the start with no paging parameters.
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				BaseGridviewAty.this.onRefresh();
			}
		});
		
		pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				onScroll2(firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		
		loadingView = (LinearLayout) findViewById(R.id.data_load);
		loadingView.setVisibility(View.VISIBLE);
		
		emptyView = (LinearLayout) findViewById(R.id.empty);
		emptyView.setVisibility(View.VISIBLE);
		errorView = (LinearLayout) findViewById(R.id.empty_error);
		// Tapping the error view shows the loading view again and retries a full refresh.
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadingView.setVisibility(View.VISIBLE);
				handler.post(new Runnable() {
					public void run() {
						loadData(true, null);
					}
				});
			}
		});
		pullListView.setEmptyView(emptyView);
	}
	
	public void setPullListView(View view) {
		pullListView = (PullToRefreshGridView) view;
	}

	@Override
	protected void handleAction(int what) {
		// Only action code 4 is handled, and it closes the activity; every other code is ignored.
		if (what == 4) {
			finish();
		}
	}

	/**
	 * 设置列表Adapter.
	 * @param adapter 列表适配器
	 * */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		pullListView.setAdapter(this.adapter);
	}
	
	protected void onRefresh() {
		//主要看网络是否异常
		loadData(true, null);
	}
	
	/**
	 * 这样主要是用来管理正在刷新和异常时候的界面设置
	 * 先判断有网络不，如果有，开始加载中的进度，autoloadEnabled 用来判断是否自动加载，比如有的页面在翻到底部的时候不自动获取数据
	 * 
	 * **/
	public void loadData(boolean refreshing, List<NameValuePair> pager) {
		if (CommonUtils.isNetworkAvailable(this)) {
			errorView.setVisibility(View.GONE);
			pullListView.setEmptyView(emptyView);
			// 是否开启自动加载更多
			if (autoloadEnabled) {
				// 开始进度以及自动加载更多
				this.refreshing = refreshing;
				fetchData(pager);
			}
		} else {
			// 如果网络异常，设置没有网络
			pullListView.setEmptyView(errorView);
			showOffline();
			adapter.notifyDataSetChanged();
			onLoadComplete();
		}
	}

	/**
	 * 是否禁用自动加载.
	 * */
	protected void disableAutoload() {
		autoloadEnabled = false;
	}
	
	/**
	 * 完成请求时掉用，加载完成之后主要是一些动画效果的关闭
	 * */
	protected void onLoadComplete() {
		// 结束下拉刷新状态
		pullListView.onRefreshComplete();
		// 当前刷新的状态，还是要置为false
		refreshing = false;
		// 自动加载置为true，下次可以继续加载
		autoloadEnabled = true;

		loadingView.setVisibility(View.GONE);
		
		pullListView.setPullToRefreshEnabled(true);
		
		// 重绘列表
		pullListView.invalidate();
		// The subclass hook runs before the adapter is notified, so any data it changes is redrawn
		// in the same pass.
		onDataLoaded();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 页面主动刷新接口，数据刷新的时候，可以在这处理UI。
	 * */
	protected void onDataLoaded() {}

}
