/*
 * Drives phone-number sign-up: the user enters a phone number and an image captcha, requests an
 * SMS code, then submits the code, a password and the invite field. The get-code button is enabled
 * only while three flags agree: the phone has 11 characters, the captcha is non-empty, and no
 * resend countdown is running. A successful send starts a 60-step countdown fed back through
 * onTimerTick. Submitting runs a chain of background tasks: RegisterTask, then LoginTask with the
 * same phone and password, then FetchUserTask, which stores the account, broadcasts a login-ok
 * action and closes the screen. A failure at any step hides the progress bar and re-enables the
 * register button.
 */
package net.teldemex.tg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.common.views.MtAutoCompleteTextViewWithClearButton;
import net.teldemex.tg.common.views.MtEditTextWithClearButton;
import net.teldemex.tg.function.account.EmailRegisterActivity;
import net.teldemex.tg.service.response.AccountResult;
import net.teldemex.tg.service.response.AccountResponse;
import net.teldemex.tg.service.response.ApiResponse2;
import net.teldemex.tg.service.response.ProductInfo;
import net.teldemex.tg.telbind.CountdownHandler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends BaseActivity implements
        View.OnClickListener, CountdownHandler.CountdownListener {

    /**
     * Timer whose messages come back to onTimerTick once initViews registers this activity as its
     * listener; it drives the resend countdown.
     */
    private CountdownHandler countdownHandler = new CountdownHandler();
    /**
     * Remaining countdown steps; set to 60 on start and lowered by one on each tick.
     */
    private int countdown = 0;
    /**
     * Becomes true only after a successful SMS send and is never reset, so validateForm blocks
     * registration until at least one code has been sent.
     */
    private boolean codeSent = false;
    /**
     * Together with verifyCodeFilled and codeRetryable, decides whether the get-code button is
     * enabled; both text watchers and the end of the countdown recompute the same conjunction.
     */
    private boolean phoneValid = false;
    private boolean verifyCodeFilled = false;
    /**
     * False from a successful send until the countdown runs out, which keeps the get-code button
     * disabled even while the phone and captcha fields change.
     */
    private boolean codeRetryable = true;

    private Button registerButton;
    private ProgressBar progressBar;
    private MtAutoCompleteTextViewWithClearButton phoneField;
    private MtAutoCompleteTextViewWithClearButton codeField;
    private MtEditTextWithClearButton passwordField;
    private MtEditTextWithClearButton inviteField;
    /**
     * Non-cancelable error dialog built once and reused for every failed code request; its title
     * and message are replaced before each show.
     */
    private AlertDialog dialog;

    private EditText verifyCodeField;
    private ImageView captchaImage;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private Button getCodeButton;
    private TextView emailRegisterLink;
    private CheckBox agreementCheckBox;
    private TextView agreementLink;

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    /**
     * Returns the value before decrementing, so the label shows the current count and the field
     * drops by one afterwards.
     */
    public int decrementCountdown() {
        return countdown--;
    }

    /**
     * Looks one step ahead without changing the field; with countdown at 1 this returns 0, which
     * ends the countdown in onTimerTick.
     */
    public int countdownRemaining() {
        return countdown - 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initLayout(R.layout.account_register);
        showTitle(getString(R.string.signup_signup));

        // The email-registration title button appears only when the application has city-district
        // data and that data enables email registration.
        if (((TeldeMexApplication) getApplication()).getCityDistricts() != null
                && ((TeldeMexApplication) getApplication()).getCityDistricts().emailRegisterEnabled == true) {
            setupRightButton(getString(R.string.email_register));
        }
        initViews();
    }

    private void initViews() {
        registerButton = (Button) findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);

        // initialise countdown handler
        countdownHandler.setListener(this);

        imageLoader = ImageLoader.getInstance();
        // Caching is off in memory and on disk, so each displayImage call for the captcha URL
        // loads a new image rather than a cached one.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defalut_image_square)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
                .showImageOnFail(R.drawable.list_thumbnail_none_m)
                .cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();
        agreementCheckBox = (CheckBox) findViewById(R.id.user_agreement_checkbox);
        agreementLink = (TextView) findViewById(R.id.user_agreement_text_link);
        agreementLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementLink.getPaint().setAntiAlias(true);
        agreementLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the in-app web view, passing the agreement title and page URL as extras.
                Intent intent = new Intent(RegisterActivity.this,
                        GeneralWebView.class);
                intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE",
                        RegisterActivity.this.getResources().getString(R.string.mt_user_agreement));
                intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_URL",
                        "http://www.app.example/index.php?mod=wap&code=register&op=agreement");
                RegisterActivity.this.startActivity(intent);
            }
        });

        verifyCodeField = (EditText) findViewById(R.id.verify_code);
        captchaImage = (ImageView) findViewById(R.id.image);
        inviteField = (MtEditTextWithClearButton) findViewById(R.id.edit_invita);
        getCodeButton = (Button) findViewById(R.id.get_code);
        emailRegisterLink = (TextView) findViewById(R.id.register);
        emailRegisterLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches to email registration and finishes this screen, so back does not return
                // here.
                Intent intent = new Intent(RegisterActivity.this,
                        EmailRegisterActivity.class);
                RegisterActivity.this.startActivity(intent);
                RegisterActivity.this.finish();
            }
        });
        // Same condition as the title button in onCreate; otherwise the link keeps the visibility
        // set in the layout.
        if (((TeldeMexApplication) getApplication()).getCityDistricts() != null
                && ((TeldeMexApplication) getApplication()).getCityDistricts().emailRegisterEnabled == true) {
            emailRegisterLink.setVisibility(View.VISIBLE);
        }
        // Sends the phone number and the captcha text as "phone" and "seccode"; the button can
        // only be tapped while phoneValid, verifyCodeFilled and codeRetryable all hold.
        getCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SendCodeTask sendCodeTask = new SendCodeTask(
                        RegisterActivity.this);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("phone", phoneField.getText()
                        .toString()));
                params.add(new BasicNameValuePair("seccode", verifyCodeField
                        .getText().toString()));
                sendCodeTask.execute(params);
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.register_progress);

        codeField = (MtAutoCompleteTextViewWithClearButton) findViewById(R.id.edit_code);

        passwordField = (MtEditTextWithClearButton) findViewById(R.id.edit_password);
        phoneField = (MtAutoCompleteTextViewWithClearButton) this.findViewById(R.id.edit_phone);
        phoneField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the trimmed length is checked: exactly 11 characters marks the phone valid,
                // so 10 or 12 characters disable the button, while 11 characters with surrounding
                // spaces still pass.
                if (s == null || s.toString().trim().length() != 11) {
                    phoneValid = false;
                    getCodeButton.setEnabled(false);
                } else {
                    phoneValid = true;
                    // Enabling also requires captcha text and no running countdown; disabling
                    // above needs no such check.
                    getCodeButton.setEnabled(phoneValid && codeRetryable && verifyCodeFilled);

                }
            }
        });

        verifyCodeField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-blank captcha text counts as filled; its content is not checked here.
                if (s == null || s.toString().trim().length() <= 0) {
                    verifyCodeFilled = false;
                    getCodeButton.setEnabled(false);
                } else {
                    verifyCodeFilled = true;
                    getCodeButton.setEnabled(phoneValid && codeRetryable && verifyCodeFilled);
                }
            }
        });

        // Built once here and reused by SendCodeTask; the positive button only cancels it.
        dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                RegisterActivity.this.dialog.cancel();
                            }
                        }).create();

        // Loads the first captcha as the screen opens; the user types its text into
        // verifyCodeField, which is sent as seccode with the code request.
        imageLoader.displayImage(ApiUrls.getInstance(this).getSeccodeUrl(), captchaImage, imageOptions);
        // tapping the captcha reloads it
        captchaImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageLoader.displayImage(ApiUrls.getInstance(RegisterActivity.this).getSeccodeUrl(),
                        captchaImage, imageOptions);
            }
        });
    }

    @Override
    protected void handleAction(int action) {
        // RIGHT_ACTION_ID behaves like the email link: it opens email registration and closes this
        // screen.
        if (action == BACK_ID) {
            finish();
        }
        if (action == RIGHT_ACTION_ID) {
            Intent intent = new Intent(RegisterActivity.this,
                    EmailRegisterActivity.class);
            RegisterActivity.this.startActivity(intent);
            RegisterActivity.this.finish();
        }
    }

    /**
     * Register taps are validated, then the progress bar is shown and the button disabled before
     * RegisterTask starts, so a second tap cannot start a parallel registration. super.onClick
     * runs for every click, including the register button.
     */
    @Override
    public void onClick(View v) {
        if (v == registerButton) {
            if(validateForm()) {
                progressBar.setVisibility(View.VISIBLE);
                registerButton.setEnabled(false);

                RegisterTask task = new RegisterTask();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("phone", phoneField.getText()
                        .toString()));
                params.add(new BasicNameValuePair("vfcode", codeField.getText()
                        .toString()));
                params.add(new BasicNameValuePair("password",
                        passwordField.getText().toString()));
                // The invite field text is always sent as "hometel", even when empty.
                params.add(new BasicNameValuePair("hometel", inviteField.getText()
                        .toString()));
                task.execute(params);
            }

        }

        super.onClick(v);
    }

    /**
     * Checks run in order and stop at the first failure with a toast: non-blank phone, a code sent
     * and entered, non-blank password, a password of at least 7 characters, and the agreement
     * checked. For example, a sent code with password "abc123" fails at the length check. The
     * phone length is checked only by the get-code watcher, not here.
     */
    private Boolean validateForm() {
        // check phone
        if (phoneField.getText() != null
                && !phoneField.getText().toString().trim().equals("")) {
            if (!codeSent || codeField.getText().toString().length() < 1) {
                CommonUtils.showToast(this, R.string.signup_send_first,
                        Toast.LENGTH_LONG);
                return false;
            }
            if (passwordField.getText() == null
                    || passwordField.getText().toString().trim().equals("")) {
                CommonUtils.showToast(this, "密码不能为空！", Toast.LENGTH_SHORT);
                return false;
            }
            // Length is measured on the untrimmed text, so surrounding spaces count toward the 7.
            if (!(passwordField.getText().toString().length() >= 7)) {
                CommonUtils.showToast(this, "密码不能少于7位！", Toast.LENGTH_SHORT);
                return false;
            }
            if (!agreementCheckBox.isChecked()) {
                CommonUtils.showToast(this, "您还没有接受用户协议",
                        Toast.LENGTH_SHORT);
                return false;
            }
        } else {
            CommonUtils.showToast(this, "手机号不能为空！", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Second step of the chain: logs in with params[0] as the phone and params[1] as the password,
     * as passed by RegisterTask.
     */
    class LoginTask extends AsyncTask<String, Void, String> {
        private AccountResponse response;

        @Override
        protected String doInBackground(String... params) {
            return login(params);
        }

        protected String login(String... params) {
            response = ApiFacade.getInstance(RegisterActivity.this).login(
                    params[0], params[1]);
            return response.status;
        }

        @Override
        protected void onPostExecute(String result) {
            onLoginResult(result);
        }

        /**
         * On "ok" with data, continues to FetchUserTask and leaves the progress bar showing;
         * otherwise shows the server message mapped by ErrorMessages and unlocks the form.
         */
        protected void onLoginResult(final String result) {
            if (result.equals("ok") && response.data != null) {
                new FetchUserTask().execute();
            } else {
                ErrorMessages error = new ErrorMessages();
                CommonUtils.showToast(RegisterActivity.this,
                        error.getMessage(response.message),
                        Toast.LENGTH_SHORT);

                progressBar.setVisibility(View.GONE);
                registerButton.setEnabled(true);
            }
        }
    }

    /**
     * Final step of the chain: loads the member info of the account that was just logged in.
     */
    class FetchUserTask extends AsyncTask<Void, Void, String> {
        private AccountResult response;

        @Override
        protected String doInBackground(Void... params) {
            return fetchUser(params);
        }

        protected String fetchUser(Void... params) {
            response = ApiFacade.getInstance(RegisterActivity.this)
                    .getMemberInfo();
            return response.status;
        }

        @Override
        protected void onPostExecute(String result) {
            onUserFetched(result);
        }

        /**
         * On success the account is stored in ApiFacade and ServiceHolder before the login-ok
         * broadcast is sent, and the activity then finishes. The progress bar and button are reset
         * in both branches.
         */
        protected void onUserFetched(String result) {
            if (result.equals("ok") && response.data != null) {
                ApiFacade.getInstance(RegisterActivity.this).setAccount(
                        response.data);
                ServiceHolder.setService(response.data);
                Intent intent = new Intent("net.teldemex.tg.action.ACTION_LOGIN_OK");
                RegisterActivity.this.sendBroadcast(intent);
                RegisterActivity.this.finish();
            } else {
                ErrorMessages error = new ErrorMessages();
                CommonUtils.showToast(RegisterActivity.this,
                        error.getMessage(response.message),
                        Toast.LENGTH_SHORT);

            }
            progressBar.setVisibility(View.GONE);
            registerButton.setEnabled(true);
        }
    }

    /**
     * First step of the chain: posts the form fields built in onClick to the phone registration
     * call.
     */
    class RegisterTask extends AsyncTask<List<NameValuePair>, Void, String> {
        private ProductInfo response;

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return registerAccount(params);
        }

        protected String registerAccount(List<NameValuePair>... params) {
            // With no arguments the body stays null and is passed on as null.
            List<NameValuePair> body = null;
            if (params != null) {
                body = params[0];
            }
            response = ApiClient.getInstance(RegisterActivity.this)
                    .registerByPhone(body);
            return response.status;
        }

        @Override
        protected void onPostExecute(String result) {
            onRegisterResult(result);
        }

        protected void onRegisterResult(String result) {
            // Success needs both status "ok" and non-null data; the typed phone and password are
            // then reused to log in, so the new user is signed in without a second form.
            if (result.equals("ok") && response.data != null) {
                CommonUtils.showToast(RegisterActivity.this, "注册成功",
                        Toast.LENGTH_SHORT);
                String[] params = {phoneField.getText().toString(), passwordField
                        .getText().toString()};
                new LoginTask().execute(params);
            } else {
                progressBar.setVisibility(View.GONE);
                registerButton.setEnabled(true);
                ErrorMessages error = new ErrorMessages();
                CommonUtils.showToast(RegisterActivity.this,
                        error.getMessage(response.message),
                        Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Requests an SMS code while a progress dialog is shown; the dialog is dismissed both on
     * completion and on cancellation.
     */
    class SendCodeTask extends AsyncTask<List<NameValuePair>, Void, String> {
        private ApiResponse2 response;
        private Context context;

        public SendCodeTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            RegisterActivity.this.showProgressDialog(RegisterActivity.this
                    .getString(R.string.phonebinder_verify));
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return sendVerifyCode(params);
        }

        protected String sendVerifyCode(List<NameValuePair>... params) {
            List<NameValuePair> body = null;
            if (params != null) {
                body = params[0];
            }
            response = ApiClient.getInstance(context)
                    .sendSmsCode(body);
            return response.status;
        }

        @Override
        protected void onPostExecute(String result) {
            onVerifyCodeResult(result);
        }

        /**
         * There are three outcomes. "ok" marks the code as sent and starts the countdown,
         * "server.netover" shows the network error toast, and anything else shows the server
         * message in the shared dialog. Only success changes codeSent and codeRetryable, so a
         * failed request leaves the get-code button as it was for another try.
         */
        protected void onVerifyCodeResult(String result) {
            RegisterActivity.this.dismissProgressDialog();
            if (result.equals("ok")) {
                codeSent = true;
                codeRetryable = false;
                CommonUtils.showToast(context,
                        R.string.pay_check_msg, Toast.LENGTH_LONG);
                // start the resend countdown
                countdownHandler.sendEmptyMessage(CountdownHandler.MSG_START);
            } else if (result.equals("server.netover")) {
                CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
            } else {
                ErrorMessages error = new ErrorMessages();
                dialog.setTitle("获取验证码失败");
                dialog.setMessage(error.getMessage(response.message));
                dialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            RegisterActivity.this.dismissProgressDialog();
            super.onCancelled();
        }

    }

    // 0: start a 60 second countdown, 1: schedule the next tick, 2: tick
    @Override
    public void onTimerTick(int what) {
        // Each MSG_TICK posts MSG_DELAYED immediately, and MSG_DELAYED schedules the next MSG_TICK
        // 1000 ms later, giving one label update per second.
        switch (what) {
            case CountdownHandler.MSG_START:
                setCountdown(60);
                countdownHandler.sendEmptyMessage(CountdownHandler.MSG_TICK);
                getCodeButton.setEnabled(false);
                break;
            case CountdownHandler.MSG_DELAYED:
                countdownHandler.sendEmptyMessageDelayed(CountdownHandler.MSG_TICK, 1000L);
                break;
            case CountdownHandler.MSG_TICK:
                // Starting from 60, the label reads (60) down to (2); when countdown reaches 1,
                // countdownRemaining returns 0 and the else branch runs about 59 seconds after the
                // start.
                if (countdownRemaining() > 0) {
                    String val = "(" + String.valueOf(decrementCountdown()) + ")重新获取";
                    getCodeButton.setText(val);

                    countdownHandler.sendEmptyMessage(CountdownHandler.MSG_DELAYED);
                } else {

                    // Re-enabling still honours the current phone and captcha fields, so a cleared
                    // field keeps the button off.
                    codeRetryable = true;
                    getCodeButton.setText("重新获取");
                    getCodeButton
                            .setEnabled(phoneValid && codeRetryable
                                    && verifyCodeFilled );
                }

                break;
            default:
                break;
        }
    }
}
