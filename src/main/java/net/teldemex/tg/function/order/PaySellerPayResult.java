/*
 * Shows the payment result for a pay-the-seller order and polls the server until the order reports
 * a paid amount. It fills the screen from the Order and Seller intent extras, broadcasts a
 * deal-success action and starts PayResultCheckTask. That task fetches the order and, while
 * paidAmount is not above zero, posts a new check through the shared handler 200 ms later. The
 * retryCount field is shared across all task instances and caps the polling: after 10 retries the
 * result text switches to a timeout message. The buttons open the order detail screen or go back
 * to the deals list.
 */
package net.teldemex.tg.function.order;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.response.ApiResult;
import net.teldemex.tg.service.model.Seller;
import net.teldemex.tg.service.model.Order;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PaySellerPayResult extends BaseActivity {
	Order order;
	Seller seller;

	/*********************** views *****************************/
	TextView resultView, sellerNameView, orderIdView, nameView,
			amountLabelView, amountView;
	Button viewOrderButton;
	Button backButton;

	Context context = this;

	/**
	 * Counts reposted checks and is incremented inside the delayed runnable, so at most 11
	 * requests are made: the first plus 10 retries.
	 */
	int retryCount = 0;
	/**
	 * Created during field initialisation on the UI thread, so delayed retries run on the main
	 * thread, where starting an AsyncTask is allowed.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.initLayout(R.layout.pay_result_activity);
		super.showTextRes(R.string.pay_result_title);

		order = (Order) getIntent().getSerializableExtra(
				"net.teldemex.tg.intent.extra.ORDER");

		seller = (Seller) getIntent().getSerializableExtra(
				"net.teldemex.tg.intent.extra.EXTRA_SELLER");

		initViews();
	}

	private void initViews() {
		resultView = (TextView) findViewById(R.id.result);
		// Initial text that a confirmed paid amount later replaces.
		resultView.setText("支付成功");

		sellerNameView = (TextView) findViewById(R.id.order_title);
		sellerNameView.setText(seller.name);

		orderIdView = (TextView) findViewById(R.id.order_id);
		orderIdView.setText(order.id);

		nameView = (TextView) findViewById(R.id.name);
		nameView.setText("商家名称:");

		findViewById(R.id.yungou_container).setVisibility(View.VISIBLE);
		amountLabelView = (TextView) findViewById(R.id.yungou_lable);
		amountLabelView.setText("买单金额:");

		amountView = (TextView) findViewById(R.id.yungou_number);
		amountView.setText("￥"
				+ CommonUtils.formatPrice(order.price));

		viewOrderButton = (Button) findViewById(R.id.btn);
		viewOrderButton.setText("查看订单");

		viewOrderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, PaySellerOrderInfo.class);
				// Passes the intent's Order, and PaySellerOrderInfo then fetches the full order by
				// its id.
				intent.putExtra("net.teldemex.tg.intent.extra.ORDER", order);
				context.startActivity(intent);
			}
		});

		backButton = (Button) findViewById(R.id.btn_back_to_deal);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommonUtils.backToDeals(context);
			}
		});

		// 请求订单详情
		super.showProgressDialog("正在检测支付结果，请稍后");
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("order", order.id));
		new PayResultCheckTask().execute(values);

		// send broadcast
		Intent intent = new Intent();
		// Sent as soon as the screen is built, before the payment check has returned.
		intent.setAction("net.teldemex.tg.action.ACTION_DEAL_SUCC");
		sendBroadcast(intent);
	}

	class PayResultCheckTask extends
			AsyncTask<List<NameValuePair>, Integer, String> {

		private ApiResult result;

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return queryPayResult(params);
		}

		@Override
		protected void onPostExecute(String networkStatus) {
			handleResult(networkStatus);
		}

		protected String queryPayResult(List<NameValuePair>... params) {
			List<NameValuePair> values = null;
			if (params.length > 0) {
				values = params[0];
			}
			result = ApiFacade.getInstance(context).getOrderInfo(values);
			return result.status;
		}

		protected void handleResult(String networkStatus) {

			if (networkStatus.equals("ok")) {
				// paidAmount is parsed as a decimal string, so "0" or "0.00" counts as unpaid and
				// schedules another check.
				double amount = Double.parseDouble(result.order.paidAmount);
				if (amount > 0) {
					resultView.setText("购买成功");
					dismissProgressDialog();
				} else {
					if (retryCount < 10) {
						// Each retry creates a new task instance, because an AsyncTask can run
						// only once.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								retryCount++;

								List<NameValuePair> values = new ArrayList<NameValuePair>();
								values.add(new BasicNameValuePair("order",
										order.id));
								new PayResultCheckTask().execute(values);

							}
						}, 200);

					} else {
						resultView.setText("请求超时,请您稍后查询订单");
						dismissProgressDialog();
					}
				}
			} else if (networkStatus.equals("server.netover")) {
				CommonUtils.showToast(
						context, R.string.error_netover,
						Toast.LENGTH_SHORT);
			}
			// Any status other than ok, including server.netover after its toast, ends polling
			// with the timeout text and dismisses the dialog. No further check is scheduled.
			if (!networkStatus.equals("ok")) {
				resultView.setText("请求超时,请您稍后查询订单");
				dismissProgressDialog();
			}

		}
	}

}
