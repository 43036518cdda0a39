/*
 * Runs email-based registration as a chain of three background tasks. RegisterTask creates the
 * account, LoginTask signs in with the same username and password, and FetchUserInfoTask loads the
 * member record. Each task's onPostExecute starts the next task. The final success stores the
 * account in ApiFacade and ServiceHolder, broadcasts a login-ok action and closes the screen. Any
 * failure shows an error toast and restores the button. The right title action switches to
 * RegisterActivity.
 */
package net.teldemex.tg.function.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.useche.www.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.RegisterActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.common.views.MtAutoCompleteTextViewWithClearButton;
import net.teldemex.tg.common.views.MtEditTextWithClearButton;
import net.teldemex.tg.service.response.AccountResponse;
import net.teldemex.tg.service.response.AccountResult;
import net.teldemex.tg.service.response.ProductInfo;

public class EmailRegisterActivity extends BaseActivity {
	private MtAutoCompleteTextViewWithClearButton usernameInput;
	private MtEditTextWithClearButton passwordInput;
	private Button registerButton;
	private MtEditTextWithClearButton emailInput;
	private MtEditTextWithClearButton inviteInput;
	private ProgressBar progressBar;
	private MtAutoCompleteTextViewWithClearButton phoneInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initLayout(R.layout.email_account_register);
		showTitle(getString(R.string.signup_signup));
		setupRightButton(getString(R.string.phone_register));
		initViews();
	}

	private void initViews() {
		registerButton = (Button) findViewById(R.id.btn_register);
		// The activity itself is the listener, so clicks arrive at the onClick override below.
		registerButton.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.register_progress);
		inviteInput = (MtEditTextWithClearButton) findViewById(R.id.edit_invita);
		usernameInput = (MtAutoCompleteTextViewWithClearButton) findViewById(R.id.edit_username);
		passwordInput = (MtEditTextWithClearButton) findViewById(R.id.edit_password);
		phoneInput = (MtAutoCompleteTextViewWithClearButton) findViewById(R.id.edit_phone);
		emailInput = (MtEditTextWithClearButton) findViewById(R.id.edit_email);
	}

	@Override
	protected void handleAction(int actionId) {
		if (actionId == BACK_ID) {
			finish();
		} else if (actionId == RIGHT_ACTION_ID) {
			startActivity(new Intent(this, RegisterActivity.class));
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == registerButton) {
			if (validateInput()) {
				// Shows the progress bar and disables the button so the form can't be submitted
				// twice while the chain runs; every end of the chain restores them.
				progressBar.setVisibility(View.VISIBLE);
				registerButton.setEnabled(false);
				// Argument order is username, password, phone, email, invite; callRegister reads
				// them back by these indexes.
				new RegisterTask().execute(usernameInput.getText().toString(),
						passwordInput.getText().toString(), phoneInput
								.getText().toString(), emailInput.getText()
								.toString(), inviteInput.getText().toString());
			}
		}
		// Runs for every click, including the register button, so the base class still handles its
		// own views.
		super.onClick(v);
	}

	/**
	 * Checks run in order, and the first failure shows a toast and returns false. The password
	 * minimum of 7 characters counts untrimmed text. The invite field is never checked and may be
	 * empty.
	 */
	private Boolean validateInput() {
		if (usernameInput.getText() == null
				|| usernameInput.getText().toString().trim().equals("")) {
			CommonUtils.showToast(this, "用户名不能为空！", Toast.LENGTH_SHORT);
			return false;
		}
		if (passwordInput.getText() == null
				|| passwordInput.getText().toString().trim().equals("")) {
			CommonUtils.showToast(this, "密码不能为空！", Toast.LENGTH_SHORT);
			return false;
		}
		if (phoneInput.getText() == null
				|| phoneInput.getText().toString().trim().equals("")) {
			CommonUtils.showToast(this, "手机号不能为空！", Toast.LENGTH_SHORT);
			return false;
		}
		if (passwordInput.getText().toString().length()<7) {
			CommonUtils.showToast(this, "密码不能少于7位！", Toast.LENGTH_SHORT);
			return false;
		}
		Pattern pattern = null;
		Matcher matcher = null;
		boolean found = false;
		pattern = Pattern.compile("1[3-8]+\\d{9}");
		matcher = pattern.matcher(phoneInput.getText().toString());
		// find() accepts a match anywhere in the text. For "13800138000", [3-8]+ backtracks to "3"
		// so that nine digits, "800138000", follow.
		found = matcher.find();
		if(!found){
			CommonUtils.showToast(this, "请输入正确的手机号", Toast.LENGTH_SHORT);
			return false;
		}
		if (emailInput.getText() == null
				|| emailInput.getText().toString().trim().equals("")) {
			CommonUtils.showToast(this, "邮箱不能为空！", Toast.LENGTH_SHORT);
			return false;
		}
		pattern = Pattern
				.compile("[0-9a-zA-Z]+@(([0-9a-zA-Z]+)[.])+[a-z]{2,4}");
		matcher = pattern.matcher(emailInput.getText().toString());
		found = matcher.find();
		if(!found){
			CommonUtils.showToast(this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	class RegisterTask extends AsyncTask<String, Void, String> {
		private ProductInfo registerResult;

		@Override
		protected String doInBackground(String... params) {
			return callRegister(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onRegisterResult(result);
		}

		protected String callRegister(String[] params) {
			// Passes phone, email, password, username and invite, in that order, as taken from the
			// params indexes.
			registerResult = ApiFacade.getInstance(EmailRegisterActivity.this)
					.register(params[2], params[3], params[1], params[0],
							params[4]);
			return registerResult.status;
		}

		protected void onRegisterResult(final String result) {
			// Logs in with the current field text, read again from the inputs rather than from the
			// task's params.
			if (result.equals("ok") && registerResult.data != null) {
				final String[] loginParams = { usernameInput.getText()
						.toString(), passwordInput.getText().toString() };
				new LoginTask().execute(loginParams);
			} else {
				progressBar.setVisibility(View.GONE);
				registerButton.setEnabled(true);
				ErrorMessages errorMessages = new ErrorMessages();
				CommonUtils.showToast(EmailRegisterActivity.this,
						errorMessages.getMessage(registerResult.errorCode), Toast.LENGTH_SHORT);
			}
		}
	}

	class LoginTask extends AsyncTask<String, Void, String> {
		private AccountResponse loginResult;

		@Override
		protected String doInBackground(String... params) {
			return callLogin(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onLoginResult(result);
		}

		protected String callLogin(String[] params) {
			loginResult = ApiFacade.getInstance(EmailRegisterActivity.this).login(
					params[0], params[1]);
			return loginResult.status;
		}

		protected void onLoginResult(String result) {
			// On success, the progress bar stays visible and the button stays disabled until
			// FetchUserInfoTask finishes.
			if (result.equals("ok") && loginResult.data != null) {
				new FetchUserInfoTask().execute();
			} else {
				ErrorMessages errorMessages = new ErrorMessages();
				CommonUtils.showToast(EmailRegisterActivity.this,
						errorMessages.getMessage(loginResult.errorCode), Toast.LENGTH_SHORT);
				progressBar.setVisibility(View.GONE);
				registerButton.setEnabled(true);
			}
		}
	}

	class FetchUserInfoTask extends AsyncTask<Void, Void, String> {
		private AccountResult userInfoResult;

		@Override
		protected String doInBackground(Void... params) {
			return callFetchUserInfo(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onUserInfoResult(result);
		}

		protected String callFetchUserInfo(Void[] params) {
			userInfoResult = ApiFacade.getInstance(EmailRegisterActivity.this)
					.getMemberInfo();
			return userInfoResult.status;
		}

		protected void onUserInfoResult(String result) {
			// Stores the member in ApiFacade and ServiceHolder before broadcasting, so receivers
			// of the login-ok action can already read the account.
			if (result.equals("ok") && userInfoResult.data != null) {
				ApiFacade.getInstance(EmailRegisterActivity.this)
						.setAccount(userInfoResult.data);
				ServiceHolder.setService(userInfoResult.data);
				Intent intent = new Intent(
						"net.teldemex.tg.action.ACTION_LOGIN_OK");
				sendBroadcast(intent);
				finish();
			} else {
				ErrorMessages errorMessages = new ErrorMessages();
				CommonUtils.showToast(EmailRegisterActivity.this,
						errorMessages.getMessage(userInfoResult.errorCode),
						Toast.LENGTH_SHORT);
			}
			// Runs on both success and failure, so the form is usable again after an error.
			progressBar.setVisibility(View.GONE);
			registerButton.setEnabled(true);
		}
	}
}
