/*
 * Takes an amount to pay a seller and creates a pay bill for it. The seller comes from the intent
 * and supplies the title and the id that is sent. A text watcher checks and trims the amount on
 * every edit, and the pay button is enabled only for a valid positive amount. submitPayment shows
 * a progress dialog and runs PaySellerTask with the seller id and the raw amount text.
 * handleResult then opens the confirm screen with the returned bill, or shows an error toast, and
 * always closes the dialog.
 */
package net.teldemex.tg.function.seller;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.useche.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.order.ConfirmPayOrderAty;
import net.teldemex.tg.service.response.ApiResult;
import net.teldemex.tg.service.model.Seller;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PaySellerAty extends BaseActivity {

	Context context = this;
	EditText priceInput;
	Button rechargeButton;
	Seller seller;
	View hintView;
	View moneyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout(R.layout.ac_pay_seller);
		// The seller extra is needed here: its name is used at once and its id when paying.
		seller = (Seller)getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER");
		showTitle(seller.name);
		hintView = findViewById(R.id.tv_hint);
		findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.showSoftInput(priceInput, InputMethodManager.SHOW_FORCED);   //强制显示键盘
			}
		});
		moneyView = findViewById(R.id.tv_money);
		
		rechargeButton = (Button) findViewById(R.id.recharge);
		rechargeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitPayment();
			}

		});
		
		priceInput = (EditText) findViewById(R.id.et_price);
		priceInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text shows the hint, hides the amount view and disables the button.
				if (null != s && !s.toString().equals("")) {
					hintView.setVisibility(View.GONE);
					moneyView.setVisibility(View.VISIBLE);
					// The button depends on the whole text matching the amount pattern and being
					// above zero: "12.5" enables it, "0" and "12." do not. This check runs before
					// the trims below, but each trim calls setText, which runs this watcher again
					// on the trimmed text.
					if (s.toString().matches("[0-9]+(.[0-9]{1,2})?") && Double.parseDouble(s.toString()) > 0) {
						rechargeButton.setEnabled(true);
					} else {
						rechargeButton.setEnabled(false);
					}
					
					// Longer input is cut to its first 10 characters with the cursor at the end;
					// the setText call already reran the watcher, so this pass stops.
					if (s.toString().length() > 10) {
						s = s.subSequence(0, 10);
						priceInput.setText(s);
						priceInput.setSelection(10);
						return;
					}
					
					// keep at most two decimal places
					if (s.toString().contains(".")) {
						// Digits after the point are length - 1 - index: "3.456" gives 5 - 1 - 1 =
						// 3, which is more than 2, so it is cut at index + 3 to "3.45".
						if (s.length() - 1 - s.toString().indexOf(".") > 2) {
							s = s.toString().subSequence(0,
									s.toString().indexOf(".") + 3);
							priceInput.setText(s);
							priceInput.setSelection(s.length());
						}
					}

					// A lone "." becomes "0." with the cursor after both characters.
					if (s.toString().trim().substring(0).equals(".")) {
						s = "0" + s;
						priceInput.setText(s);
						priceInput.setSelection(2);
					}

					// a leading zero may only be followed by the decimal point
					if (s.toString().startsWith("0")
							&& s.toString().trim().length() > 1) {
						// "05" is cut back to "0", while "0.5" is kept; the return stops the pass,
						// because setText has already rerun the watcher.
						if (!s.toString().substring(1, 2).equals(".")) {
							priceInput.setText(s.subSequence(0, 1));
							priceInput.setSelection(1);
							return;
						}
					}
				} else {
					rechargeButton.setEnabled(false);
					hintView.setVisibility(View.VISIBLE);
					moneyView.setVisibility(View.INVISIBLE);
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
	}
	
	/**
	 * The amount is sent as typed. The progress dialog opened here is closed only in handleResult.
	 */
	private void submitPayment() {
		showProgressDialog("正在处理订单");
		PaySellerTask task = new PaySellerTask();
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("sid", seller.id));
		paramList.add(new BasicNameValuePair("bill_money", priceInput.getText().toString()));
		task.execute(paramList);
	}
	
	@SuppressWarnings("unchecked")
	class PaySellerTask extends AsyncTask<List<NameValuePair>, Void, String> {

		private ApiResult response;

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
			List<NameValuePair> p = params.length > 0 ? params[0] : null;
			response = ApiClient.getInstance(context).createPayBill(p);
			return response.status;
		}

		protected void handleResult(String status) {
			// Success needs both an "ok" status and bill data; "ok" with no data falls through to
			// the error-code toast.
			if (status.equals("ok") && null != response.data) {
				Intent intent = new Intent(context, ConfirmPayOrderAty.class);
				intent.putExtra("net.teldemex.tg.intent.extra.ORDER", response.data);
				intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER", seller);
				startActivity(intent);
			} else if (status.equals("server.netover")) {
				CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
			} else {
				ErrorMessages em = new ErrorMessages();
				CommonUtils.showToast(context, em.getMessage(response.errorCode), Toast.LENGTH_SHORT);
			}
			// Runs on every outcome, so the dialog from submitPayment never stays open after a
			// result.
			dismissProgressDialog();
		}
	}
}
