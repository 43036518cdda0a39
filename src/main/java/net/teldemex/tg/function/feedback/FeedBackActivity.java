/*
 * Shows a feedback form and prefills name, phone and other contact from the account when
 * ServiceHolder has one. It also shows the city's service phone, which can be clicked only when
 * the phone is known. The right title button runs handleAction, which checks content, name and
 * phone in that order and stops at the first empty one with a toast. Valid input is packed as four
 * name-value pairs and sent by SubmitFeedbackTask off the main thread. On "ok" the screen closes;
 * otherwise an error toast appears.
 */
package net.teldemex.tg.function.feedback;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.service.response.ApiResponse2;
import net.teldemex.tg.service.model.Account;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedBackActivity extends BaseActivity {
	
	private EditText contentEdit, phoneEdit, nameEdit, contactEdit;
	private LinearLayout serviceLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initLayout(R.layout.customer_suggestions);
		super.showTitleRes(R.string.customer_suggestions_title);
		super.setupRightButton(getString(R.string.customer_suggestions_btn_send));
		
		initViews();
		fillUserInfo();
	}

	private void initViews() {
		contentEdit = (EditText) findViewById(R.id.txt_customer_suggestion);
		nameEdit = (EditText) findViewById(R.id.txt_customer_name);
		phoneEdit = (EditText) findViewById(R.id.txt_customer_phone);
		contactEdit = (EditText) findViewById(R.id.txt_customer_contact_info);
		serviceLayout = (LinearLayout) findViewById(R.id.layout_customer_service);
		// Both the districts object and its servicePhone must be non-null before the click
		// listener is attached. Otherwise the label shows fixed placeholder text and the layout
		// gets no click handler.
		if(((TeldeMexApplication) getApplication()).getCityDistricts() != null && ((TeldeMexApplication) getApplication()).getCityDistricts().servicePhone != null) {
			serviceLayout.setOnClickListener(new CustomerServiceClickListener(this));
			((TextView) findViewById(R.id.customer_service_phone)).setText(((TeldeMexApplication)getApplication()).getCityDistricts().servicePhone);
		} else
			((TextView) findViewById(R.id.customer_service_phone)).setText("暂无客服电话");
	}

	private void fillUserInfo() {
		if (ServiceHolder.hasService(this)) {
			Account account = ServiceHolder.getService(this);
			// Concatenating with "" turns a null field into the text "null" instead of throwing.
			nameEdit.setText("" + account.userName);
			phoneEdit.setText("" + account.phone);
			contactEdit.setText("" + account.contact);
		}
	}

	@Override
	protected void handleAction(int action) {
		// BACK_ID closes the screen; RIGHT_ACTION_ID validates and submits.
		switch (action) {
		case BACK_ID:
			this.finish();
			break;
		case RIGHT_ACTION_ID:
			// Only emptiness is checked, and the other-contact field is never required.
			if(contentEdit.getText().toString().length() < 1) {
				CommonUtils.showToast(this, getString(R.string.customer_suggestions_lbl_s), Toast.LENGTH_LONG);
				break;
			}
			if(nameEdit.getText().toString().length() < 1) {
				CommonUtils.showToast(this, getString(R.string.msg_customer_name_info), Toast.LENGTH_LONG);
				break;
			}
			if(phoneEdit.getText().toString().length() < 1) {
				CommonUtils.showToast(this, getString(R.string.msg_customer_phone_info), Toast.LENGTH_LONG);
				break;
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("content", contentEdit.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("phone", phoneEdit.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("name", nameEdit.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("elsecontat", contactEdit.getText().toString()));
			// Submits off the UI thread; this list arrives as params[0] in sendFeedback.
			new SubmitFeedbackTask(this).execute(nameValuePairs);
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps the whole ApiResponse2 in result, because doInBackground returns only the status and
	 * showResult still needs errorCode.
	 */
	class SubmitFeedbackTask extends AsyncTask<List<NameValuePair>, String, String> {
		private Context context;
		private ApiResponse2 result;

		public SubmitFeedbackTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return sendFeedback(params);
		}


		@SuppressWarnings({ "unchecked", "deprecation" })
		protected String sendFeedback(List<NameValuePair>... params) {
			List<NameValuePair> nameValuePairs = null;
			// With no argument, submitFeedback is called with null pairs.
			if (params.length > 0)
				nameValuePairs = params[0];
			result = ApiFacade.getInstance(context).submitFeedback(nameValuePairs);
			return result.status;
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		protected void showResult(String status) {
			// "ok" shows a success toast and closes the activity. "server.netover" shows the
			// network error. Any other status is turned into a message from the result field's
			// errorCode through ErrorMessages.
			if (status.equals("ok")) {
				CommonUtils.showToast(context, getString(R.string.msg_customer_suggestions_send_success), Toast.LENGTH_LONG);
				FeedBackActivity.this.finish();
			} else {
				if (status.equals("server.netover")) {
					CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
					return;
				}
				ErrorMessages msg = new ErrorMessages();
				CommonUtils.showToast(context, msg.getErrorMessage(result.errorCode), Toast.LENGTH_SHORT);
			}

		}

	}
	
}
