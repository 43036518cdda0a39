/*
 * Shows a recharge order passed in the launching Intent, loads the payment methods allowed for it,
 * and lets the user pick one and pay. On create, OrderLoadTask fetches the order's payment list in
 * the background, and populatePaymentList builds one row per method with the first row
 * pre-checked; selectedIndex tracks the checked row. Pressing pay runs submitRecharge, which sends
 * the order number and chosen payment id through RechargeTask. If that succeeds and the chosen
 * code is "alipaymobile", PaymentTask fetches the payment data and a worker thread passes it to
 * the Alipay PayTask. The pay result returns to the main thread through handler, which may open
 * the result screen and close this one; orderInfo, selectedIndex and paymentCode carry state
 * between these steps.
 */
package net.teldemex.tg.function.order;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import com.alipay.sdk.app.PayTask;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.account.AccountRechargeActivity;
import net.teldemex.tg.function.account.RechargeResultActivity;
import net.teldemex.tg.payment.PayResult;
import net.teldemex.tg.service.response.AdvertListResponse;
import net.teldemex.tg.service.response.ActionResponse;
import net.teldemex.tg.service.response.PaymentResponse2;
import net.teldemex.tg.service.model.OrderInfo;
import net.teldemex.tg.service.model.RechargeOrder;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConfirmRechargeOrderActivity extends BaseActivity {
	private LinearLayout paymentListLayout;
	/**
	 * Rows are added in the same order as orderInfo.payments, so a row's index here is also its
	 * index into the payment list; the click listener relies on this.
	 */
	private ArrayList<View> paymentViews;
	/**
	 * Stays null until OrderLoadTask succeeds, and submitRecharge returns early while it is null
	 * or holds no payments.
	 */
	private OrderInfo orderInfo;
	private RechargeOrder order;
	private TextView orderNoView;
	private TextView priceView;
	/**
	 * Starts at 0, matching the row that populatePaymentList checks first.
	 */
	private int selectedIndex;
	/**
	 * Set in submitRecharge and read later, after the background calls finish, by RechargeTask and
	 * PaymentTask to decide whether to start the Alipay flow.
	 */
	private String paymentCode;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initLayout(R.layout.pay_recharge);
		super.showTitle("确认充值");
		Intent intent = getIntent();
		// The launching Intent must carry this extra, because orderNo and price are read right
		// below.
		order = (RechargeOrder) intent
				.getSerializableExtra("net.teldemex.tg.intent.extra.ORDER");

		findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitRecharge();
			}
		});

		orderNoView = (TextView) findViewById(R.id.order_no);
		orderNoView.setText(order.orderNo);

		priceView = (TextView) findViewById(R.id.price);
		priceView.setText(CommonUtils.formatPrice(order.price) + "元");

		this.paymentListLayout = (LinearLayout) findViewById(R.id.payment_list);
		this.paymentViews = new ArrayList<View>();
		// Until this load finishes, the pay button does nothing, since orderInfo is still null.
		OrderLoadTask loadTask = new OrderLoadTask();
		loadTask.execute();
	}

	private void populatePaymentList() {
		for (int i = 0; i < orderInfo.payments.size(); i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.payment_list_item, null);

			// The code only picks the icon; a code not listed keeps the layout's default icon but
			// still gets a full row.
			if (orderInfo.payments.get(i).code.equals("self")) {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.pay_icon);
				imageView.setBackgroundResource(R.drawable.ic_balance_plugin);
			} else if (orderInfo.payments.get(i).code.equals("alipaymobile")) {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.pay_icon);
				imageView.setBackgroundResource(R.drawable.ic_alipay_plugin);
			} else if (orderInfo.payments.get(i).code.equals("kuaibillmobile")) {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.pay_icon);
				imageView.setBackgroundResource(R.drawable.ic_99bill_plugin);
			} else if (orderInfo.payments.get(i).code.equals("yeepay")) {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.pay_icon);
				imageView.setBackgroundResource(R.drawable.ic_yeepay_plugin);
			} else if (orderInfo.payments.get(i).code.equals("unionpaymobile")) {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.pay_icon);
				imageView.setBackgroundResource(R.drawable.ic_unionpay_plugin);
			} else if (orderInfo.payments.get(i).code.equals("lianlianpay")) {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.pay_icon);
				imageView.setBackgroundResource(R.drawable.ic_lianlianpay_plugin);
			} else if (orderInfo.payments.get(i).code.equals("icbc")) {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.pay_icon);
				imageView.setBackgroundResource(R.drawable.ic_icbc_plugin);
			} else if (orderInfo.payments.get(i).code.equals("allinpay")) {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.pay_icon);
				imageView.setBackgroundResource(R.drawable.ic_allin_plugin);
			} else if (orderInfo.payments.get(i).code.equals("cod")) {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.pay_icon);
				imageView.setBackgroundResource(R.drawable.ic_daofu_plugin);
			}

			TextView nameView = (TextView) view.findViewById(R.id.name);
			nameView.setText(orderInfo.payments.get(i).name);

			TextView tipsView = (TextView) view.findViewById(R.id.pay_tips);
			tipsView.setText(orderInfo.payments.get(i).tips);

			// The row index stored as the tag lets the one shared click handler find which method
			// was tapped.
			view.setTag(i);

			if (i == 0) {
				RadioButton checkButton = (RadioButton) view
						.findViewById(R.id.checked);
				checkButton.setChecked(true);
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unchecks the previously selected row before moving selectedIndex, so only
					// the tapped row stays checked.
					RadioButton checkButton = (RadioButton) paymentViews.get(
							selectedIndex).findViewById(R.id.checked);
					checkButton.setChecked(false);

					selectedIndex = (Integer) v.getTag();

					checkButton = (RadioButton) paymentViews.get(selectedIndex)
							.findViewById(R.id.checked);
					checkButton.setChecked(true);
				}
			});

			paymentListLayout.addView(view);
			paymentViews.add(view);
		}
	}

	class OrderLoadTask extends AsyncTask<Void, Void, String> {
		private AdvertListResponse orderResult;

		@Override
		protected String doInBackground(Void... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("listall", "4"));
			params.add(new BasicNameValuePair("order", order.orderNo));
			// Runs on the background thread; the status goes to onPostExecute, which then reads
			// data and errorCode from orderResult.
			orderResult = ApiClient.getInstance(context).fetchOrderPaymentList(params);
			return orderResult.status;
		}

		@Override
		protected void onPostExecute(String result) {
			// An "ok" status with null data is handled like an error and shows the message for
			// errorCode.
			if (result.equals("ok") && orderResult.data != null) {
				orderInfo = orderResult.data;
				if (orderInfo.payments.size() > 0) {
					populatePaymentList();
				} else {
					// With no payment methods, a tips view is shown instead of a list, and
					// submitRecharge will return without sending anything.
					findViewById(R.id.tips).setVisibility(View.VISIBLE);
				}
			} else {
				ErrorMessages messages = new ErrorMessages();
				String errorMessage = messages.getMessage(orderResult.errorCode);
				CommonUtils.showToast(context, errorMessage, Toast.LENGTH_SHORT);
			}
			// Dismissed on every outcome, success or failure.
			dismissProgressDialog();
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在获取订单信息");
		}
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there; PaymentTask's worker thread posts
	 * the Alipay result string here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (null != msg.obj) {
				// 将调用返回结果更新到页面(Activity的主线程)
				PayResult result = new PayResult((String)msg.obj);

				// Only this status opens RechargeResultActivity with the order and the raw result,
				// sets result code 5 for the caller and finishes; the memo toast appears for every
				// result.
				if (result.getResultStatus().equals("9000")) {
					Intent intent = new Intent(context, RechargeResultActivity.class);
					intent.putExtra("net.teldemex.tg.intent.extra.ORDER", order);
					intent.putExtra("net.teldemex.tg.intent.extra.ARG1", String.valueOf(msg.obj));
					context.startActivity(intent);
					final Intent toAccountRecharge=new Intent(context,AccountRechargeActivity.class);
					setResult(5, toAccountRecharge);
					ConfirmRechargeOrderActivity.this.finish();
				}
				CommonUtils.showToast(context, result.getMemo(), Toast.LENGTH_SHORT);
			}
		}
	};
	
	private void submitRecharge() {
		if (orderInfo == null || orderInfo.payments.size() == 0) {
			return;
		}
		showProgressDialog("正在提交数据，请稍后...");
		// Captured now because RechargeTask and PaymentTask complete later and read paymentCode
		// then.
		paymentCode = orderInfo.payments.get(selectedIndex).code;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Example: if the user tapped the third row, selectedIndex is 2 and the id of
		// payments.get(2) is sent with the order number.
		params.add(new BasicNameValuePair("order", order.orderNo));
		params.add(new BasicNameValuePair("payment_id",
				orderInfo.payments.get(selectedIndex).id));

		RechargeTask task = new RechargeTask();
		task.execute(params);
	}
	
	class RechargeTask extends AsyncTask<List<NameValuePair>, Void, String> {
		private ActionResponse rechargeResult;

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			List<NameValuePair> param = null;

			if (params.length > 0) {
				param = params[0];
			}

			rechargeResult = ApiClient.getInstance(context).settleRecharge(
					param);
			return rechargeResult.status;
		}

		@Override
		protected void onPostExecute(String status) {
			// The progress dialog from submitRecharge stays up through PaymentTask for the Alipay
			// code; for any other code a successful settle ends with only the dialog dismissed.
			if (status.equals("ok")) {
				if(paymentCode != null && "alipaymobile".equals(paymentCode)) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("order", order.orderNo));
					// A second request for the same order asks for its payment data with linker
					// "raw"; the returned data string goes straight to PayTask.pay.
					params.add(new BasicNameValuePair("linker", "raw"));
					
					PaymentTask task = new PaymentTask();
					task.execute(params);
				} else {
					dismissProgressDialog();
				}
			} else {
				ErrorMessages messages = new ErrorMessages();
				String errorMessage = messages.getMessage(rechargeResult.errorCode);
				CommonUtils.showToast(context, errorMessage, Toast.LENGTH_SHORT);
				dismissProgressDialog();
			}

		}
	}

	class PaymentTask extends AsyncTask<List<NameValuePair>, Void, String> {
		private PaymentResponse2 paymentResult;

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			List<NameValuePair> param = null;

			if (params.length > 0) {
				param = params[0];
			}

			paymentResult = ApiFacade.getInstance(context).getPayment(param);
			return paymentResult.status;
		}

		@Override
		protected void onPostExecute(String status) {
			if (status.equals("ok")) {
				if("alipaymobile".equals(paymentCode)) {
					// PayTask.pay blocks until the payment flow returns, so it runs on a new
					// thread and hands its result back through handler as a Message.
					new Thread() {
						public void run() {
							PayTask alipay = new PayTask(ConfirmRechargeOrderActivity.this);
							String result = alipay.pay(paymentResult.data);

							Message msg = new Message();
							msg.what = 0;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					}.start();
				}
			} else {
				ErrorMessages messages = new ErrorMessages();
				String errorMessage = messages.getMessage(paymentResult.errorCode);
				CommonUtils.showToast(context, errorMessage, Toast.LENGTH_SHORT);
			}
			// Dismissed as soon as the payment data arrives; the Alipay result is handled later in
			// handler.
			dismissProgressDialog();
		}
	}
}
