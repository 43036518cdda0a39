/*
 * Two-step phone binding screen: the get-code button requests a verification code through
 * VerifyCodeTask, and the bind button submits the number and code through BindCodeTask. When the
 * code request takes its first branch, codeSent becomes true and a 30-step countdown starts,
 * driven by CountdownHandler messages; the get-code button stays disabled while it runs. Both
 * tasks share one non-cancelable progress dialog and one reused error dialog. A bind on the first
 * branch stores the phone on the service object, updates the ApiFacade account and shows a dialog
 * whose button finishes with RESULT_OK.
 */
package net.teldemex.tg.telbind;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.useche.www.R;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.common.views.MtEditTextWithClearButton;
import net.teldemex.tg.function.order.SubmitOrderActivity;
import net.teldemex.tg.service.response.ResetCodeResponse;
import net.teldemex.tg.service.response.ResultF;

public class TelBingActivity extends BaseActivity implements CountdownHandler.CountdownListener {
	private MtEditTextWithClearButton newMobileInput, codeInput;
	private Button getCodeButton, bindButton;
	private ProgressDialog progressDialog;
	private AlertDialog successDialog;
	private AlertDialog errorDialog;
	private int countdown = 0;
	/**
	 * Assigned only in VerifyCodeTask's first branch; until then the bind button refuses to
	 * submit.
	 */
	private boolean codeSent = false;
	private CountdownHandler timerHandler = new CountdownHandler();

	public void setCountdown(int countdown) {
		this.countdown = countdown;
	}

	/**
	 * Returns the value from before the decrement, so the number shown is one above what stays
	 * stored.
	 */
	public int decrementCountdown() {
		return countdown--;
	}

	/**
	 * Looks one step ahead without changing the counter: with countdown 1 it returns 0, which ends
	 * the countdown.
	 */
	public int remainingCountdown() {
		return countdown - 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.initLayout(R.layout.bind_mobile_phone_activity);
		super.showTitleRes(R.string.bind_mobile_phone_for_the_first_time_title);
		initViews();
	}

	@Override
	public void onTimerTick(int message) {
		String text;
		// 0 = start, 1 = wait a second, 2 = tick
		switch (message) {
		// Resets the counter to 30 and ticks at once; the disabled button blocks new code requests
		// until the countdown ends.
		case CountdownHandler.MSG_START:
			setCountdown(30);
			timerHandler.sendEmptyMessage(timerHandler.MSG_TICK);
			getCodeButton.setEnabled(false);
			break;
		// Each delay message schedules the next tick one second later, so ticks and delays
		// alternate.
		case CountdownHandler.MSG_DELAYED:
			timerHandler.sendEmptyMessageDelayed(timerHandler.MSG_TICK, 1000);
			break;
		case CountdownHandler.MSG_TICK:
			// Trace from 30: the first tick sees 29 > 0, shows 30 and leaves 29. Each later tick
			// shows one less, until countdown 2 shows 2 and leaves 1. The next tick sees 0, clears
			// the text and re-enables the button, so 29 numbers appear over about 29 seconds.
			if (remainingCountdown() > 0) {
				text = "(" + String.valueOf(decrementCountdown()) + "";
				getCodeButton.setText(text);
				timerHandler.sendEmptyMessage(timerHandler.MSG_DELAYED);
			} else {
				getCodeButton.setText("");
				getCodeButton.setEnabled(true);
			}
			break;
		}
	}

	private void initViews() {
		timerHandler.setListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		getCodeButton = (Button) findViewById(R.id.get_code);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any text of 11 or more characters passes; shorter input gets the phone-error
				// toast.
				if (newMobileInput.getText().toString().length() < 11) {
					CommonUtils.showToast(TelBingActivity.this, R.string.signup_phone_error, Toast.LENGTH_LONG);
				} else {
					new VerifyCodeTask(TelBingActivity.this).execute(newMobileInput.getText().toString());
				}
			}
		});

		bindButton = (Button) findViewById(R.id.bind);
		bindButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Binding also needs codeSent and at least one typed code character; otherwise the
				// send-first toast is shown.
				if (newMobileInput.getText().toString().length() < 11) {
					CommonUtils.showToast(TelBingActivity.this, R.string.signup_phone_error, Toast.LENGTH_LONG);
				} else if (!codeSent || codeInput.getText().toString().length() < 1) {
					CommonUtils.showToast(TelBingActivity.this, R.string.signup_send_first, Toast.LENGTH_LONG);
				} else {
					// Arguments go in phone-then-code order, which is the order
					// BindCodeTask.bindPhone reads them.
					new BindCodeTask(TelBingActivity.this).execute(newMobileInput.getText().toString(), codeInput.getText().toString());
				}
			}
		});

		codeInput = (MtEditTextWithClearButton) findViewById(R.id.code);
		newMobileInput = (MtEditTextWithClearButton) findViewById(R.id.new_mobile_phone);

		// Shown after the phone is bound
		successDialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(getString(R.string.bind_mobile_phone_succe_msg))
				.setPositiveButton(getString(R.string.bind_mobile_phone_buy_button_text), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(TelBingActivity.this, SubmitOrderActivity.class);
						// The result intent only names SubmitOrderActivity; the caller gets
						// RESULT_OK and this screen closes.
						setResult(RESULT_OK, intent);
						finish();
					}
				}).create();

		errorDialog = new AlertDialog.Builder(this).setCancelable(false).setPositiveButton("", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The same dialog serves both tasks; each error path sets its title and message
				// again before showing it.
				errorDialog.cancel();
			}
		}).create();
	}

	class BindCodeTask extends AsyncTask<String, Void, String> {
		private ResultF response;
		private String phone = "";
		private String code = "";
		private Context context;
		
		public BindCodeTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage(getString(R.string.phonebinder_bind));
			progressDialog.show();
			super.onPreExecute();
		}

		protected String bindPhone(String... params) {
			if (params.length > 0) {
				phone = params[0];
				// params[1] is read whenever any argument exists, so callers must pass both phone
				// and code.
				code = params[1];
			}
			response = ApiFacade.getInstance(context).bindPhone(phone, code);
			return response.status;
		}

		protected void handleResult(String resultString) {
			// Closed before the status check, so every outcome dismisses the progress dialog.
			progressDialog.cancel();
			if (resultString.equals("")) {
				// Stored on the service object before setAccount, so the account pushed to
				// ApiFacade carries the new number.
				ServiceHolder.getService(context).phone = phone;
				ApiFacade.getInstance(context).setAccount(ServiceHolder.getService(context));
				
				successDialog.show();
			} else if (resultString.equals("server.netover")) {
    			CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
			} else {
				ErrorMessages msgs = new ErrorMessages();
				errorDialog.setTitle("");
				errorDialog.setMessage(msgs.getMessage(response.error));
				errorDialog.show();
			}
		}
		
		@Override
        protected void onCancelled() {
            progressDialog.cancel();
            super.onCancelled();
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

	class VerifyCodeTask extends AsyncTask<String, Void, String> {
		private ResetCodeResponse response;
		private Context context;
		
		public VerifyCodeTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage(getString(R.string.phonebinder_verify));
			progressDialog.show();
			super.onPreExecute();
		}

		protected String requestCode(String... params) {
			String mobile = null;
			if (params.length > 0) {
				mobile = params[0];
			}
			response = ApiFacade.getInstance(context).sendVerifyCode(mobile);
			return response.status;
		}

		protected void handleResult(String resultString) {
			progressDialog.cancel();
			if (resultString.equals("")) {
				// Set before the countdown starts, so from now on the bind button's check passes.
				codeSent = true;
				CommonUtils.showToast(context, R.string.pay_check_msg, Toast.LENGTH_LONG);
				// MSG_START is posted through the handler, so onTimerTick runs after this method
				// returns rather than inside it.
				timerHandler.sendEmptyMessage(timerHandler.MSG_START);
			} else if (resultString.equals("server.netover")) {
    			CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
			} else {
				ErrorMessages msgs = new ErrorMessages();
				errorDialog.setTitle("");
				errorDialog.setMessage(msgs.getMessage(response.error));
				errorDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return requestCode(params);
		}

		@Override
		protected void onPostExecute(String resultString) {
			handleResult(resultString);
		}
		
		@Override
        protected void onCancelled() {
            // Cancellation skips onPostExecute, so the dialog must be closed here.
            progressDialog.cancel();
            super.onCancelled();
        }
	}

	@Override
	protected void handleAction(int actionId) {
		if (actionId == BACK_ID) {
			finish();
		}
	}
}
