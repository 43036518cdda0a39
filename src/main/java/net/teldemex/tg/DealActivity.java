/*
 * Lists deals in a pull-to-refresh grid, filtered by category, district and sort chosen from three
 * toolbar popups. Each filter change or matching broadcast calls reloadData, which empties the
 * list and loads the first page; scrolling to the last item asks for the next page, and pulling
 * down refreshes. loadDeals builds each request from the filter fields, the user id and a
 * location. The canLoad flag, cleared in the task's onPreExecute and set again in finishLoading,
 * lets only one DealLoadTask run at a time. Results are merged into dealList, which the adapter
 * shows.
 */
package net.teldemex.tg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.function.deal.DealAdapter;
import net.teldemex.tg.function.seller.CategoryPopup;
import net.teldemex.tg.function.seller.DistancePopup;
import net.teldemex.tg.function.seller.SortPopupWindow;
import net.teldemex.tg.service.response.ApiResponse;
import net.teldemex.tg.service.model.Category;
import net.teldemex.tg.service.model.CollectionList;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.LocationArgs;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DealActivity extends BaseActivity implements View.OnClickListener, 
    AbsListView.OnScrollListener, CategoryPopup.CategoryListener, DistancePopup.DistanceListener,
    SortPopupWindow.SortListener {

    /**
     * Filter values sent by loadDeals only when non-null; null leaves that filter out of the
     * request.
     */
    private String catalog = null;
    private String region = null;
    private String street = null;
    private String sort = null;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver newDealReceiver;
    private BroadcastReceiver collectionReceiver;
    private SharedPreferences prefs;
    
    private DealAdapter adapter;
    
    private PullToRefreshGridView dealGrid;
    
    private Handler handler = new Handler();
    
    private LinearLayout loadingView;
    private LinearLayout emptyView;
    private LinearLayout errorView;
    private DealLoadTask loadTask;
    /**
     * canLoad is false while a task runs; refreshing tells onDealsLoaded to replace dealList
     * instead of appending to it.
     */
    private boolean canLoad = true;
    private boolean refreshing = false;
    /**
     * Pages loaded so far; set to null when a refresh finds no data or times out, which stops
     * onScroll from asking for more pages.
     */
    private CollectionList dealList;
    /**
     * Category passed in the intent; cleared once its selection has been pushed into the category
     * popup on the first open.
     */
    private Category category;
    private TeldeMexApplication app;
    private Context context = this;
    
    private CategoryPopup categoryPopup;
    private DistancePopup distancePopup;
    private SortPopupWindow sortPopup;
    public View translucentView;
    
    /**
     * Location from the intent; when set, requests use it with a fixed distance of 10000,
     * otherwise the application's coordinates.
     */
    LocationArgs location;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initLayout(R.layout.deal_list);
        
        category = (Category)getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_CATEGORY");
        location = (LocationArgs) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.ARG1");
        if(category!=null) {
            showTitle(category.name);
            // Presetting catalog from the category id makes the first load filtered by it.
            catalog = category.id;
            ((Button) findViewById(R.id.toolbar_bt_category)).setText(category.name);
        }
        else {
            showTitle(getString(R.string.all_catalog));
        }
        // The secondary button reaches handleAction as SECONDARY_BUTTON_ID and opens search.
        showSecondaryButton();
        initViews();
        reloadData();
        
        if(newDealReceiver==null) {
            newDealReceiver = new NewDealReceiver();
            IntentFilter  filter = new IntentFilter();
            filter.addAction("net.teldemex.tg.action.ACTION_PUSH_NEW_DEAL");
            registerReceiver(newDealReceiver, filter);
        }
        
        if(collectionReceiver==null) {
            collectionReceiver = new CollectionChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("net.teldemex.tg.action.ACTION_CHANGE_COLLECTION");
            registerReceiver(collectionReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Both receivers are always created in onCreate, so both are unregistered here.
        if(newDealReceiver!=null) {
            unregisterReceiver(newDealReceiver);
        }
        
        if(collectionReceiver!=null) {
            unregisterReceiver(collectionReceiver);
        }
        super.onDestroy();
    }
    
    private void initViews() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        app = (TeldeMexApplication) getApplication();
        
        setCityName();
        findViewById(R.id.toolbar_bt_category).setOnClickListener(this);
        findViewById(R.id.toolbar_bt_distance).setOnClickListener(this);
        findViewById(R.id.toolbar_bt_sort).setOnClickListener(this);
        
        dealGrid = (PullToRefreshGridView)findViewById(R.id.deal_list);
        dealGrid.setOnScrollListener(this);
        dealGrid.setOnRefreshListener(new PullRefreshListener());
        dealGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                if (position <= dealList.deals.size()){
                	
                    // The tapped deal is read from dealList at the clicked position and opened in
                    // the detail screen.
                    Deal deal = dealList.deals.get(position);
                    CommonUtils.openDealDetail(DealActivity.this, deal, deal.id);
                }
            }});
        
        dealList = new CollectionList();
        adapter = new DealAdapter(DealActivity.this, dealList.deals);
        dealGrid.setAdapter(adapter);
        
        loadingView = (LinearLayout)findViewById(R.id.data_load);
        loadingView.setVisibility(View.VISIBLE);
        
        emptyView = (LinearLayout)findViewById(R.id.empty);
        emptyView.setVisibility(View.VISIBLE);
        translucentView = findViewById(R.id.translucent_view);
        // The dimming view is shown while a popup is visible (see onVisibilityChanged);
        // categoryPopup is null until the category button has been pressed once.
        translucentView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                categoryPopup.showAsDropDown(findViewById(R.id.toolbar));
            }
        });
        
        errorView = (LinearLayout)findViewById(R.id.empty_error);
        errorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry from the error view: the loading view shows at once and a refresh load is
                // posted to the handler.
                loadingView.setVisibility(View.VISIBLE);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadDeals(true, null);
                    }
                });
            }
        });
        
        // emptyView is the default empty view; loadDeals swaps in errorView when the network is
        // down and back again when it is up.
        dealGrid.setEmptyView(emptyView);
        ((TextView)findViewById(R.id.notice)).setText("该品类暂时没有团购单哦");
        ((TextView)findViewById(R.id.action)).setText("请先看其他的吧");
    }
    
    @Override 
    protected void handleAction(int id) {
        if(id==SECOND_TITLE_ID) {
            CommonUtils.openCitySelector(this);
        }
        else if( id ==SECONDARY_BUTTON_ID) {
        	CommonUtils.openSearch(this);
        }
        else if(id==BACK_ID) {
            finish();
        }
    }
    
    /**
     * Pull-to-refresh is turned off after a pull and turned back on in finishLoading, so no second
     * pull starts during a refresh.
     */
    private final class PullRefreshListener implements PullToRefreshBase.OnRefreshListener<GridView> {
        @Override
        public void onRefresh(PullToRefreshBase<GridView> refreshView) {
            onPullRefresh();
            dealGrid.setPullToRefreshEnabled(false);
        }
    }
    
    private void onPullRefresh() {
        loadDeals(true, null);
    }
    
    private void reloadData() {
        // The emptied grid lays out at once and reports a scroll; a fresh list keeps that from
        // asking for the next page of the old filters.
        dealList = new CollectionList();
        adapter.setDeals(new ArrayList<Deal>());
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.VISIBLE);
        loadDeals(true, null);
    }
    
    /**
     * Asks for currentPage + 1, e.g. after page 2 it asks for page 3; refresh is false so the page
     * is appended.
     */
    public void loadNextPage() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page", (dealList.currentPage+1)+""));
        loadDeals(false, params);
    }
    
    public void loadDeals(boolean refresh, List<NameValuePair> params) {
        // Offline: the adapter gets an empty list and the error view shows, while finishLoading
        // resets the flags; dealList itself is kept.
        if(!CommonUtils.isNetworkAvailable(this)) {
            dealGrid.setEmptyView(errorView);
            adapter.setDeals(new ArrayList<Deal>());
            finishLoading();
        }
        else{
            errorView.setVisibility(View.GONE);
            dealGrid.setEmptyView(emptyView);
            // While a task runs canLoad is false and the call is dropped without a retry.
            if(canLoad) {
                refreshing = refresh;
                loadTask = new DealLoadTask(this);
                // Order: base requestParams, then caller params such as the page, then filters,
                // uid, map type and location.
                List<NameValuePair> requestParamList = new ArrayList<NameValuePair>();
                if(requestParams!=null&&requestParams.size()>0)
                    requestParamList.addAll(requestParams);
                if(params!=null)
                    requestParamList.addAll(params);
                if(catalog!=null) {
                	// The countdown category becomes is_countdown=1 instead of a catalog value.
                	if(catalog.equals("countdown")){
                		requestParamList.add(new BasicNameValuePair("is_countdown", "1"));
                	}else {
                		requestParamList.add(new BasicNameValuePair("catalog", catalog));
                	}
                }
                if(region!=null) {
                    requestParamList.add(new BasicNameValuePair("region", region));
                }
                if(street!=null) {
                    requestParamList.add(new BasicNameValuePair("street", street));
                }
                if(sort!=null) {
                    requestParamList.add(new BasicNameValuePair("sort",sort));
                }
                
            	// uid is added only when a logged-in service is held.
            	if(ServiceHolder.hasService(this)) {
        			requestParamList.add(new BasicNameValuePair("uid", ServiceHolder.getService(this).uid));
        		}
                requestParamList.add(new BasicNameValuePair("maptype", "baidu"));
                if(location != null){
                	requestParamList.add(new BasicNameValuePair("location", location.longitude+","+location.latitude));
                	requestParamList.add(new BasicNameValuePair("distance", "10000"));
                }
                else{
                	// Without an intent location, the application's current coordinates are sent,
                	// with no distance parameter.
                	requestParamList.add(new BasicNameValuePair("location", ((TeldeMexApplication) getApplication()).getLongitude()
                			+","+((TeldeMexApplication) getApplication()).getLatitude()));
                }
                loadTask.execute(requestParamList);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }
    
    @Override
    public void onClick(View v) {
        // Each popup opens only once its data is loaded in the application; it is built on first
        // use and then toggled.
        if(v.getId()==R.id.toolbar_bt_category) {
            if(app.hasCategories(context)){
                if(categoryPopup==null) {
                    categoryPopup = new CategoryPopup(this, 0);
                    categoryPopup.setListener(this);
                }
                // The intent's category is mirrored into the popup only on the first open;
                // clearing it keeps later opens from resetting the user's choice.
                if(category!=null){
                    syncCategorySelection();
                    category = null;
                }
                categoryPopup.toggle(findViewById(R.id.toolbar));
            }
        }
        else if (v.getId()==R.id.toolbar_bt_distance) {
            // The distance popup needs both categories and districts to be loaded.
            if(app.hasCategories(context) && app.hasDistricts(context)) {
                if(distancePopup==null) { 
                    distancePopup = new DistancePopup(this); 
                    distancePopup.setListener(this);
                }
                distancePopup.toggle(findViewById(R.id.toolbar));
            }
        }
        else if (v.getId()==R.id.toolbar_bt_sort) {
            if(app.hasSortTypes(context)) {
                if(sortPopup==null) {
                    sortPopup = new SortPopupWindow(this);
                    sortPopup.setListener(this);
                }
                sortPopup.toggle(findViewById(R.id.toolbar));
            }
        }
        // Every click is also passed on so title bar views reach BaseActivity's dispatch to
        // handleAction.
        super.onClick(v);
    }
    
    /**
     * A top-level match selects that group and, only if it has children, selects the id and stops;
     * a match among a group's children selects and shows that group and stops. With no match the
     * popup is left as it was.
     */
    private void syncCategorySelection() {
        ArrayList<Category> list = app.getCategories();
        for(int i=0;i<list.size();i++) {
            if(list.get(i).id.equals(category.id)) {
                categoryPopup.setSelectedGroup(i);
                if(list.get(i).children!=null) {
                    categoryPopup.setSelectedId(category.id);
                    return;
                }
            }
            else {
                if(list.get(i).children!=null) {
                    for(int j=0;j<list.get(i).children.size();j++) {
                        if(list.get(i).children.get(j).id.equals(category.id)) {
                            categoryPopup.setSelectedGroup(i);
                            categoryPopup.setShownGroup(i);
                            categoryPopup.setSelectedId(category.id);
                            return;
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // No paging while dealList is null, its count is 0, or every item (totalItemCount >=
        // total) is already in the grid.
        if(dealList==null){
            return;
        }else if (dealList.count==0) {
        }else if (totalItemCount>=dealList.total) {
        }else {
            // Loads when the last item is visible, e.g. total 50, 20 loaded, first visible 12 and
            // 8 visible gives 20 - (12 + 8) = 0, so page 2 is requested.
            if( totalItemCount -( firstVisibleItem + visibleItemCount )== 0){
                loadNextPage();
            }
        }
    }
    
    protected void lockLoading() {
        canLoad = false;
    }
    
    /**
     * Ends any load: stops the refresh spinner, redraws the adapter, allows the next load and
     * turns pull-to-refresh back on.
     */
    protected void finishLoading(){
        dealGrid.onRefreshComplete();
        adapter.notifyDataSetChanged();
        refreshing = false;
        canLoad = true;
        loadingView.setVisibility(View.GONE);
        dealGrid.setPullToRefreshEnabled(true);
        dealGrid.invalidate();
    }

    /**
     * Runs one deal request off the main thread; onPreExecute locks loading and every outcome,
     * including cancelling, ends in finishLoading.
     */
    class DealLoadTask extends AsyncTask<List<NameValuePair>, Void, String> {
        private Context context;
        public ApiResponse result;
        
        public DealLoadTask(Context context) {
            this.context =  context;
        }
        
        /**
         * Only the first parameter list is used; the request runs only when no result with data is
         * held yet, so one task fetches at most once.
         */
        protected String requestDeals(List<NameValuePair>...params) {
            List<NameValuePair> requestParams = null;
            if(params.length>0) {
                requestParams = params[0];
            }
            
            if(result==null || result.data==null) {
                synchronized(this) {
                    result = ApiFacade.getInstance(context).getDeals(requestParams);
                }
            }
            return result.status;
        }
        
        /**
         * A refresh, an empty list or a null list replaces dealList; otherwise the held deals are
         * put in front of the new page, e.g. 20 held and 20 fetched gives 40, while paging fields
         * come from the new page.
         */
        protected void onDealsLoaded(String status) {
            if(status.equals("ok")) {
                if(dealList==null||dealList.deals.size()<1||refreshing){
                    dealList = result.data;
                }
                else{
                    CollectionList list = result.data;
                    list.deals.addAll(0,dealList.deals);
                    dealList = list;
                }
                // A successful reply with no deals at all is handled as server.nodata.
                if(dealList.deals.size()<1)status = "server.nodata";
            }
            
            if(status.equals("ok")) {
                adapter.setDeals(dealList.deals);
                adapter.notifyDataSetChanged();
            }
            else{
                // On a refresh, no data or a timeout sets dealList to null, which ends paging; any
                // other status shows a toast for its error code and keeps the list.
                if(status.equals("server.nodata")) {
                    if(refreshing){
                        dealList = null;
                    }
                }
                else if(status.equals("server.netover")) {
                    if(refreshing) {
                        dealList = null;
                    }
                    CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
                }
                else {
                    ErrorMessages err = new ErrorMessages();
                    CommonUtils.showToast(DealActivity.this, err.getMessage(result.errorCode), Toast.LENGTH_SHORT);
                }
            }
            // Runs for every status so canLoad and the pull-to-refresh state are always restored.
            finishLoading();
        }
        
        @Override
        protected void onCancelled() {
            finishLoading();
        }
        
        @Override
        protected void onPreExecute() {
            lockLoading();
        }

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
        	return requestDeals(params);
        }
        
        @Override
        protected void onPostExecute(String result) {
            onDealsLoaded(result);
        }
    }
    
    /**
     * Popups report their visibility here, and the dimming view follows it.
     */
    @Override
	public void onVisibilityChanged(int visibility) {
        translucentView.setVisibility(visibility);
	}
    
    /**
     * A new category replaces catalog and reloads from the first page.
     */
    @Override
    public void onCategorySelected(String title, String param) {
        ((Button) findViewById(R.id.toolbar_bt_category)).setText(title);
        setTitleText(title);
        catalog = param;
        reloadData();
    }
    
    @Override
    public void onDistanceSelected(String title, String street, String region) {
        ((Button) findViewById(R.id.toolbar_bt_distance)).setText(title);
        this.street = street;
        this.region = region;
        reloadData();
    }

    /**
     * Sorting by location needs both coordinates; without them a toast is shown and the old sort
     * is kept. Sub prices show only for the location sort.
     */
    @Override
    public void onSortSelected(String title, String param, boolean showPrice) {
        if (param.equals("location")) {
            if (((TeldeMexApplication) getApplication()).getLongitude() == null
                || ((TeldeMexApplication) getApplication()).getLatitude() == null) {
                CommonUtils.showToast(DealActivity.this, "正在获取位置信息，请稍后重试", Toast.LENGTH_SHORT);
                return;
            }else{
            	sort = param;
            	adapter.showSubPrice = true;
            }
        }
        else {
        	sort = param;
        	adapter.showSubPrice = false;
        }
        ((Button) findViewById(R.id.toolbar_bt_sort)).setText(title);
        reloadData();
    }
    
    /**
     * A new-deal push switches the sort to recent and reloads from the first page.
     */
    class NewDealReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if(action.equals("net.teldemex.tg.action.ACTION_PUSH_NEW_DEAL")) {
                sort = "recent";
                ((Button) findViewById(R.id.toolbar_bt_sort)).setText("最新");
                reloadData();
            }
        }
    }
    
    class CollectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sets favorite only on the first deal whose id matches. The adapter is not notified
            // here.
            boolean liked = intent.getBooleanExtra("net.teldemex.tg.intent.extra.EXTRA_COLLECTION_CHANGED", false);
            String dealId = intent.getStringExtra("net.teldemex.tg.intent.extra.DEALID");
            
            if (dealList == null) {
                return;
            }
            for( int i=0; i<dealList.deals.size(); i++ ) {
                Deal deal = dealList.deals.get(i);
                if(deal.id.equals(dealId)){
                    dealList.deals.get(i).favorite = liked;
                    break;
                }
            }
        }
    }
}
