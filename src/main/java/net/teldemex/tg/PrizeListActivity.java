/*
 * Lists the user's prize entries in a pull-to-refresh list, loading pages from getPrizeList
 * through PrizeLoadTask. The first load, a pull and scrolling to the end all go through loadPage,
 * which starts nothing while canLoad is false; markLoadStart clears it before the request and
 * onLoadFinished sets it again after a result or a cancel. handleResult either replaces data
 * (first load or refresh) or appends the new page to it, and the adapter then shows data. Tapping
 * a row opens LotteryResult with that row's entry.
 */
package net.teldemex.tg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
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

import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.adapter.PrizeAdapter;
import net.teldemex.tg.service.response.ShippingResponse;
import net.teldemex.tg.service.model.PrizeData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PrizeListActivity
        extends BaseActivity
        implements android.widget.AbsListView.OnScrollListener
{

    private PullToRefreshListView listView;
    private PrizeData data;
    private PrizeAdapter adapter;
    private LinearLayout loadingView;
    private LinearLayout emptyView;
    private SharedPreferences prefs;
    /**
     * False while a request is in flight, so repeated onScroll calls at the end of the list start
     * only one load.
     */
    private boolean canLoad;
    /**
     * True when the running load should replace the list rather than extend it; loadPage sets it
     * for each request it starts.
     */
    private boolean refreshing;
    protected Handler handler;

    public PrizeListActivity()
    {
        canLoad = true;
        refreshing = false;
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg)
            {
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.initLayout(R.layout.order_list);
        super.showTitle(getString(R.string.my_lottery));
        setupViews();
        loadFirstPage();
    }

    private void setupViews()
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        listView = (PullToRefreshListView)findViewById(R.id.order_list);
        listView.setOnScrollListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                refresh();
                // Pulling stays disabled until onLoadFinished turns it back on, so a second pull
                // cannot overlap the load.
                listView.setPullToRefreshEnabled(false);
            }

        });
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id)
            {
                Intent intent = new Intent(PrizeListActivity.this, LotteryResult.class);
                // The list position is shifted down by one to index data.list; a tap at position 1
                // opens the first entry.
                intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_PRIZE_RESULT", data.list.get(position - 1));
                PrizeListActivity.this.startActivity(intent);
            }

        });

        data = new PrizeData();
        adapter = new PrizeAdapter(this, data);
        listView.setAdapter(adapter);
        loadingView = (LinearLayout)findViewById(R.id.data_load);
        loadingView.setVisibility(View.VISIBLE);
        emptyView = (LinearLayout)findViewById(R.id.empty);
        ((TextView)findViewById(R.id.notice)).setText("\u60A8\u8FD8\u6CA1\u6709\u62BD\u5956\u5355");
    }

    @Override
    protected void handleAction(int actionId)
    {
        if(actionId == BACK_ID){
            finish();
        }
    }

    private void loadFirstPage()
    {
        // Clear the adapter first so no old rows are shown while the first page loads.
        adapter.setData(new PrizeData());
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.VISIBLE);
        loadPage(true, null);
    }

    private void refresh()
    {
        loadPage(true, null);
    }

    public void loadNextPage()
    {
        List nvps = new ArrayList();
        // Asks for the page after data.page; once page 2 has loaded the parameter is "3".
        nvps.add(new BasicNameValuePair("page", (new StringBuilder()).append("").append(data.page + 1).toString()));
        loadPage(false, nvps);
    }

    public void loadPage(boolean refresh, List<NameValuePair> params)
    {
        if(canLoad)
        {
            // refreshing is set only when a load really starts, so a call rejected by canLoad
            // leaves the running load's mode unchanged.
            refreshing = refresh;
            PrizeLoadTask task = new PrizeLoadTask(this);
            List values = new ArrayList();
            // A null params, as on first load and refresh, sends an empty list with no page
            // parameter.
            if(params != null)
                values.addAll(params);
            task.execute(new List[] {
                values
            });
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // firstVisibleItem + visibleItemCount is the index just past the last visible item; with
        // pageSize 10, 12 items, first visible 4 and 8 visible, 12 - 12 = 0 loads the next page;
        // pageSize 0 never triggers
        if(data != null)
        {
            // load the next page once the last item is visible
            if(data.pageSize != 0 && totalItemCount > data.pageSize && totalItemCount - (firstVisibleItem + visibleItemCount) == 0)
                loadNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    protected void markLoadStart()
    {
        emptyView.setVisibility(View.GONE);
        // onPreExecute runs on the main thread during execute, so canLoad is cleared before any
        // further scroll event can start a second task.
        canLoad = false;
    }

    protected void onLoadFinished()
    {
        if(refreshing)
            listView.onRefreshComplete();
        // The no-picture setting is read again after each load, so a changed preference applies
        // from the next result on.
        adapter.setNoPicture(prefs.getBoolean("net.teldemex.tg.intent.setting.SETTING_3G_NO_PIC", false));
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
        refreshing = false;
        canLoad = true;
        loadingView.setVisibility(View.GONE);
        listView.setPullToRefreshEnabled(true);
        listView.invalidate();
    }



    class PrizeLoadTask extends AsyncTask
    {

        private Context context;
        private ShippingResponse response;

        @Override
        protected Object doInBackground(Object params[])
        {
            return requestPrizes((List[])params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            handleResult((String)result);
        }

        public PrizeLoadTask(Context context)
        {
            super();
            this.context = context;
        }

        @Override
        protected void onPreExecute()
        {
            markLoadStart();
        }

        protected String requestPrizes(List<NameValuePair>... params)
        {
            List list = params.length > 0 ? params[0] : null;
            response = ApiFacade.getInstance(context).getPrizeList(list);
            return response.status;
        }

        protected void handleResult(String status)
        {
            if(status.equals("ok"))
            {
                // Replace when nothing is held yet or the load is a refresh; otherwise copy the
                // paging fields from the response and append its rows. Example: with 10 rows from
                // page 1, a page-2 reply of 10 rows leaves 20 rows and page 2.
                if(data == null || data.list.size() < 1 || refreshing)
                {
                    data = null;
                    data = response.data;
                } else
                {
                    data.page = response.data.page;
                    data.pageCount = response.data.pageCount;
                    data.hasNext = response.data.hasNext;
                    data.pageSize = response.data.pageSize;
                    data.total = response.data.total;
                    data.list.addAll(response.data.list);
                }
                // An "ok" reply that leaves no rows is handled as "server.nodata" below.
                if(data.list.size() < 1)
                    status = "server.nodata";
            }
            if(status.equals("ok"))
            {
                adapter.setData(data);
                adapter.notifyDataSetChanged();
            } else
            if(status.equals("server.nodata"))
            {
                // a refresh that returns nothing drops data and the shown rows, which also keeps
                // onScroll from asking for more pages
                if(refreshing)
                    data = null;
                adapter.setData(data);
                emptyView.setVisibility(View.VISIBLE);
            } else if(status.equals("server.netover")){
                CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
            }
            else {
                ErrorMessages errors = new ErrorMessages();
                // Any other status shows the message that ErrorMessages gives for the response's
                // error code.
                CommonUtils.showToast(context, errors.getMessage(response.errorCode), Toast.LENGTH_SHORT);

            }
            // Each status path ends here, so canLoad, the loading view and pull-to-refresh are
            // restored whatever the outcome.
            onLoadFinished();
        }

        @Override
        protected void onCancelled()
        {
            // A cancelled task has no result but still has to release canLoad, or no later load
            // could start.
            onLoadFinished();
        }
    }

}
