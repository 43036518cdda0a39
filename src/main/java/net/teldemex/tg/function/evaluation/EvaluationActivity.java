/*
 * Shows the paged reviews of one deal, passed in as a Deal extra, in a pull-to-refresh list. Every
 * load goes through loadEvaluations, which sends the deal id as "product" plus any page parameter
 * to LoadEvaluationsTask. The first page and pull-to-refresh load as reloads, while scrolling to
 * the end asks for the next page. refreshEnabled blocks a new request while one is running:
 * showLoading clears it before the request, and hideLoading sets it again after any result or
 * cancellation. reloading tells the result handler whether to replace the held ReviewList or add
 * the new page to it.
 */
package net.teldemex.tg.function.evaluation;

import android.os.AsyncTask;
import android.os.Bundle;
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
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.response.OrderResponse;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.ReviewList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EvaluationActivity extends BaseActivity implements AbsListView.OnScrollListener  {
    /**
     * True while a reload's request is running; it also tells hideLoading to finish the
     * pull-to-refresh header.
     */
    private boolean reloading = false;
    private PullToRefreshListView listView;
    private LinearLayout loadingView;
    private LinearLayout emptyView;
    private Deal deal;
    /**
     * Request guard. It is false from onPreExecute until hideLoading, so scroll or refresh calls
     * in between are dropped.
     */
    private boolean refreshEnabled = true;
    /**
     * Reviews held across pages, with page and total taken from the latest response. It is set to
     * null when a reload returns no items or hits a network overrun.
     */
    private ReviewList evaluations;
    private ReviewListAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initLayout(R.layout.evaluation_list);
        super.showTitleRes(R.string.review_title);
        deal = (Deal) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_DEAL");
        initViews();
        loadFirstPage();
    }


    @Override
    protected void handleAction(int id) {
        if (id == BACK_ID) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume and pause to the Umeng analytics agent for session tracking.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    private void initViews(){
        listView = (PullToRefreshListView) findViewById(R.id.order_list);
        listView.setOnScrollListener(this);
        listView.setOnRefreshListener(new RefreshListener());
        listView.setOnItemClickListener(new ItemClickListener());

        evaluations = new ReviewList();
        adapter = new ReviewListAdapter(this, evaluations,deal);
        listView.setAdapter(adapter);

        loadingView = (LinearLayout) findViewById(R.id.data_load);
        loadingView.setVisibility(View.VISIBLE);
        emptyView = (LinearLayout) findViewById(R.id.empty);
        TextView notice = (TextView) findViewById(R.id.notice);
        notice.setText("您还没有该订单");

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging starts only once the list has more rows than one page and the last row is
        // visible. A null list, a zero page size or a list holding all reviews never pages.
        if(evaluations!=null&&evaluations.pageSize!=0&&totalItemCount>evaluations.pageSize&&evaluations.items.size()<evaluations.total){
            // Counts the rows left below the visible window. For example, 25 rows with the first
            // visible at 15 and 10 shown gives 0, which triggers the next page; repeat triggers
            // during that load are dropped by refreshEnabled.
            if(totalItemCount - (firstVisibleItem + visibleItemCount)==0){
                loadNextPage();
            }
        }
    }

    private class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            //下拉刷新
            refresh();
            // Pulling stays off until hideLoading turns it back on.
            listView.setPullToRefreshEnabled(false);
        }
    }


    private void refresh(){
        loadEvaluations(true,null);
    }
    public void loadEvaluations(boolean isRefresh, List<NameValuePair> more) {
        // Calls made while a request is running are ignored, not queued.
        if(refreshEnabled) {
            // reloading is true for a reload (first page or pull to refresh) and false for a
            // next-page load.
            reloading = isRefresh; // mark reload event as refresh event
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("product", deal.id));
            if(more != null){
                params.addAll(more);
            }
            (new LoadEvaluationsTask()).execute(params);
        }
    }

    public void loadFirstPage() {
        // Empty data is set first so the old rows disappear while the loading view shows.
        adapter.setData(new ReviewList());
        adapter.notifyDataSetChanged();

        loadingView.setVisibility(View.VISIBLE);

        loadEvaluations(true,null);
    }

    public void loadNextPage() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Asks for the page after the last one received; for example, holding page 2 sends
        // "page"="3".
        params.add(new BasicNameValuePair("page", (evaluations.page+ 1)+""));
        loadEvaluations(false, params);
    }
    protected void showLoading() {
        emptyView.setVisibility(View.GONE);
        refreshEnabled = false;
    }

    protected void hideLoading() {
        if (reloading) {
            // Runs for any reload, including the first page, to end the pull header's refreshing
            // state.
            listView.onRefreshComplete();
        }
        reloading = false;
        refreshEnabled = true;
        listView.setPullToRefreshEnabled(true);
        loadingView.setVisibility(View.GONE);
        listView.invalidate();
    }

    class LoadEvaluationsTask extends AsyncTask<List<NameValuePair>, Object, String> {
        private OrderResponse response;

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return requestEvaluations(params);
        }

        protected String requestEvaluations(List<NameValuePair>... params) {
            List<NameValuePair> param = params.length > 0 ? params[0] : null;
            response = ApiFacade.getInstance(EvaluationActivity.this).getComments(param);
            return response.status;
        }

        @Override
        protected void onPostExecute(final String result) {
            onEvaluationsResult(result);
        }

        @Override
        protected void onCancelled() {
            hideLoading();
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        protected void onEvaluationsResult(String result) {
            if (result.equals("ok")) {
                // Appends only for a next-page load when reviews are already held. A reload, or
                // having nothing held, replaces the list with the response.
                if(evaluations!=null&&evaluations.items.size()>=1&&!reloading){
                   ReviewList nextPage= response.data;
                    // Held items go in front of the new page's items, so rows stay in page order.
                    // For example, 10 held plus 10 new gives 20, with page and total from the new
                    // response.
                    nextPage.items.addAll(0,evaluations.items);
                    evaluations = nextPage;
                }else{
                    evaluations=null;
                    evaluations = response.data;
                }
                if (evaluations.items.size() < 1) {
                    if (reloading) {
                        // An empty reload drops the list, so onScroll and the adapter update below
                        // skip it, and the empty notice shows.
                        evaluations=null;
                    }
                    emptyView.setVisibility(View.VISIBLE);
                }
            }


            if (result.equals("ok")) {
                // the list is cleared when a reload comes back empty
                if (evaluations != null) {
                    // The title shows the server's total, not the number loaded so far.
                    setTitleText("评论 ( "+evaluations.total+" )");
                    adapter.setData(evaluations);
                    adapter.notifyDataSetChanged();
                }
            } else if (result.equals("server.netover")) {
                if(reloading) {
                    // A failed reload also drops the list, while the adapter keeps showing the
                    // rows it had.
                    evaluations=null;
                }
                CommonUtils.showToast(EvaluationActivity.this, R.string.error_netover, Toast.LENGTH_SHORT);
            }else {
                ErrorMessages errorMessages = new ErrorMessages();
                // Any other status is turned into a message from the response's error code.
                CommonUtils.showToast(EvaluationActivity.this, errorMessages.getMessage(response.errorCode), Toast.LENGTH_SHORT);
            }

            // Every result path ends here, releasing the request guard and turning pull-to-refresh
            // back on.
            hideLoading();
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The list's pull header and the adapter's header row come first, so position p maps
            // to item p-2. Only reviews longer than 140 characters toggle between expanded and
            // collapsed.
            if(position > 1 && position - 1 <= evaluations.items.size() && evaluations.items.get(position-2).content.length() > 140 ) {
               evaluations.items.get(position-2).expanded=!evaluations.items.get(position-2).expanded;
                // The same list object is set again and the adapter notified, so the toggled row
                // is redrawn.
                adapter.setData(evaluations);
                adapter.notifyDataSetChanged();
            }
        }
    }


}
