/*
 * Shows one tab's orders as a pull-to-refresh list, loads pages in the background, and lets the
 * user select and delete some of them. The arguments "arg" and "num" supply the status filter,
 * sent as the "paid" parameter, and the tab index passed back to OrderListTabActivity.
 * LoadOrdersTask fills the shared orderData, which the adapter displays. A pull or an adapter
 * status change reloads from the first page, while scrolling to the end appends the next page. In
 * edit mode, taps toggle ids in selectedIds, and DeleteOrdersTask sends them joined by "|" and
 * removes them from the list on success.
 */
package net.teldemex.tg.function.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.service.adapter.OrderListAdapter;
import net.teldemex.tg.service.response.ApiResponse2;
import net.teldemex.tg.service.response.ItemResponse;
import net.teldemex.tg.service.model.Order;
import net.teldemex.tg.service.model.OrderListData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderListFragment extends Fragment implements
        OrderListAdapter.OrderChangeListener {

    /**
     * refreshing tells LoadOrdersTask whether the result replaces the list or is appended, and
     * whether the pull-to-refresh spinner must be stopped; editMode decides what a row tap does.
     */
    private boolean refreshing = false, editMode = false;
    private String statusArg;
    private OrderListAdapter adapter;
    /**
     * Orders and paging info currently shown; replaced on refresh, extended by next-page loads,
     * and read by the tap, scroll and delete handlers.
     */
    private OrderListData orderData;
    private PullToRefreshListView listView;
    private LinearLayout emptyView, loadingView;
    /**
     * Latest load task; the scroll listener only asks for another page once its status is
     * FINISHED.
     */
    private LoadOrdersTask loadTask;
    private SharedPreferences preferences;
    private int tabNum;
    private ProgressDialog progressDialog;
    private Button deleteButton;
    /**
     * Ids of orders ticked in edit mode; the same list instance is handed to the adapter so it can
     * mark those rows.
     */
    private List<String> selectedIds = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_list, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        listView = (PullToRefreshListView) view.findViewById(R.id.order_list);
        listView.setOnScrollListener(new ScrollLoadListener());
        listView.setOnRefreshListener(new RefreshListener());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode) {
                    // Only orders whose status is WAIT_BUYER_PAY or __CREATE__ can be selected;
                    // other rows ignore taps in edit mode. List positions are one above the order
                    // index, so position - 1 picks the order and position <= size keeps it in
                    // range.
                    if (position <= orderData.orders.size() && (orderData.orders.get(position - 1).status.equals("WAIT_BUYER_PAY") || orderData.orders.get(position - 1).status.equals("__CREATE__"))) {
                        if (position <= orderData.orders.size()) {
                            // A second tap on a selected order unselects it.
                            if (selectedIds.contains(orderData.orders.get(position - 1).id)) {
                                selectedIds.remove(orderData.orders.get(position - 1).id);
                            } else {
                                selectedIds.add(orderData.orders.get(position - 1).id);
                            }
                        }
                        // The button label carries the selection count, so three ticked orders
                        // show 删除(3).
                        deleteButton.setText("删除(" + selectedIds.size() + ")");
                        adapter.setSelectedIds(selectedIds);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (position <= orderData.orders.size()) {
                        Intent intent;
                        // Orders with productId "99999" open PaySellerOrderInfo with the whole
                        // Order as the extra; all others open OrderDetailActivity with just the id
                        // under the same extra key.
                        if ("99999".equals(orderData.orders.get(position - 1).productId)) {
                            intent = new Intent(getActivity(), PaySellerOrderInfo.class);
                            intent.putExtra("net.teldemex.tg.intent.extra.ORDER", orderData.orders.get(position - 1));
                        } else {
                            intent = new Intent(getActivity(), OrderDetailActivity.class);
                            intent.putExtra("net.teldemex.tg.intent.extra.ORDER", orderData.orders.get(position - 1).id);
                        }
                        // Started through the activity, so the result is delivered to the hosting
                        // activity's onActivityResult, not to this fragment's.
                        getActivity().startActivityForResult(intent, 0);
                    }
                }
            }
        });
        // Shared dialog for deletes; it is not cancelable, so the user waits for the server
        // answer.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);

        // The fragment must be created with arguments, because bundle is used without a null
        // check.
        Bundle bundle = getArguments();
        statusArg = bundle.getString("arg");
        tabNum = bundle.getInt("num");
        orderData = new OrderListData();
        // The adapter starts with an empty OrderListData; later loads swap in the fetched data
        // through setOrderPage.
        adapter = new OrderListAdapter(getActivity(), orderData, statusArg);
        adapter.setOnOrderChangedListener(this);
        listView.setAdapter(adapter);

        deleteButton = (Button) view.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With nothing selected, the button does nothing.
                if (selectedIds.size() > 0) {
                    new AlertDialog.Builder(getActivity()).setMessage("确定删除" + selectedIds.size() + "个订单?")
                            .setCancelable(false)
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).setNegativeButton("删除", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            DeleteOrdersTask task = new DeleteOrdersTask();
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            StringBuilder builder = new StringBuilder();
                            if (selectedIds.size() > 0) {
                                for (String selectedId : selectedIds) {
                                    builder.append(selectedId + "|");
                                }
                            }
                            // Ids are joined with "|" and the trailing separator is cut off, so
                            // ids a and b become "a|b".
                            params.add(new BasicNameValuePair("orderid", builder.substring(0, builder.length() - 1)));
                            task.execute(params);
                        }
                    }).show();
                }
            }
        });

        loadingView = (LinearLayout) view.findViewById(R.id.data_load);
        // The loading view stays visible until onLoadFinished hides it.
        loadingView.setVisibility(View.VISIBLE);

        emptyView = (LinearLayout) view.findViewById(R.id.empty);
        ((TextView) view.findViewById(R.id.notice)).setText("您还没有该订单");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits until the activity exists, since the tasks and toasts use
        // getActivity().
        loadFirstPage();
    }

    /**
     * Asks for the page after orderData.page, so with page 2 loaded this sends page=3; because
     * refreshing is false, the result is appended.
     */
    public void loadNextPage() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page", "" + (orderData.page + 1)));
        loadOrders(false, params);
    }

    /**
     * Clears the rows shown before loading from scratch; no page parameter is sent.
     */
    private void loadFirstPage() {
        adapter.setOrderPage(new OrderListData());
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.VISIBLE);
        loadOrders(true, null);
    }

    /**
     * Caller parameters come first, then the status filter as "paid" when the fragment has one.
     * refreshing is set before the task starts because onFetchResult reads it to choose between
     * replacing and appending.
     */
    public void loadOrders(boolean refresh, List<NameValuePair> params) {
        refreshing = refresh;
        loadTask = new LoadOrdersTask();
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        if (params != null) parameters.addAll(params);
        if (statusArg != null)
            parameters.add(new BasicNameValuePair("paid", statusArg));
        loadTask.execute(parameters);
    }

    public void refresh() {
        loadOrders(true, null);
    }

    /**
     * Runs after every load, success or failure, and on cancel. It stops the pull spinner if this
     * was a refresh, applies the no-picture setting from preferences, re-enables the
     * pull-to-refresh that RefreshListener turned off, and hides the loading view.
     */
    protected void onLoadFinished() {
        if (refreshing) listView.onRefreshComplete();
        adapter.setWaitReveal(preferences.getBoolean("net.teldemex.tg.intent.setting.SETTING_3G_NO_PIC", false));

        adapter.notifyDataSetChanged();
        refreshing = false;
        listView.setPullToRefreshEnabled(true);
        loadingView.setVisibility(View.GONE);
        listView.invalidate();
    }

    /**
     * Fetches a page of orders off the main thread, then merges it into orderData on the main
     * thread.
     */
    class LoadOrdersTask extends AsyncTask<List<NameValuePair>, Integer, String> {

        /**
         * Set in doInBackground and read in onFetchResult for the data and the error code.
         */
        private ItemResponse response;

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return fetchOrders(params);
        }

        protected String fetchOrders(List<NameValuePair>... params) {
            List<NameValuePair> parameters = params.length > 0 ? params[0] : null;
            response = ApiFacade.getInstance(getActivity()).getMyOrders(parameters);
            return response.status;
        }

        protected void onFetchResult(String result) {
            if (result.equals("ok")) {
                // Appends only when some orders are already shown and this is not a refresh: the
                // paging fields take the new page's values and its orders go after the existing
                // ones. Otherwise the response data becomes orderData outright.
                if (orderData != null && orderData.orders.size() >= 1 && !refreshing) {
                    orderData.page = response.data.page;
                    orderData.totalCount = response.data.totalCount;
                    orderData.pageCount = response.data.pageCount;
                    orderData.pageSize = response.data.pageSize;
                    orderData.pageInfo = response.data.pageInfo;
                    orderData.orders.addAll(response.data.orders);
                } else {
                    orderData = null;
                    orderData = response.data;
                }
                // A successful answer with no orders is handled like a "server.nodata" status, so
                // the empty view shows.
                if (orderData.orders.size() < 1) result = "server.nodata";
            }

            if (result.equals("ok")) {
                adapter.setOrderPage(orderData);
                adapter.notifyDataSetChanged();
            } else if (result.equals("server.nodata")) {
                // On a refresh, the stale rows are dropped by giving the adapter a new empty
                // OrderListData; a failed next-page load keeps the rows already shown.
                if (refreshing) adapter.setOrderPage(orderData = new OrderListData());
                emptyView.setVisibility(View.VISIBLE);
            } else if (result.equals("server.netover")) {
                if (refreshing) adapter.setOrderPage(orderData = new OrderListData());
                CommonUtils.showToast(getActivity(), R.string.error_netover, Toast.LENGTH_SHORT);
            } else {
                // Any other status shows the message ErrorMessages maps from the response's
                // errorCode.
                ErrorMessages message = new ErrorMessages();
                CommonUtils.showToast(getActivity(), message.getMessage(response.errorCode), Toast.LENGTH_SHORT);
            }
            onLoadFinished();
        }

        @Override
        protected void onPostExecute(String result) {
            onFetchResult(result);
        }

        @Override
        protected void onCancelled() {
            onLoadFinished();
        }

        @Override
        protected void onPreExecute() {
            // Hides the empty notice before each load; onFetchResult shows it again if no orders
            // come back.
            emptyView.setVisibility(View.GONE);
        }
    }

    private class ScrollLoadListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Load the next page once the list has been scrolled to its end
            if (orderData != null && orderData.pageSize != 0
                    && orderData.page < orderData.pageCount && loadTask.getStatus() == AsyncTask.Status.FINISHED
                    && totalItemCount > orderData.pageSize
                    && totalItemCount - (firstVisibleItem + visibleItemCount) == 0) {
                // Needs more rows than one page, a page not loaded yet, no load running and the
                // last row visible. A list shorter than a page never asks for more.
                loadNextPage();
            }
        }
    }

    /**
     * On a pull, leaves edit mode in the tab activity for this tab, reloads, and disables further
     * pulls until onLoadFinished turns them back on.
     */
    private final class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            ((OrderListTabActivity) getActivity()).resetEditMode(tabNum);
            refresh();
            listView.setPullToRefreshEnabled(false);
        }

    }

    /**
     * Every switch, on or off, empties the selection and resets the button label, so no ticks
     * survive a mode change.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        setDeleteButtonVisibility(editMode ? View.VISIBLE : View.GONE);
        selectedIds.clear();
        deleteButton.setText("删除");
        adapter.setSelectedIds(selectedIds);
        adapter.setSelectable(editMode);
        adapter.notifyDataSetChanged();
    }

    public void setDeleteButtonVisibility(int visibility) {
        deleteButton.setVisibility(visibility);
    }

    /**
     * Called by the adapter when an order's status changes; reloads as a refresh so the fetched
     * rows replace the current ones.
     */
    @Override
    public void onOrderStatusChanged() {
        loadOrders(true, null);
    }

    /**
     * Sends the joined ids to the server and, on "ok", removes the selected orders from the list
     * shown.
     */
    class DeleteOrdersTask extends AsyncTask<List<NameValuePair>, Integer, String> {

        private ApiResponse2 response;

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return deleteOrders(params);
        }

        protected String deleteOrders(List<NameValuePair>... params) {
            List<NameValuePair> parameters = params.length > 0 ? params[0] : null;
            response = ApiClient.getInstance(getActivity()).deleteOrders(parameters);
            return response.status;
        }

        protected void onDeleteResult(String result) {
            // The dialog shown in onPreExecute is closed whatever the result.
            progressDialog.cancel();
            if (result.equals("ok")) {
                CommonUtils.showToast(getActivity(), "删除成功");

                // List.remove matches by equals, so each removal depends on how Order compares
                // against an instance built from just an id.
                for (String id : selectedIds) {
                    orderData.orders.remove(new Order(id));
                }
                // Rows are redrawn before the tab activity resets edit mode for this tab.
                adapter.notifyDataSetChanged();
                ((OrderListTabActivity) getActivity()).resetEditMode(tabNum);
            } else {
                ErrorMessages message = new ErrorMessages();
                CommonUtils.showToast(getActivity(), message.getMessage(response.errorCode), Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            onDeleteResult(result);
        }

        @Override
        protected void onCancelled() {
            // A cancelled delete only closes the dialog; the selection and the list stay
            // unchanged.
            progressDialog.cancel();
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("正在删除订单...");
            progressDialog.show();
            super.onPreExecute();
        }
    }

}
