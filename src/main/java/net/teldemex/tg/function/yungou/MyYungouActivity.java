/*
 * Lists the user's 云购 orders page by page in a pull list. onCreate triggers the first load,
 * scrolling to the end asks for the next page, and each load runs in MyYungouLoadTask. The task
 * fetches in the background, then either replaces pagedList or puts the existing items in front of
 * the new page, and hands the result to the adapter. pagedList is shared by the click handler, the
 * scroll check and the task, and tapping an item opens its result screen.
 */
package net.teldemex.tg.function.yungou;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.useche.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.views.base.BaseListActivity;
import net.teldemex.tg.service.adapter.OrderListAdapter2;
import net.teldemex.tg.service.model.YungouItem;
import net.teldemex.tg.service.model.YungouPage;
import net.teldemex.tg.service.response.YungouListResponse;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyYungouActivity extends BaseListActivity {

    private YungouPage pagedList = new YungouPage();

    private Context context = this;

    private OrderListAdapter2 yungouAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initLayout(R.layout.order_list);
        super.showTitleRes(R.string.my_yungou);
        super.setPullListView(findViewById(R.id.order_list));

        super.onCreate(savedInstanceState);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions are treated as one-based here, so position 1 maps to items index 0.
                if (position <= pagedList.items.size()) {

                    YungouItem item = pagedList.items.get(position - 1);
                    Intent intent = new Intent(MyYungouActivity.this, YungouResultActivity.class);
                    // YungouResultActivity reads the item back under this same key, so both must
                    // stay equal.
                    intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_PRIZE_RESULT", item);
                    startActivity(intent);
                }

            }
        });

        super.showNotice("暂无云购单");

        yungouAdapter = new OrderListAdapter2(context, pagedList);
        super.setAdapter(yungouAdapter);

        loadData(true, null);
    }

    @Override
    protected void onNetworkError() {
        // Only the adapter gets an empty page; pagedList keeps its items, so a later append still
        // sees them.
        yungouAdapter.setData(new YungouPage());

    }

    @Override
    protected void fetchData(List<NameValuePair> params) {
        List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
        // Copying into a fresh list means the task always gets a non-null list, even for the first
        // load called with null.
        if (params != null) {
            urlParams.addAll(params);
        }
        new MyYungouLoadTask().execute(urlParams);
    }

    // Loads the next page once the list has been scrolled to its end
    @Override
    protected void onListScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with totalItemCount 12, firstVisibleItem 8 and visibleItemCount 4 the gap is 0,
        // so page pagedList.page + 1 is requested, provided count is non-zero and below 12.
        if (pagedList != null && pagedList.count != 0 && totalItemCount > pagedList.count
                && totalItemCount - (firstVisibleItem + visibleItemCount) == 0) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("page", "" + (pagedList.page + 1)));
            loadData(false, params);
        }
    }

    class MyYungouLoadTask extends AsyncTask<List<NameValuePair>, Void, String> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * result visible on the UI thread.
         */
        private YungouListResponse response;

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return fetchOrders(params);
        }

        @Override
        protected void onPostExecute(String statusCode) {
            handleResponse(statusCode);
        }

        @Override
        protected void onPreExecute() {
            pauseRefresh();
        }

        @Override
        protected void onCancelled() {
            finishLoading();
        }

        protected String fetchOrders(List<NameValuePair>... params) {
            List<NameValuePair> parameters = params.length > 0 ? params[0] : null;
            response = ApiClient.getInstance(context).fetchYungouList(parameters);
            return response.status;
        }

        protected void handleResponse(String statusCode) {
            if (statusCode.equals("ok")) {
                // A refresh or an empty list takes the response page as is. Otherwise the old
                // items go in front of the new ones: 10 shown plus 10 fetched gives 20, and the
                // new page's page and count become current.
                if (pagedList == null || pagedList.items.size() < 1 || refreshing) {
                    pagedList = response.data;
                } else {
                    YungouPage page = response.data;
                    page.items.addAll(0, pagedList.items);
                    pagedList = page;
                }
                yungouAdapter.setData(pagedList);
            } else if (statusCode.equals("server.netover")) {
                CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
            } else {
                ErrorMessages errors = new ErrorMessages();
                CommonUtils.showToast(context, errors.getMessage(response.errorCode), Toast.LENGTH_SHORT);
            }
            // Runs for every status, so the loading state always ends.
            finishLoading();
        }
    }

}
