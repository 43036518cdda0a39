/*
 * Lets a signed-in user change their password. SubmitClickListener checks the three fields in turn
 * and shows a toast for the first problem it finds. Only when all checks pass does it start
 * ModifyPasswordTask with the current, new and confirmation passwords. The task shows a
 * non-cancelable progress dialog and sends the change through ApiFacade. It closes the screen on
 * success, or shows a network toast or a dialog with the mapped error otherwise.
 */
package net.teldemex.tg.function.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.useche.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.views.MtEditTextWithClearButton;
import net.teldemex.tg.service.response.ApiResponse2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserModifyPassword extends BaseActivity {
	/*
	 * current password edittext
	 */
	private MtEditTextWithClearButton currentPasswordEdit;
	/*
	 * new password edittext
	 */
	private MtEditTextWithClearButton newPasswordEdit;
	/*
	 * confirm password edittext
	 */
	private MtEditTextWithClearButton confirmPasswordEdit;
	/*
	 * submit button
	 */
	private Button submitButton;
	/*
	 * loading process dialog
	 */
	private ProgressDialog submitDialog;
	/*
	 * alert dialog for form check
	 */
	private AlertDialog errorDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initLayout(R.layout.user_modify_password);
		super.showTitleRes(R.string.user_password_modify);
		this.initViews();
	}

	/*
	 * init views
	 */
	private void initViews() {
		// 显示加载等待条
		submitDialog = new ProgressDialog(this);
		// Non-cancelable, so the user cannot dismiss it while the request runs; handleResult and
		// onCancelled close it.
		submitDialog.setCancelable(false);
		// Built once and reused: handleResult replaces its message on each failure. Its OK button
		// refers to the field, which is assigned before the button can be pressed.
		errorDialog = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								errorDialog.cancel();
							}
						}).create();
		submitDialog.setMessage(getString(R.string.user_submit_progress));
		// clear text button
		currentPasswordEdit = (MtEditTextWithClearButton) findViewById(R.id.current_password);
		newPasswordEdit = (MtEditTextWithClearButton) findViewById(R.id.new_password);
		confirmPasswordEdit = (MtEditTextWithClearButton) findViewById(R.id.again_new_password);
		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(new SubmitClickListener());

	}

	@Override
	protected void handleAction(int action) {
		// Only BACK_ID closes the screen. Other actions are ignored here.
		if (action == BACK_ID) {
			finish();
		}
	}

	/*
	 * modify password task
	 */
	class ModifyPasswordTask extends AsyncTask<List<NameValuePair>, Object, String> {
		/*
		 * remote API result
		 */
		private ApiResponse2 response;

		/**
		 * The activity that started the task, used for the ApiFacade instance and for toasts.
		 */
		private Context context;

		public ModifyPasswordTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// show loading process bar dialog
			submitDialog.show();
		}

		@Override
		protected String doInBackground(List<NameValuePair>... args) {
			return sendRequest(args);
		}

		/*
		 * send remote API request
		 * 
		 * @param args - api args
		 * 
		 * @return
		 */
		protected String sendRequest(List<NameValuePair>... args) {
			List<NameValuePair> nameValuePairs = null;
			// Only the first list passed to execute is used; with no lists the pairs stay null.
			if (args.length > 0) {
				nameValuePairs = args[0];
			}
			response = ApiFacade.getInstance(context).changePassword(nameValuePairs);
			return response.status;
		}

		@Override
		protected void onPostExecute(String status) {
			handleResult(status);
		}

		/*
		 * handle remote API result
		 * 
		 * @param status - result status code
		 */
		protected void handleResult(String status) {
			// The progress dialog is closed before any outcome is shown.
			submitDialog.cancel();
			// "ok" shows a success toast and closes the screen, "server.netover" shows a network
			// toast, and any other status shows errorDialog with the message mapped from
			// response.errorCode.
			if (status.equals("ok")) {
				CommonUtils.showToast(context, getString(R.string.user_info_modify_success),
						Toast.LENGTH_LONG);
				finish();
			} else if ((status.equals("server.netover"))) {
				CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
			} else {
				ErrorMessages errors = new ErrorMessages();
				errorDialog.setMessage(errors.getMessage(response.errorCode));
				errorDialog.show();
			}
		}

		@Override
		protected void onCancelled() {
			submitDialog.cancel();
		}
	};

	/*
	 * submit button click listner
	 */
	class SubmitClickListener implements View.OnClickListener {
		/**
		 * The checks stop at the first failure, in this order: current empty, new empty,
		 * confirmation empty, new shorter than 6, new and confirmation different. For example,
		 * "abc12" in both fields fails on length before the match check. The empty checks do not
		 * trim, so a field of only spaces passes them.
		 */
		@Override
		public void onClick(View v) {
			// check if current password is empty
			if (currentPasswordEdit.getText() == null
					|| currentPasswordEdit.getText().toString().equals("")) {
				// 提示用户输入当前密码
				CommonUtils.showToast(UserModifyPassword.this,
						getString(R.string.user_password_current_is_empty), Toast.LENGTH_LONG);
			} else if (newPasswordEdit.getText() == null
					|| newPasswordEdit.getText().toString().equals("")) {
				// 提示用户输入新密码
				CommonUtils.showToast(UserModifyPassword.this,
						getString(R.string.user_password_new_is_empty), Toast.LENGTH_LONG);
			} else if (confirmPasswordEdit.getText() == null
					|| confirmPasswordEdit.getText().toString().equals("")) {
				// 提示用户再次输入新密码
				CommonUtils.showToast(UserModifyPassword.this,
						getString(R.string.user_password_new_again_is_empty), Toast.LENGTH_LONG);
			} else if (newPasswordEdit.getText().toString().length() < 6) {
				// new password must be at least 6 characters
				CommonUtils.showToast(UserModifyPassword.this,
						getString(R.string.user_password_new_format_error), Toast.LENGTH_LONG);
			} else if (!newPasswordEdit.getText().toString()
					.equals(confirmPasswordEdit.getText().toString())) {
				// new password must equal the confirm password
				CommonUtils.showToast(UserModifyPassword.this,
						getString(R.string.user_password_new_not_equal), Toast.LENGTH_LONG);
			} else { // changing password
				// The confirmation is sent as well, although equality was already checked on the
				// device.
				List<NameValuePair> args = new ArrayList<NameValuePair>();
				args.add(new BasicNameValuePair("scrap_password", currentPasswordEdit.getText()
						.toString()));
				args.add(new BasicNameValuePair("fresh_password", newPasswordEdit.getText()
						.toString()));
				args.add(new BasicNameValuePair("confi_password", confirmPasswordEdit.getText()
						.toString()));
				// Each valid tap starts a new task; the non-cancelable dialog from onPreExecute
				// stays up until the result arrives.
				new ModifyPasswordTask(UserModifyPassword.this).execute(args);
			}
		}
	}
}
