/*
 * Screen where the user enters a phone number to bind for orders. The bind button's listener
 * requires exactly 11 characters and then starts BindPhoneTask. That task shows the non-cancelable
 * progress dialog and calls ApiFacade.bindOrderPhone in the background. On the data branch it
 * records the number as the service's prizePhone, refreshes the ApiFacade account and finishes
 * with RESULT_OK. Other statuses close the dialog, show a toast and leave the screen open for
 * another try.
 */
package net.teldemex.tg.telbind;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.useche.www.R;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.MyActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.common.views.MtEditTextWithClearButton;
import net.teldemex.tg.service.response.SmsResponse;

public class OrderPhoneBindActivity extends BaseActivity {
	private MtEditTextWithClearButton phoneInput;
	private Button bindButton;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.initLayout(R.layout.bing_order_phone_activity);
		super.showTitleRes(R.string.bind_mobile_phone_for_the_first_time_title);
		
		initViews();
	}

	private void initViews() {
		phoneInput = (MtEditTextWithClearButton) findViewById(R.id.code);
		bindButton = (Button) findViewById(R.id.bind);
		bindButton.setOnClickListener(new BindClickListener());
		progressDialog = new ProgressDialog(this);
		// Non-cancelable, so a back press cannot hide the dialog while a bind request is still
		// running.
		progressDialog.setCancelable(false);
	}

	class BindClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String phone = phoneInput.getText().toString();
			if (phone == null)
				return;
			// Exactly 11 characters are required; shorter or longer input gets the phone-error
			// toast, and no request is sent.
			if (phone.length() != 11) {
				CommonUtils.showToast(OrderPhoneBindActivity.this, R.string.signup_phone_error, Toast.LENGTH_LONG);
				return;
			}
			new BindPhoneTask().execute(phone);
		}
	}

	class BindPhoneTask extends AsyncTask<String, Void, String> {
		private SmsResponse response;
		private String phone;

		protected String bindPhone(String... params) {
			if (params.length > 0) {
				// With no argument, phone stays null and is still passed to bindOrderPhone.
				phone = params[0];
			}
			response = ApiFacade.getInstance(OrderPhoneBindActivity.this).bindOrderPhone(phone);
			return response.status;
		}

		protected void handleResult(String resultString) {
			if (resultString.equals("")) {
				progressDialog.cancel();
				// The number is written into the shared service object before setAccount, so the
				// account handed to ApiFacade already carries it.
				ServiceHolder.getService(OrderPhoneBindActivity.this).prizePhone = phone;
				ApiFacade.getInstance(OrderPhoneBindActivity.this).setAccount(ServiceHolder.getService(OrderPhoneBindActivity.this));
				CommonUtils.showToast(OrderPhoneBindActivity.this, "", Toast.LENGTH_LONG);
				Intent intent = new Intent(OrderPhoneBindActivity.this, MyActivity.class);
				// The caller receives RESULT_OK; the intent only names the MyActivity component.
				setResult(RESULT_OK, intent);
				finish();
			} else if (resultString.equals("server.netover")) {
				progressDialog.cancel();
				CommonUtils.showToast(OrderPhoneBindActivity.this, R.string.error_netover, Toast.LENGTH_LONG);
			} else {
				progressDialog.cancel();
				ErrorMessages msgs = new ErrorMessages();
				CommonUtils.showToast(OrderPhoneBindActivity.this, msgs.getMessage(response.error), Toast.LENGTH_SHORT);
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage(getString(R.string.phonebinder_bind));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return bindPhone(params);
		}

		@Override
		protected void onPostExecute(String resultString) {
			handleResult(resultString);
		}
	}

	@Override
	protected void handleAction(int actionId) {
		// Only the back action is handled; other ids are ignored.
		if (actionId == BACK_ID) {
			finish();
		}
	}
}
