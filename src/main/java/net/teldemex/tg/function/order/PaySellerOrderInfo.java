/*
 * Shows the detail of one pay-the-seller order. It reads a partial Order from an intent extra,
 * then fetches the full order on an AsyncTask and reveals the layout root only once that fetch
 * succeeds. The seller block opens the seller detail screen, and the call button dials the
 * seller's phone, offering a choice when the field holds several comma-separated numbers. The
 * order field is shared: onCreate needs its id before the task runs, the task replaces it with the
 * server's copy, and bindOrderInfo and the click handlers read whichever object it holds at that
 * moment.
 */
package net.teldemex.tg.function.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.seller.SellerDetailActivity;
import net.teldemex.tg.service.response.ApiResult;
import net.teldemex.tg.service.model.CartItem;
import net.teldemex.tg.service.model.Order;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PaySellerOrderInfo extends BaseActivity {

	Order order;
	/*********************** views *****************************/
	TextView priceView, branchNameView, branchAddressView, orderIdView,
			orderTimeView, countView, attrsView;

	/**
	 * Lets the anonymous listeners and the task use the activity as a Context.
	 */
	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.initLayout(R.layout.pay_bill_order_info);
		super.showTitleRes(R.string.orders_detail_title);

		order = (Order) getIntent().getSerializableExtra(
				"net.teldemex.tg.intent.extra.ORDER");

		initViews();

		super.showProgressDialog("正在获取订单信息,请稍后...");

		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("order", order.id));
		// Request parameters for getOrderInfo are the order id and an rps-filter value passed as
		// is.
		values.add(new BasicNameValuePair("rps-filter", "p-c-img"));
		new LoadOrderTask().execute(values);
	}

	private void initViews() {
		priceView = (TextView) findViewById(R.id.price);
		branchNameView = (TextView) findViewById(R.id.branch_name);
		branchAddressView = (TextView) findViewById(R.id.branch_address);
		countView = (TextView) findViewById(R.id.count);
		attrsView = (TextView) findViewById(R.id.attrs);
		orderIdView = (TextView) findViewById(R.id.orderid);
		orderTimeView = (TextView) findViewById(R.id.ordertime);

		findViewById(R.id.branch_info).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads order.seller at click time, so before the fetch completes this is
						// the seller from the intent's Order.
						Intent detail = new Intent(context,
								SellerDetailActivity.class);
						detail.putExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER", order.seller);
						startActivity(detail);
					}
				});

		findViewById(R.id.branch_call_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A phone string such as "a,b" splits into two entries and shows a picker,
						// while a single number goes straight to the dial screen.
						if((order.seller.phone != null) && order.seller.phone.split(",").length > 1){
							AlertDialog dialog = new AlertDialog.Builder(context)
							.setItems(order.seller.phone.split(","),new DialNumberListener())
							.create();
							dialog.show();
						}
						else{
							// ACTION_DIAL opens the dialer with the number filled in but does not
							// place the call.
							Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
									Uri.parse("tel:" + order.seller.phone));
							startActivity(phoneIntent);
						}

						
					}
				});

	}
	/**
	 * Maps the picked row back to a number by splitting the same string again, so which indexes
	 * the same array that setItems showed.
	 */
	class DialNumberListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + order.seller.phone.split(",")[which]));
			startActivity(phoneIntent);
			
		}
		
	}
	private void bindOrderInfo() {

		StringBuilder attrs = new StringBuilder();
		for (CartItem item : order.attrs) {
			// Adds a comma only once something is already written, so items A and B give A,B and
			// an empty list gives an empty text.
			attrs.append(attrs.length() > 0 ? "," : "").append(item.name);
		}
		attrsView.setText(attrs);
		priceView.setText("￥"
				+ CommonUtils.formatPrice(""
						+ order.price));

		branchNameView.setText(order.seller.name);
		branchAddressView.setText(order.seller.address);

		// The count view shows the same formatted price as the price view.
		countView.setText("￥"
				+ CommonUtils.formatPrice(""
						+ order.price));

		orderIdView.setText(order.id);

		// orderTime is parsed as seconds and scaled to milliseconds, so 60 becomes 60000.
		orderTimeView.setText(CommonUtils.formatDateTime(1000 * Long
				.parseLong(order.orderTime)));
	}

	class LoadOrderTask extends AsyncTask<List<NameValuePair>, Integer, String> {

		private ApiResult result;

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return fetchOrder(params);
		}

		@Override
		protected void onPostExecute(String networkStatus) {
			showResult(networkStatus);
		}

		protected String fetchOrder(List<NameValuePair>... params) {
			List<NameValuePair> values = null;
			if (params.length > 0) {
				values = params[0];
			}
			// Runs on the worker thread. The full ApiResult is kept in the task so that showResult
			// can read the order or the error code, while only the status string is returned.
			result = ApiFacade.getInstance(context).getOrderInfo(values);
			return result.status;
		}

		protected void showResult(String networkStatus) {

			// Status ok replaces the order and shows the content, server.netover shows the
			// network-error toast, and anything else looks up a message by errorCode. The progress
			// dialog is dismissed in every branch.
			if (networkStatus.equals("ok")) {

				order = result.order;

				bindOrderInfo();
				findViewById(R.id.layout_root).setVisibility(View.VISIBLE);

			} else if (networkStatus.equals("server.netover")) {
				CommonUtils.showToast(
						context, R.string.error_netover,
						Toast.LENGTH_SHORT);
			} else {
				ErrorMessages errMsg = new ErrorMessages();
				CommonUtils.showToast(context,
						errMsg.getMessage(result.errorCode),
						Toast.LENGTH_SHORT);
			}

			dismissProgressDialog();
		}
	}

}
