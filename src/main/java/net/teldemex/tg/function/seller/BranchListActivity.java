/*
 * Shows the branches of one seller as a paged list and lets the user open a branch or see all
 * branches on a map. onCreate reads the seller id from the intent, then wires the row click
 * handler and the adapter, then starts the first load. fetchData always puts the seller id first
 * and runs BranchListTask. That task's result either replaces sellerList or is merged into it, and
 * is then pushed into the adapter. Scrolling to the end asks for the next page. The click handler,
 * the map button and the scroll check all read the sellerList field when they run, so they always
 * see the latest merged list.
 */
package net.teldemex.tg.function.seller;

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
import net.teldemex.tg.function.map.SellerBranchMapActivity;
import net.teldemex.tg.service.response.SellerResponse;
import net.teldemex.tg.service.model.BranchList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BranchListActivity extends BaseListActivity {

    private Context context = this;
    private BranchList sellerList = new BranchList();
    private SellerAdapter sellerAdapter;
    /**
     * Replaced in onCreate by the intent extra, so "0" holds only until then; fetchData sends
     * whatever value it has at that point.
     */
    private String sellerId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	initLayout(R.layout.order_list);
	showTitle("商家信息");
	showPrimaryButton();
	setPullListView(findViewById(R.id.order_list));
	sellerId = getIntent().getStringExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER");
	super.onCreate(savedInstanceState);
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long arg3) {
		// the first two rows of the list are headers
		if (position > 1
			&& position < (BranchListActivity.this.sellerList.sellers.size() + 2)) {
		    // Row positions are shifted by two: with 5 sellers, positions 2 to 6 open indices 0 to
		    // 4, and any later position opens nothing.
		    Intent intent = new Intent(
			    BranchListActivity.this.context,
			    SellerDetailActivity.class);
		    intent
			    .putExtra(
				    "net.teldemex.tg.intent.extra.EXTRA_SELLER",
				    BranchListActivity.this.sellerList.sellers
					    .get(position - 2));
		    BranchListActivity.this.startActivity(intent);
		}
	    }
	});
	// The adapter starts on the empty list created with the field; handleResult later gives it
	// each new list through setPage.
	sellerAdapter = new SellerAdapter(context, sellerList);
	setAdapter(sellerAdapter);
	loadData(true, null);
    }

    /**
     * Runs the branch request off the UI thread and keeps the parsed response in a field. The
     * status string is the only thing passed to handleResult, which reads the data back from that
     * field on the UI thread.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    class BranchListTask extends AsyncTask<List<NameValuePair>, Void, String> {

	private SellerResponse response;

	@Override
	protected String doInBackground(List[] p) {
	    return doRequest(p);
	}

	@Override
	protected void onPostExecute(String result) {
	    handleResult(result);
	}

	protected String doRequest(List<NameValuePair>... params) {
	    // Only the first parameter list is used; with no arguments the request gets null.
	    List<NameValuePair> p = (params.length > 0 ? params[0] : null);
	    response = ApiClient.getInstance(context).fetchBranches(p);
	    return response.status;
	}

	protected void handleResult(String status) {
	    // A page load while rows are already shown, and not during a refresh, puts the old rows in
	    // front of the new page's rows. The newly received object is kept, so page and pageSize
	    // come from the latest response: 10 old rows plus 10 new rows give 20 rows at the new page
	    // number. Any other case replaces the list outright.
	    if (status.equals("ok")) {
		if (sellerList != null && sellerList.sellers.size() >= 1
			&& (!refreshing)) {
		    BranchList tempSellerList = response.data;
		    tempSellerList.sellers.addAll(0, sellerList.sellers);
		    sellerList = tempSellerList;
		} else {
		    sellerList = response.data;
		}
		sellerAdapter.setPage(sellerList);
		sellerAdapter.notifyDataSetChanged();
	    } else if (status.equals("server.netover")) {
		CommonUtils.showToast(context, R.string.error_netover,
			Toast.LENGTH_SHORT);
	    } else {
		ErrorMessages em = new ErrorMessages();
		CommonUtils.showToast(context, em.getMessage(response.errorCode),
			Toast.LENGTH_SHORT);
	    }
	    // Called on every status, and also from onCancelled, so each request ends the loading
	    // state exactly once.
	    finishLoading();
	}

	@Override
	protected void onCancelled() {
	    finishLoading();
	}

    }

    @Override
    protected void handleAction(int id) {
	// The map opens only when the list has a sellers collection, and it receives the whole
	// BranchList; super.handleAction still runs for every id, including the primary button.
	if ((id == PRIMARY_BUTTON_ID) && sellerList != null && sellerList.sellers != null) {
	    Intent intent = new Intent(this, SellerBranchMapActivity.class);
	    intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER", sellerList);
	    startActivity(intent);
	}
	super.handleAction(id);
    }

    @Override
    protected void onNetworkError() {
	// Only the adapter is emptied here; the sellerList field keeps its rows, so the click and
	// scroll handlers still use them.
	sellerAdapter.setPage(new BranchList());
    }

    @Override
    protected void fetchData(List<NameValuePair> params) {
	List<NameValuePair> paramList = new ArrayList<NameValuePair>();
	paramList.add(new BasicNameValuePair("sellerid", sellerId));
	// Caller parameters such as page are added after sellerid, so every request carries the seller
	// id.
	if (params != null)
	    paramList.addAll(params);
	new BranchListTask().execute(paramList);
    }

    @Override
    protected void onListScrolled(int firstVisibleItem, int visibleItemCount,
	    int totalItemCount) {
	// load the next page once the end of the list is reached
	if (sellerList != null && sellerList.pageSize != 0
		&& totalItemCount > sellerList.pageSize
		&& (totalItemCount - (firstVisibleItem + visibleItemCount)) == 0) {
	    // Fires only when pageSize is known, there are more rows than one page, and nothing is
	    // left below the visible rows. Example: pageSize 10, page 1, 12 rows in total, first
	    // visible 5 with 7 shown gives 12 - 12 = 0, so page 2 is requested.
	    List<NameValuePair> paramList = new ArrayList<NameValuePair>();
	    paramList.add(new BasicNameValuePair("page", ""
		    + (sellerList.page + 1)));
	    loadData(false, paramList);
	}
    }

}
