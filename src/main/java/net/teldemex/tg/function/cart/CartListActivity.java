/*
 * Shows the user's cart as a paged list and lets each row be removed, decremented, incremented or
 * set to a quantity. Every change runs a background request and touches the local cartData only
 * after the server answers ok, then pushes the data back into CartItemAdapter. Loading either
 * replaces cartData on the first load or a refresh, or appends a later page to it. The submit
 * button hands the whole cartData to the settlement screen and is enabled only while totalCount is
 * above zero.
 */
package net.teldemex.tg.function.cart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import cn.useche.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.views.base.BaseListActivity;
import net.teldemex.tg.function.deal.DealDetailActivity;
import net.teldemex.tg.service.response.ApiResponse2;
import net.teldemex.tg.service.response.CartListResponse;
import net.teldemex.tg.service.model.CartData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CartListActivity extends BaseListActivity implements CartItemAdapter.OnCartChangeListener{
	
	private Context context  = this;
	/**
	 * Starts empty so the adapter and listeners have items to read before the first load; each
	 * load result replaces it as a whole.
	 */
	private CartData cartData = new CartData();
	private CartItemAdapter cartAdapter;
	private Button submitButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Layout and list view are handed to BaseListActivity before super.onCreate runs.
		initLayout(R.layout.cart_list);
		getIntent().getIntExtra("net.teldemex.tg.intent.extra.ARG1", 0);
		// The boolean extra only picks between the two title styles.
		if (getIntent().getBooleanExtra("net.teldemex.tg.intent.extra.ARG1", false)) {
			showTitleRes(R.string.shoping_cart);
		} else {
			showTextRes(R.string.shoping_cart);
		}		
		setPullListView(findViewById(R.id.order_list));
		super.onCreate(savedInstanceState);
		
		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent nextActivity = new Intent(CartListActivity.this, CartSettleActivity.class);
				nextActivity.putExtra("net.teldemex.tg.intent.extra.EXTRA_DATA", cartData);
				startActivity(nextActivity);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// List positions are shifted by one against items: position 1 opens items[0],
				// while position 0 and anything past the last item are ignored.
				if (position <= cartData.items.size() && position>0) {
					Intent intent = new Intent(context, DealDetailActivity.class);
					intent.putExtra("net.teldemex.tg.intent.extra.DEALID", cartData.items.get(position-1).id);
					// Opened for a result so that a RESULT_OK from the deal screen reloads the
					// cart in onActivityResult.
					startActivityForResult(intent, 0);
				}
			}
		});
		cartAdapter = new CartItemAdapter(context, cartData, this);
		setAdapter(cartAdapter);
		loadData(true, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			refresh();
		}
	}
	
	@Override
	protected void onNetworkError() {
		// Only the adapter gets an empty cart; the cartData field keeps its earlier items.
		cartAdapter.setCartData(new CartData());
	}

	@Override
	protected void fetchData(List<NameValuePair> params) {
		// The incoming list is copied into a fresh one; null params send a request with no
		// arguments.
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		if (null != params)
			paramList.addAll(params);
		new LoadCartTask().execute(paramList);
	}	
	
	@Override
	protected void onListScrolled(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (cartData != null && cartData.pageSize != 0) {
			if (totalItemCount > cartData.pageSize) {
				// Loads the next page once the last row is visible. E.g. pageSize 10, currentPage
				// 1, rows 5 to 11 visible of 12: 5 + 7 = 12 matches, and the page value is "2"
				// because currentPage + 1 is added before the string concatenation.
				boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
				if (loadMore) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("page", cartData.currentPage + 1 + ""));
					loadData(false, params);
				}
			}
		}
	}

	@Override
	public void onItemAction(final int position, final String action) {
		// Action "0" drops the whole line, so it asks for confirmation first; any other action,
		// such as "1" to take one off, is sent at once.
		if (action.equals("0")) {
			new AlertDialog.Builder(this)
			.setMessage("确认要删除这个团购吗？")
			.setCancelable(false)
			.setPositiveButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					reduceCartItem(position, action);
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		} else {
			reduceCartItem(position, action);
		}
	}
	
	private void reduceCartItem(int position, String action) {
		showProgressDialog("正在处理...");
		RemoveCartItemTask task = new RemoveCartItemTask(this, position, action);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Position indexes items directly here, with no shift by one; the action is sent as the
		// reduce value.
		params.add(new BasicNameValuePair("product_id", cartData.items.get(position).id));
		params.add(new BasicNameValuePair("reduce", action));
		task.execute(params);
	}

	@Override
	public void onIncreaseItem(int position) {
		showProgressDialog("正在处理...");
		// Quantity 0 tells the task to add one locally; only the product id is sent, with no
		// cart_num.
		UpdateQuantityTask task = new UpdateQuantityTask(this, position, 0);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("product_id", cartData.items.get(position).id));
		task.execute(params);
	}

	@Override
	public void onQuantityChanged(int position, int quantity) {
		showProgressDialog("正在处理...");
		UpdateQuantityTask task = new UpdateQuantityTask(this, position, quantity);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("product_id", cartData.items.get(position).id));
		// The explicit quantity is sent as cart_num and, on success, copied into the item.
		params.add(new BasicNameValuePair("cart_num", String.valueOf(quantity)));
		task.execute(params);
	}
	
	/**
	 * Fetches one page in the background and merges it on the UI thread. The response is kept in a
	 * field so the result handler can read the cart and the error code.
	 */
	class LoadCartTask extends AsyncTask<List<NameValuePair>, Void, String>{

		private CartListResponse response;
		
		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return requestLoad(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleLoadResult(result);
		}
		
		protected String requestLoad(List<NameValuePair>... params) {
			List<NameValuePair> paramList = params.length > 0 ? params[0] : null;
			response = ApiClient.getInstance(context).getCartList(paramList);
			return response.status;
		}
		
		protected void handleLoadResult(String result) {
			if (result.equals("ok")) {
				// Appends a later page: the old items are put in front of the new response's
				// items, and that cart becomes cartData, so page counters come from the newest
				// page. E.g. 10 loaded items and a second page of 10 give 20 items with
				// currentPage from the second response.
				if (cartData != null && cartData.items.size()>=1 && !refreshing) {
					// This local variable shadows the field, hence the qualified
					// CartListActivity.this.cartData on the next lines.
					CartData cartData = response.cart;
					cartData.items.addAll(0, CartListActivity.this.cartData.items);
					CartListActivity.this.cartData = cartData;
				} else {
					cartData = response.cart;
				}
				if (cartData.totalCount > 0) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}
				cartAdapter.setCartData(cartData);
				cartAdapter.notifyDataSetChanged();
			} else if (result.equals("server.netover")) {
				CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
			} else {
				ErrorMessages error = new ErrorMessages();
				CommonUtils.showToast(context, error.getMessage(response.errorCode), Toast.LENGTH_SHORT);
			}
			// Runs for every status, and on cancel below, so the list always leaves its loading
			// state.
			finishLoading();
		}

		@Override
		protected void onCancelled() {
			finishLoading();
		}
	}
	
	/**
	 * Sends a reduce request for one item. The position and reduceFlag captured at creation are
	 * applied to cartData only after the server accepts.
	 */
	class RemoveCartItemTask extends AsyncTask<List<NameValuePair>, Void, String>{
		
		private Context context;
		private ApiResponse2 response;
		
		private int position;
		private String reduceFlag;
		
		public RemoveCartItemTask(Context context, int position, String reduceFlag) {
			this.context = context;
			this.position = position;
			this.reduceFlag = reduceFlag;
		}
		
		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return requestRemove(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleRemoveResult(result);
		}
		
		protected String requestRemove(List<NameValuePair>... params) {
			List<NameValuePair> paramList = params.length > 0 ? params[0] : null;
			response = ApiClient.getInstance(context).reduceCart(paramList);
			return response.status;
		}
		
		protected void handleRemoveResult(String result) {
			dismissProgressDialog();
			if (result.equals("ok")) {
				// Flag "1" takes one off the amount and keeps the line; any other flag drops the
				// line, shifting later positions down by one.
				if (reduceFlag.equals("1")) {
					cartData.items.get(position).amount--;
				} else {
					cartData.items.remove(position);
				}
				cartAdapter.setCartData(cartData);
				cartAdapter.notifyDataSetChanged();
			} else if (result.equals("server.netover")) {
				CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
			} else {
				ErrorMessages error = new ErrorMessages();
				CommonUtils.showToast(context, error.getMessage(response.errorCode), Toast.LENGTH_SHORT);
			}
		}
	}
	
	/**
	 * Sends a quantity update for one item; on ok it either adds one or sets the given quantity,
	 * then refreshes the adapter.
	 */
	class UpdateQuantityTask extends AsyncTask<List<NameValuePair>, Void, String>{
		
		private Context context;
		private ApiResponse2 response;
		
		private int position;
		private int quantity;
		
		public UpdateQuantityTask(Context context, int position, int quantity) {
			this.context = context;
			this.position = position;
			this.quantity = quantity;
		}
		
		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return requestUpdate(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleUpdateResult(result);
		}
		
		protected String requestUpdate(List<NameValuePair>... params) {
			List<NameValuePair> paramList = params.length > 0 ? params[0] : null;
			response = ApiClient.getInstance(context).updateCart(paramList);
			return response.status;
		}
		
		protected void handleUpdateResult(String result) {
			dismissProgressDialog();
			if (result.equals("ok")) {
				// a quantity of 0 means "add one more"
				if (quantity == 0) {
					// Pre-increment then assign back: the net effect is a single increase, e.g. 3
					// becomes 4.
					cartData.items.get(position).amount = ++cartData.items.get(position).amount;
				} else {
					cartData.items.get(position).amount = quantity;
				}
				cartAdapter.setCartData(cartData);
				cartAdapter.notifyDataSetChanged();
			} else if (result.equals("server.netover")) {
				CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
			} else {
				ErrorMessages error = new ErrorMessages();
				CommonUtils.showToast(context, error.getMessage(response.errorCode), Toast.LENGTH_SHORT);
			}
		}
	}
}
