/*
 * Searches sellers by the keyword passed in the fragment arguments and lists the matching
 * branches, opening a seller's detail screen when a row is tapped. Requests run in an AsyncTask
 * that calls the API client. The first load is triggered once the activity is created, a swipe
 * reloads, and reaching the bottom of the list fetches the following page. The loading flag admits
 * one request at a time and refreshing selects between replacing and appending. Both are reset in
 * onDataLoaded, which every task outcome reaches.
 */
package net.teldemex.tg.function.search;

import android.content.Context;
import android.content.Intent;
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

import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.seller.SellerAdapter2;
import net.teldemex.tg.function.seller.SellerDetailActivity;
import net.teldemex.tg.service.response.SellerResponse;
import net.teldemex.tg.service.model.BranchList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchSellerFragment extends Fragment {
  private SharedPreferences prefs;
  private SwipeRefreshLayout refreshLayout;
  private ListView listView;
  private LinearLayout loadingLayout;
  private LinearLayout emptyLayout;
  private SellerAdapter2 adapter;
  /**
   * After several pages this is the latest page object with the earlier sellers prepended, so its
   * currentPage and pageCount belong to the most recent response.
   */
  private BranchList sellerList;
  /**
   * Holds just the keyword under "kw"; it is appended to every request's parameters.
   */
  private List<NameValuePair> params;

  /**
   * Chosen by the caller of loadData; when true the next result overwrites sellerList.
   */
  private boolean refreshing = false;
  /**
   * Acts as an idle gate: false while a search task is running, true otherwise.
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
        // Paging stays off until a result reports a non-zero page size, and after the last page.
        if (sellerList == null || sellerList.pageSize == 0 || sellerList.currentPage >= sellerList.pageCount)
          return;

        if (totalItemCount > sellerList.pageSize) {
          int lastItem = firstVisibleItem + visibleItemCount;
          // Loads more only when the bottom row is on screen. For example, firstVisibleItem 10,
          // visibleItemCount 8 and totalItemCount 18 give lastItem 18 and a difference of 0.
          if (totalItemCount - lastItem == 0) {
            loadNextPage();
          }
        }
      }
    });
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on rows past the loaded sellers are ignored; a tap on a loaded row opens
        // SellerDetailActivity.
        if (position < sellerList.items.size()) {
          Intent intent = new Intent(getActivity(), SellerDetailActivity.class);
          intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER", sellerList.items.get(position));
          startActivity(intent);
        }
      }
    });

    // An empty list gives the adapter and listeners something to read until the first response
    // lands.
    sellerList = new BranchList();
    adapter = new SellerAdapter2(getActivity(), sellerList);
    listView.setAdapter(adapter);
    loadingLayout.setVisibility(View.VISIBLE);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs the initial search once the activity exists, as a non-refresh load.
    loadData(false, null);
  }

  public void loadNextPage() {

    List<NameValuePair> params = new ArrayList<NameValuePair>();
    // Requests the page after the current one, e.g. currentPage 1 becomes "2".
    params.add(new BasicNameValuePair("page", "" + (sellerList.currentPage + 1)));
    loadData(false, params);
  }

  private void loadData(boolean refreshing, List<NameValuePair> params) {
    // A request already in flight wins; a refresh pull meanwhile only has its spinner stopped.
    if (loading) {
      loading = false;
      this.refreshing = refreshing;

      List<NameValuePair> p = new ArrayList<NameValuePair>();
      if (params != null)
        p.addAll(params);
      // Page parameters come before the keyword in the combined list.
      p.addAll(this.params);
      new SearchSellerTask(getActivity()).execute(p);
    } else {
      refreshLayout.setRefreshing(false);
    }
  }

  protected void onDataLoaded() {
    // Unlike the goods list, no image preference is consulted here, so prefs is only assigned.
    adapter.setListData(sellerList);
    adapter.notifyDataSetChanged();

    refreshing = false;
    loading = true;

    loadingLayout.setVisibility(View.GONE);
    refreshLayout.setRefreshing(false);
  }

  class SearchSellerTask extends AsyncTask<List<NameValuePair>, Object, String> {

    private Context context;
    public SellerResponse response;

    public SearchSellerTask(Context ctx) {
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
      ApiClient client = ApiClient.getInstance(context);
      // Each task issues a fresh search through the shared client instance.
      response = client.searchSellers(p);
      return response.status;
    }

    @Override
    protected void onPostExecute(String status) {
      handleResult(status);
    }

    protected void handleResult(String status) {
      if (status.equals("ok")) {
        // Fresh results replace the list on the first load, on an empty list or on refresh.
        if (sellerList == null || sellerList.items.size() < 1 || refreshing) {
          sellerList = response.data;
        } else {
          // next page
          BranchList nextPage = response.data;
          // Previously loaded sellers are inserted at the front, so 15 held plus 15 new make 30
          // rows in order.
          nextPage.items.addAll(0, sellerList.items);
          sellerList = nextPage;
        }
        if (sellerList.items.size() < 1) {
          // A merged list with no sellers is reported as no data, which shows the empty layout.
          status = "server.nodata";
        }
      }

      // Only failures need extra handling here; successful data reaches the adapter through
      // onDataLoaded.
      if (!status.equals("ok")) {
        if (status.equals("server.nodata")) {
          // Clearing the list after a failed refresh stops paging until a good result arrives.
          if (refreshing)
            sellerList = null;
          emptyLayout.setVisibility(View.VISIBLE);
        } else if (status.equals("server.netover")) {
          if (refreshing)
            sellerList = null;
          CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
        } else {
          // Unknown statuses are shown by mapping the response's error code to a message.
          ErrorMessages errMsg = new ErrorMessages();
          CommonUtils.showToast(context, errMsg.getMessage(response.errorCode),
                                              Toast.LENGTH_SHORT);
        }
      }

      // Always called, so the spinner stops and loading is re-enabled whatever the status.
      onDataLoaded();
    }

    @Override
    protected void onCancelled() {
      // Without this, a cancelled task would leave loading false and block every later search.
      onDataLoaded();
    }

    @Override
    protected void onPreExecute() {
      // Clears any earlier no-results view before the new request starts.
      emptyLayout.setVisibility(View.GONE);
    }
  }
}
