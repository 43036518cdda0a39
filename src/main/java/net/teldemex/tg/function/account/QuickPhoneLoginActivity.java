/*
 * Runs a sign-in screen where the user enters an 11-character phone number and an image captcha,
 * requests an SMS code, and then signs in with that code. Three text watchers keep shared flags
 * (phoneValid, verifyCodeFilled, codeFilled, canRequestCode) up to date and enable the get-code
 * and sign-in buttons from them. A get-code tap runs VerifyCodeTask. On success it sets codeSent
 * and starts a 60-second countdown through countdownHandler and onTimerTick, which blocks new
 * requests until it ends. A sign-in tap runs SignInTask, which on success chains FetchUserTask to
 * load and store the member, broadcast a login-ok action and close the screen.
 */
package net.teldemex.tg.function.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.GeneralWebView;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.common.views.MtAutoCompleteTextViewWithClearButton;
import net.teldemex.tg.service.response.AccountResponse;
import net.teldemex.tg.service.response.AccountResult;
import net.teldemex.tg.service.response.ApiResponse2;
import net.teldemex.tg.telbind.CountdownHandler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QuickPhoneLoginActivity extends BaseActivity implements
		CountdownHandler.CountdownListener {

	/*
	 * 手机输入框
	 */
	private MtAutoCompleteTextViewWithClearButton phoneEdit;
	/*
	 * 短信验证码输入框
	 */
	private MtAutoCompleteTextViewWithClearButton codeEdit;
	/*
	 * 图形验证码
	 */
	private EditText verifyCodeEdit;
	/*
	 * 再次获取图形验证码按钮
	 */
	private ImageView captchaView;
	/*
	 * 获取验证码按钮
	 */
	private TextView getCodeButton;
	/*
	 * 快速注册
	 */
	private TextView registerButton;
	/*
	 * 等待进度条
	 */
	private ProgressBar progressBar;
	/*
	 * 是否已经发送过验证码
	 */
	private boolean codeSent = false;
	/*
	 * 手机号码是否有效
	 */
	private boolean phoneValid = false;
	/*
	 * 是否能获取验证码
	 */
	private boolean canRequestCode = true;
	/*
	 * 验证码剩余秒数
	 */
	private int countdownSeconds = 0;
	/*
	 * 手机号是否输入完整
	 */
	private boolean phoneComplete = false;
	/*
	 * 验证码是否渲输入完整
	 */
	private boolean codeFilled = false;
	/*
	 * 图形验证码是否输入完整
	 */
	private boolean verifyCodeFilled = false;
	/*
	 * 图像加载类
	 */
	private ImageLoader imageLoader;
	/*
	 * 图像加载显示选项
	 */
	private DisplayImageOptions displayOptions;
	/*
	 * 验证码计时器
	 */
	private CountdownHandler countdownHandler = new CountdownHandler();
	/*
	 * 错误提示条
	 */
	private AlertDialog errorDialog;
	/*
	 * 用户协议
	 */
	private TextView agreementText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initLayout(R.layout.login_phone_quick);
		showTitleRes(R.string.quick_phone_login);
		// Registers this activity with countdownHandler so countdown events are passed to
		// onTimerTick.
		countdownHandler.setListener(this);
		registerButton = (TextView) findViewById(R.id.btn_register);
		// The options built next turn off memory and disk caching, so each displayImage call for
		// the captcha URL downloads a fresh image instead of reusing the last one.
		imageLoader = ImageLoader.getInstance();
		// 设置展示图像的选项
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defalut_image_square)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
				.showImageOnFail(R.drawable.list_thumbnail_none_m)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.considerExifParams(true).build();
		// 只有当俩个文本框都填写完成，注册按钮才为可编辑状态!
		registerButton.setEnabled(false);
		// A passing validateInput shows the progress bar and disables the button, so a second tap
		// cannot start another SignInTask; SignInTask or FetchUserTask turn it back on only on
		// failure.
		registerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (validateInput()) {
					progressBar.setVisibility(View.VISIBLE);
					registerButton.setEnabled(false);
					SignInTask signInTask = new SignInTask();
					// The sign-in request carries the phone, the typed SMS code and a fixed
					// signInType value for dynamic-code sign-in.
					List<NameValuePair> args = new ArrayList<NameValuePair>();
					args.add(new BasicNameValuePair("signInPhone", phoneEdit
							.getText().toString()));
					args.add(new BasicNameValuePair("signInDynamicCode",
							codeEdit.getText().toString()));
					args.add(new BasicNameValuePair("signInType", "dynamicCode"));
					signInTask.execute(args);
				}
			}
		});
		// 验证码输入框
		verifyCodeEdit = (EditText) findViewById(R.id.verify_code);
		// These watchers use getCodeButton, which is bound a few lines later; that works because
		// afterTextChanged runs only on later edits, after onCreate has bound every view.
		verifyCodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// 填写图形验证码，并且手机号合法的情况下，才允许获取验证码
				if (editable != null && editable.toString().trim().length() > 0) {
					verifyCodeFilled = true;
					// Get-code needs all three conditions: a valid phone, no running countdown and
					// a non-blank captcha. For example, typing a captcha during a countdown still
					// leaves it disabled because canRequestCode is false.
					getCodeButton.setEnabled(phoneValid && canRequestCode
							&& verifyCodeFilled);
				} else {
					// Clearing the captcha disables get-code whatever the other flags are.
					verifyCodeFilled = false;
					getCodeButton.setEnabled(false);
				}
			}
		});
		captchaView = (ImageView) findViewById(R.id.image);
		getCodeButton = (TextView) findViewById(R.id.get_code);
		// The click handler does no checks of its own; it relies on the watchers enabling the
		// button only when phone and captcha are ready, and it sends the typed captcha as
		// "seccode".
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				VerifyCodeTask verifyCodeTask = new VerifyCodeTask(
						QuickPhoneLoginActivity.this);
				List<NameValuePair> args = new ArrayList<NameValuePair>();
				args.add(new BasicNameValuePair("phone", phoneEdit.getText()
						.toString()));
				args.add(new BasicNameValuePair("seccode", verifyCodeEdit
						.getText().toString()));
				verifyCodeTask.execute(args);
			}
		});

		phoneEdit = (MtAutoCompleteTextViewWithClearButton) findViewById(R.id.edit_phone);
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {

				// Validity is only a length check on the trimmed text: exactly 11 characters, with
				// no digit or prefix check. For example, "13800000000" passes, while "138 0000
				// 0000" has 13 characters and fails.
				if (editable != null
						&& editable.toString().trim().length() == 11) {
					// 有效的手机号
					phoneValid = true;
					getCodeButton.setEnabled(phoneValid && canRequestCode && verifyCodeFilled);
					phoneComplete = true;
				} else {
					// Any other length clears both phone flags and disables get-code at once, even
					// in the middle of a countdown.
					phoneValid = false;
					getCodeButton.setEnabled(false);
					phoneComplete = false;
				}
				// 手机号和验证码都填写后才允许登录
				registerButton.setEnabled(phoneComplete && codeFilled);
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.register_progress);
		// 短信验证码
		codeEdit = (MtAutoCompleteTextViewWithClearButton) findViewById(R.id.edit_code);
		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// 如果用户输入验证码，并且手机输入完整的情况下，才允许用户登录
				if (editable != null && editable.toString().trim().length() > 0) {
					codeFilled = true;
				} else
					codeFilled = false;
				// Sign-in is enabled from phoneComplete and codeFilled alone; whether a code was
				// actually sent is checked later by validateInput through codeSent.
				registerButton.setEnabled(phoneComplete && codeFilled);
			}
		});
		// 加载图形验证码
		imageLoader.displayImage(ApiUrls.getInstance(this).getSeccodeUrl(), captchaView,
				displayOptions);
		// 重新获取验证码
		captchaView.setOnClickListener(new View.OnClickListener() {

			// Reloads the same captcha URL; with caching turned off, this fetches a new image.
			@Override
			public void onClick(View v) {
				// 重新加载图片
				imageLoader.displayImage(
						ApiUrls.getInstance(QuickPhoneLoginActivity.this)
								.getSeccodeUrl(), captchaView, displayOptions);
			}
		});
		agreementText = (TextView) findViewById(R.id.user_agreement_text_link);
		agreementText.setText(getString(R.string.quick_login_tip));

		// A single dialog is built here and reused by VerifyCodeTask, which sets its title and
		// message before each show. Its OK button refers to errorDialog, which is assigned before
		// the button can be pressed.
		errorDialog = new AlertDialog.Builder(this).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						errorDialog.cancel();
					}
				}).create();
		String agreement = getString(R.string.quick_login_tip);
		SpannableStringBuilder style = new SpannableStringBuilder(agreement);
		// The clickable span runs from the first occurrence of the bracketed agreement title to
		// the end of the tip text, so only that tail opens the agreement page in GeneralWebView.
		style.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuickPhoneLoginActivity.this,
						GeneralWebView.class);
				intent.putExtra(
						"net.teldemex.tg.intent.extra.EXTRA_TITLE",
						getResources()
								.getString(R.string.mt_user_agreement));
				intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_URL",
						"http://www.shop.example/index.php?mod=wap&code=register&op=agreement");
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// Draws the link in green, with no underline and no shadow.
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.green));
				ds.setUnderlineText(false);
				ds.clearShadowLayer();
			}
		}, agreement.indexOf("《用户协议》"),
				agreement.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		agreementText.setText(style);
		// A transparent highlight hides the default background shown while the link is pressed.
		agreementText.setHighlightColor(getResources().getColor(
				android.R.color.transparent)); // 背景色
		// LinkMovementMethod is what routes taps to the ClickableSpan; without it the text would
		// only be styled.
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());

	}

	/*
	 * 检查手机号和验证码
	 * 
	 * @return
	 */
	private Boolean validateInput() {
		// The checks run in order and only the first failing one shows a toast, so at most one
		// message appears per tap.
		Boolean ret = true;
		// 检查手机号码是否为空
		if (phoneEdit.getText() == null
				|| phoneEdit.getText().toString().trim().equals("")) {
			CommonUtils.showToast(QuickPhoneLoginActivity.this, "手机号不能为空！",
					Toast.LENGTH_SHORT);
			ret = false;
		} else if (!codeSent || codeEdit.getText().toString().length() < 1) {// 检查验证码是否为空
			// One message covers both cases, no code requested yet and an empty code field; the
			// phone length is not checked again here.
			CommonUtils.showToast(QuickPhoneLoginActivity.this,
					R.string.signup_send_first, Toast.LENGTH_LONG);
			ret = false;
		}
		return ret;
	}

	/**
	 * 获取短信验证码
	 * 
	 */
	class VerifyCodeTask extends AsyncTask<List<NameValuePair>, Object, String> {
		private Context context;
		/**
		 * Filled on the background thread and read in handleResult on the UI thread, after
		 * doInBackground has returned.
		 */
		private ApiResponse2 response;

		public VerifyCodeTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.phonebinder_verify));
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(List<NameValuePair>... args) {
			return sendRequest(args);
		}

		/*
		 * 
		 * 
		 * @param args
		 * 
		 * @return
		 */
		protected String sendRequest(List<NameValuePair>... args) {
			List<NameValuePair> nameValuePairs = null;
			// Only the first list passed to execute is used.
			if (args != null) {
				nameValuePairs = args[0];
			}
			response = ApiClient.getInstance(context).sendSmsCode(
					nameValuePairs);
			return response.status;
		}

		@Override
		protected void onPostExecute(String status) {
			handleResult(status);
		}

		/*
		 * 
		 * 
		 * @param status
		 */
		protected void handleResult(String status) {
			dismissProgressDialog();
			// There are three outcomes: "ok" starts the cooldown, "server.netover" shows a short
			// network toast, and any other status shows errorDialog with the text ErrorMessages
			// maps from response.errorCode.
			if (status.equals("ok")) {
				codeSent = true;
				// 获取验证码
				canRequestCode = false;

				CommonUtils.showToast(context, R.string.pay_check_msg,
						Toast.LENGTH_LONG);
				// MSG_START makes onTimerTick set 60 seconds and disable the get-code button.
				countdownHandler.sendEmptyMessage(CountdownHandler.MSG_START);
			} else if ((status.equals("server.netover"))) {
				CommonUtils.showToast(context, R.string.error_netover,
						Toast.LENGTH_SHORT);
			} else {
				ErrorMessages errors = new ErrorMessages();
				errorDialog.setTitle("获取验证码失败");
				errorDialog.setMessage(errors.getMessage(response.errorCode));
				errorDialog.show();
			}
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
			super.onCancelled();
		}
	};

	/**
	 * The three countdown helpers below read and change countdownSeconds and are called only from
	 * onTimerTick.
	 */
	public void setCountdown(int seconds) {
		countdownSeconds = seconds;
	}

	public int decrementCountdown() {
		// Post-decrement returns the value before subtracting, so the label shows the current
		// second: 60 is shown while the field drops to 59.
		return countdownSeconds--;
	}

	public int peekNextCountdown() {
		// Looks one step ahead without changing the field.
		return countdownSeconds - 1;
	}

	@Override
	public void onTimerTick(int what) {
		// Each case posts the next message on countdownHandler. START sets 60 and posts TICK, TICK
		// updates the label and posts DELAYED, and DELAYED posts TICK again after 1000 ms, which
		// gives one label change per second.
		switch (what) {
		case CountdownHandler.MSG_START:
			setCountdown(60);
			// 60秒内不允许再次获取
			countdownHandler.sendEmptyMessage(CountdownHandler.MSG_TICK);
			getCodeButton.setEnabled(false);
			break;
		case CountdownHandler.MSG_DELAYED:
			countdownHandler.sendEmptyMessageDelayed(CountdownHandler.MSG_TICK, 1000L);
			break;
		case CountdownHandler.MSG_TICK:
			// Worked through, the labels run from (60) down to (2). Once countdownSeconds reaches
			// 1 the look-ahead is 0, so the else branch ends the loop and posts no further
			// message.
			if (peekNextCountdown() > 0) {
				String newText = "(" + decrementCountdown() + ")重新获取";
				getCodeButton.setText(newText);
				countdownHandler.sendEmptyMessage(CountdownHandler.MSG_DELAYED);
			} else {
				// The button is re-enabled only if the phone is still 11 characters and the captcha
				// is filled in. Otherwise the watchers enable it later.
				canRequestCode = true;
				getCodeButton.setText("重新获取");
				getCodeButton.setEnabled(canRequestCode && phoneValid && verifyCodeFilled);
			}
			break;
		}
	}

	/**
	 * 动态验证码登录
	 * 
	 */
	class SignInTask extends AsyncTask<List<NameValuePair>, Object, String> {
		/*
		 * remote API result
		 */
		private AccountResponse response;

		/*
		 * 
		 * 
		 * @param args
		 * 
		 * @return
		 */
		protected String sendRequest(List<NameValuePair>... args) {
			List<NameValuePair> nameValuePairs = null;
			if (args != null) {
				nameValuePairs = args[0];
			}
			ApiClient api = ApiClient.getInstance(QuickPhoneLoginActivity.this);
			response = api.quickSignIn(nameValuePairs);
			return response.status;
		}

		/*
		 * 
		 * 
		 * @param status
		 */
		protected void handleResult(String status) {
			// Success needs both an "ok" status and non-null data. The progress bar stays visible
			// and the button stays disabled while FetchUserTask loads the member, so only a
			// failure here resets them.
			if (status.equals("ok") && response.data != null) {
				// 加载用户数据
				new FetchUserTask().execute();
			} else {

				progressBar.setVisibility(View.GONE);
				registerButton.setEnabled(true);
				ErrorMessages errors = new ErrorMessages();
				CommonUtils.showToast(QuickPhoneLoginActivity.this,
						errors.getMessage(response.errorCode), Toast.LENGTH_SHORT);
			}
		}

		/*
		 * 
		 * 
		 * @param args
		 * 
		 * @return
		 */
		@Override
		protected String doInBackground(List<NameValuePair>... args) {
			return sendRequest(args);
		}

		@Override
		protected void onPostExecute(String status) {
			handleResult(status);
		}

	}

	/**
	 * 登录后加载用户数据
	 * 
	 */
	class FetchUserTask extends AsyncTask<Void, Object, String> {
		/*
		 * remote API result
		 */
		private AccountResult response;

		/*
		 * 
		 * 
		 * @param args
		 * 
		 * @return
		 */
		protected String fetchUser(Void... args) {
			// Runs on the background thread and keeps the result in response for handleResult.
			response = ApiFacade.getInstance(QuickPhoneLoginActivity.this)
					.getMemberInfo();
			return response.status;
		}

		/*
		 * 
		 * 
		 * @param status
		 */
		protected void handleResult(String status) {
			if (status.equals("ok") && response.data != null) {
				// The account is stored in ApiFacade and ServiceHolder before the login-ok
				// broadcast is sent and the screen finishes.
				ApiFacade.getInstance(QuickPhoneLoginActivity.this)
						.setAccount(response.data);
				// 加载成功后通知登录完成并关闭页面
				ServiceHolder.setService(response.data);
				Intent intent = new Intent("net.teldemex.tg.action.ACTION_LOGIN_OK");
				sendBroadcast(intent);
				finish();
			} else {
				// A failed member load resets the progress bar and sign-in button, so the user can
				// try again.
				progressBar.setVisibility(View.GONE);
				registerButton.setEnabled(true);
				ErrorMessages errors = new ErrorMessages();
				CommonUtils.showToast(QuickPhoneLoginActivity.this,
						errors.getMessage(response.errorCode), Toast.LENGTH_SHORT);
			}
		}

		/*
		 * 
		 * 
		 * @param args
		 * 
		 * @return
		 */
		@Override
		protected String doInBackground(Void... args) {
			return fetchUser(args);
		}

		@Override
		protected void onPostExecute(String status) {
			handleResult(status);
		}
	}
}
