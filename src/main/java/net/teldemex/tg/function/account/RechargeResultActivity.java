/*
 * Shows the outcome of a recharge order. onCreate reads the order and a stream value from the
 * intent, shows the order price, and starts PayResultTask with the order id and stream. The task
 * asks the server for the payment result and sets the label and icon to success or failure.
 */
package net.teldemex.tg.function.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.model.RechargeOrder;
import net.teldemex.tg.service.response.CouponInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RechargeResultActivity extends BaseActivity {

	private TextView statusLabel;
	private View resultContainer;

	private ImageView statusIcon;
	private RechargeOrder order;
	private String stream = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initLayout(R.layout.recharge_result_activity);
		this.showTitleRes(R.string.recharge_result);
		// The ORDER extra is a precondition: order.price and order.orderId are read below without
		// a check.
		order = (RechargeOrder) getIntent().getSerializableExtra(
				"net.teldemex.tg.intent.extra.ORDER");
		// getStringExtra returns null when ARG1 is absent, which replaces the empty-string
		// default.
		stream = getIntent().getStringExtra("net.teldemex.tg.intent.extra.ARG1");
		// 初始化视图
		statusLabel = (TextView) findViewById(R.id.label);
		resultContainer = findViewById(R.id.container);
		statusIcon = (ImageView)findViewById(R.id.icon);
		findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TextView price = (TextView) findViewById(R.id.price);
		price.setText(CommonUtils.formatPrice((order.price)) + "元");
		PayResultTask resultTask = new PayResultTask();
		List<NameValuePair> args = new ArrayList<NameValuePair>();
		args.add(new BasicNameValuePair("order", order.orderId));
		args.add(new BasicNameValuePair("stream", stream));
		resultTask.execute(args);
	}

	/*
	 * 检测支付结果
	 * 
	 */

	class PayResultTask extends AsyncTask<List<NameValuePair>, Object, String> {
		private CouponInfo response;

		protected String sendRequest(List<NameValuePair>... args) {
			List<NameValuePair> nameValuePairs = null;
			// Only the first list passed to execute is used; with no lists the pairs stay null.
			if (args.length > 0) {
				nameValuePairs = args[0];
			}
			response = ApiFacade.getInstance(RechargeResultActivity.this)
					.getPayResult(nameValuePairs);
			return response.status;
		}

		protected void handleResult(String status) {
			// Only an "ok" status makes resultContainer visible. Inside it, any data other than
			// exactly "TRADE_OK" counts as failure and swaps in the fail icon.
			if (status.equals("ok")) {
				resultContainer.setVisibility(View.VISIBLE);
				if(response.data.equals("TRADE_OK"))
					statusLabel.setText("支付成功");
				else{
					statusLabel.setText("支付失败");
					statusIcon.setBackgroundResource(R.drawable.ic_payresult_fail);
				}
			} else {
				// When the request fails the container stays hidden, and the mapped error is shown
				// as a toast along with a failure label.
				ErrorMessages errors = new ErrorMessages();
				CommonUtils.showToast(RechargeResultActivity.this,
						errors.getMessage(response.errorCode), Toast.LENGTH_SHORT);
				statusLabel.setText("获取支付结果失败");
				statusIcon.setBackgroundResource(R.drawable.ic_payresult_fail);
			}
			// Closes the dialog opened in onPreExecute on both paths.
			dismissProgressDialog();
		}

		@Override
		protected String doInBackground(List<NameValuePair>... args) {
			return sendRequest(args);
		}

		@Override
		protected void onPostExecute(String status) {
			handleResult(status);
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在检测支付结果，请稍后");
		}
	}
}
