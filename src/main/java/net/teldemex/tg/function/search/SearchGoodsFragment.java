/*
 * Lists goods that match a search keyword from the fragment arguments, fetching pages off the main
 * thread with an AsyncTask and showing them through a deal adapter. The first load starts once the
 * activity exists, pull-to-refresh reloads from scratch, and scrolling to the bottom asks for the
 * next page. The loading flag lets only one request run at a time. The refreshing flag tells the
 * task's result handler to replace the list instead of appending to it. Every finished or
 * cancelled task ends in onDataLoaded, which resets both flags so another request can start.
 */
package net.teldemex.tg.function.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.adapter.DealListAdapter2;
import net.teldemex.tg.service.response.ApiResponse;
import net.teldemex.tg.service.model.CollectionList;
import net.teldemex.tg.service.model.Deal;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchGoodsFragment extends Fragment {
  private SharedPreferences prefs;
  private SwipeRefreshLayout refreshLayout;
  private ListView listView;
  private LinearLayout loadingLayout;
  private LinearLayout emptyLayout;
  private DealListAdapter2 adapter;
  /**
   * Accumulated result. After each later page it is the newest page object with all earlier items
   * in front, so its page counters describe the last page fetched.
   */
  private CollectionList goodsList;
  /**
   * Base query holding only the keyword under "kw"; loadData appends it to every request.
   */
  private List<NameValuePair> params;

  /**
   * Set per request by loadData; when true, the result replaces goodsList instead of extending it.
   */
  private boolean refreshing = false;
  /**
   * True means no request is in flight; loadData clears it and onDataLoaded sets it again.
   */
  private boolean loading = true;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.defalut_list_activity, container, false);

    prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

    params = new ArrayList<NameValuePair>();
    String keyword = getArguments().getString("arg");
    params.add(new BasicNameValuePair("kw", keyword));

    // data loading prompt
    loadingLayout = (LinearLayout)view.findViewById(R.id.data_load);
    TextView message= (TextView) loadingLayout.findViewById(R.id.message);
    message.setText("正在为您搜索" + keyword + "...");

    TextView noticeLabel = (TextView) view.findViewById(R.id.notice);
    noticeLabel.setText("暂无搜索结果");
    emptyLayout = (LinearLayout) view.findViewById(R.id.empty);

    refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
    // Set onRefreshListener
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      public void onRefresh() {
        loadData(true, null);
      }
    });
    // Add Color Scheme
    refreshLayout.setColorScheme(R.color.green, R.color.back_blue, R.color.green, R.color.white);

    listView = (ListView) view.findViewById(R.id.list);
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {

      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // No paging until a result with a non-zero page size has arrived, nor after the last page.
        if (goodsList == null || goodsList.pageSize == 0 || goodsList.currentPage >= goodsList.totalPages)
          return;

        if (totalItemCount > goodsList.pageSize) {
          int lastItem = firstVisibleItem + visibleItemCount;
          // Fires only when the last visible row is the last row. For example, firstVisibleItem 15
          // plus visibleItemCount 6 gives lastItem 21, which matches a totalItemCount of 21 and
          // requests page currentPage + 1.
          if (totalItemCount - lastItem == 0) {
            loadNextPage();
          }
        }
      }
    });
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or beyond the loaded item count are ignored.
        if (position < goodsList.items.size()) {
          Deal deal = goodsList.items.get(position);
          CommonUtils.openDeal(getActivity(), deal, deal.id);
        }
      }
    });

    // Starts with an empty list so the adapter and the listeners have an object before the first
    // result arrives.
    goodsList = new CollectionList();
    adapter = new DealListAdapter2(getActivity(), goodsList);
    listView.setAdapter(adapter);
    loadingLayout.setVisibility(View.VISIBLE);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The first search runs here as a non-refresh load, after the views from onCreateView exist.
    loadData(false, null);
  }

  public void loadNextPage() {

    List<NameValuePair> params = new ArrayList<NameValuePair>();
    // With currentPage 2 this asks for page 3; loadData adds the keyword afterwards.
    params.add(new BasicNameValuePair("page", "" + (goodsList.currentPage + 1)));
    loadData(false, params);
  }

  private void loadData(boolean refreshing, List<NameValuePair> params) {
    // While a request runs, a new one is dropped and only the refresh spinner is stopped, so a
    // pull during loading does nothing.
    if (loading) {
      loading = false;
      this.refreshing = refreshing;

      List<NameValuePair> p = new ArrayList<NameValuePair>();
      if (params != null)
        p.addAll(params);
      // Extra parameters such as the page come first and the keyword last.
      p.addAll(this.params);
      new SearchGoodsTask(getActivity()).execute(p);
    } else {
      refreshLayout.setRefreshing(false);
    }
  }

  protected void onDataLoaded() {
    // The no-picture setting is reread on every load, so a changed preference applies to the next
    // result.
    adapter.setNoImageMode(prefs.getBoolean("net.teldemex.tg.intent.setting.SETTING_3G_NO_PIC", false));
    adapter.setPageData(goodsList);
    adapter.notifyDataSetChanged();

    refreshing = false;
    loading = true;

    loadingLayout.setVisibility(View.GONE);
    refreshLayout.setRefreshing(false);
  }

  class SearchGoodsTask extends AsyncTask<List<NameValuePair>, Object, String> {

    private Context context;
    public ApiResponse response;

    public SearchGoodsTask(Context ctx) {
      context = ctx;
    }

    @Override
    protected String doInBackground(List<NameValuePair>... params) {
      return requestData(params);
    }

    protected String requestData(List<NameValuePair>... params) {
      List<NameValuePair> p = null;
      if (params.length > 0) {
        p = params[0];
      }
      // A new task starts with no response, so the search is requested; a response that already
      // carries data would be reused.
      if (response == null || response.data == null) {
        response = ApiFacade.getInstance(context).searchGoods(p);
      }
      return response.status;
    }

    @Override
    protected void onPostExecute(String status) {
      handleResult(status);
    }

    protected void handleResult(String status) {
      if (status.equals("ok")) {
        // Replace on the first result, when the held list is empty, or on refresh; otherwise the
        // response is treated as a later page.
        if (goodsList == null || goodsList.items.size() < 1 || refreshing) {
          goodsList = response.data;
        } else {
          // next page
          CollectionList nextPage = response.data;
          // Earlier items go in front of the new page's items, so 20 held plus 20 new give 40 in
          // order, while the new page object keeps its own counters.
          nextPage.items.addAll(0, goodsList.items);
          goodsList = nextPage;
        }
        if (goodsList.items.size() < 1) {
          // An empty merged list is handled like the server's no-data status so the empty view
          // appears.
          status = "server.nodata";
        }
      }
      if (status.equals("ok")) {
        adapter.setPageData(goodsList);
        adapter.notifyDataSetChanged();
      } else if (status.equals("server.nodata")) {
        // A failed refresh drops the list, which also keeps the scroll listener from paging until
        // a new result arrives.
        if (refreshing)
          goodsList = null;
        emptyLayout.setVisibility(View.VISIBLE);
      } else if (status.equals("server.netover")) {
        if (refreshing)
          goodsList = null;
        CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
      } else {
        // Any other status is reported through a message looked up from the response's error code.
        ErrorMessages errMsg = new ErrorMessages();
        CommonUtils.showToast(context, errMsg.getMessage(response.errorCode),
                              Toast.LENGTH_SHORT);
      }

      // Runs for every status so the flags reset and the loading views hide.
      onDataLoaded();
    }

    @Override
    protected void onCancelled() {
      // Cancellation also resets the flags; without this, loading would stay false and no later
      // search could start.
      onDataLoaded();
    }

    @Override
    protected void onPreExecute() {
      // Hides the empty view before each request so an old no-results notice does not stay up.
      emptyLayout.setVisibility(View.GONE);
    }
  }
}
