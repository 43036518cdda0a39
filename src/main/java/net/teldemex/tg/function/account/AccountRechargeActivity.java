/*
 * Lets the user enter a recharge amount. A text watcher enables the submit button only for a
 * positive amount with at most two decimals, and it normalises the input as the user types.
 * Submitting sends the amount in the background; on success it opens the order confirmation screen
 * for a result, and this screen closes when that one returns result code 5. A failure shows a
 * toast mapped from the response status or error code.
 */
package net.teldemex.tg.function.account;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.order.ConfirmRechargeOrderActivity;
import net.teldemex.tg.service.response.CommentListResponse;
import net.teldemex.tg.service.model.RechargeOrder;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccountRechargeActivity extends BaseActivity {
	/**
	 * Holds the activity so the inner task and listeners can use it as a Context.
	 */
	private Context context = this;
	private TextView actualMoneyView;
	private EditText amountInput;
	private Button rechargeButton;
	/**
	 * The order created by the last successful submit, handed to the confirmation screen.
	 */
	private RechargeOrder rechargeOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initLayout(R.layout.account_recharge);
		showTitleRes(R.string.account_recharge);
		amountInput = (EditText) findViewById(R.id.text);
		amountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any setText below fires this watcher again, so the button state is worked out
				// once more for the corrected text.
				if(s != null && !s.toString().equals("")){
					// Accepts digits with an optional one- or two-digit fraction, and enables the
					// button only above zero; "12.5" enables it, while "0" and "0.00" disable it.
					if (s.toString().matches("[0-9]+(.[0-9]{1,2})?")) {
				      if(Double.parseDouble(s.toString())>0){
				    	  rechargeButton.setEnabled(true);
				      }else{
				    	  rechargeButton.setEnabled(false);
				      }
				    } else {
				    	rechargeButton.setEnabled(false);
				    }
					if(s.toString().contains(".")){
						// Cuts off more than two decimals: for "3.456" the length is 5 and the
						// point is at index 1, so 5-1-1=3 > 2, which keeps "3.45" and moves the
						// caret to the end.
						if ( s.length()-1 - s.toString().indexOf(".") > 2) {
							s = s.toString().subSequence(0,s.toString().indexOf(".") + 3);
							amountInput.setText(s);
							amountInput.setSelection(s.length());
						}
					}			
					// A lone "." becomes "0." with the caret placed after the point at index 2.
					if(s.toString().trim().substring(0).equals(".")){
						s= "0"+s;
						amountInput.setText(s);
						amountInput.setSelection(2);
					}
					// A leading zero followed by anything other than a point collapses to "0"; for
					// example, "05" becomes "0" with the caret at 1.
					if(s.toString().startsWith("0") && s.toString().trim().length()>1 && !s.toString().substring(1, 2).equals(".")){
							amountInput.setText(s.subSequence(0,1));
							amountInput.setSelection(1);
					}
				}else{
					// Null or empty text always disables the button.
					rechargeButton.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		actualMoneyView = (TextView) findViewById(R.id.actual_money);
		rechargeButton = (Button) findViewById(R.id.recharge);
		rechargeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Sends the raw field text under the key "money".
				params.add(new BasicNameValuePair("money", amountInput.getText().toString()));
				new SubmitRechargeTask().execute(params);

			}
		});
	}

	/**
	 * Shows a progress dialog, creates the order off the main thread, then handles the status on
	 * the UI thread. The full response stays in a field so onPostExecute can read its data and
	 * error code.
	 */
	class SubmitRechargeTask extends AsyncTask<List<NameValuePair>, Void, String> {
		private CommentListResponse rechargeResponse;
		@Override
		protected void onPreExecute() {
			showProgressDialog("正在提交订单");
		}

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			// With no arguments, the request receives null parameters.
			List<NameValuePair> values = (params.length > 0 ? params[0] : null);
			rechargeResponse = ApiClient.getInstance(context).createRecharge(values);
			return rechargeResponse.status;
		}

		@Override
		protected void onPostExecute(String result) {
			onOrderSubmitted(result);
		}

		protected void onOrderSubmitted(String result) {
			// The branches are "ok" with data, which opens confirmation with request code 1;
			// "server.netover", which shows the network toast; and anything else, which maps
			// errorCode through ErrorMessages. The dialog is dismissed in every branch.
			if (result.equals("ok") && rechargeResponse.data!=null) {
				rechargeOrder = rechargeResponse.data;
				Intent intent = new Intent(context,
						ConfirmRechargeOrderActivity.class);
				intent.putExtra("net.teldemex.tg.intent.extra.ORDER", rechargeOrder);
				startActivityForResult(intent, 1);
			}else if (result.equals("server.netover")) {
				CommonUtils.showToast(context, R.string.error_netover,Toast.LENGTH_SHORT);
			} else {
				ErrorMessages errorMessages = new ErrorMessages();
				CommonUtils.showToast(context, errorMessages.getMessage(rechargeResponse.errorCode),Toast.LENGTH_SHORT);
			} 
			dismissProgressDialog();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so any child that returns 5 closes this screen,
		// whatever the request code.
		switch (resultCode) {
		case 5:
			finish();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
