/*
 * Signs the user in by username and password, by QQ or by WeChat, and returns RESULT_OK to the
 * caller once a member profile has been fetched and stored. Each route runs an AsyncTask that
 * posts credentials and returns a status string. On "ok" with data, every route chains into
 * FetchProfileTask, which saves the account and finishes the screen. The QQ route passes through
 * SDK callbacks and the handler before QqLoginTask. The WeChat route waits for LoginReceiver to
 * get a broadcast carrying an auth code. The progress bar and login button follow the password
 * route, while loginDialog follows the social routes.
 */
package net.teldemex.tg;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.useche.www.R;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.common.views.MtAutoCompleteTextViewWithClearButton;
import net.teldemex.tg.common.views.MtEditTextWithClearButton;
import net.teldemex.tg.function.account.FindPasswordActivity;
import net.teldemex.tg.function.account.QuickPhoneLoginActivity;
import net.teldemex.tg.service.response.AccountResponse;
import net.teldemex.tg.service.response.AccountResult;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private MtAutoCompleteTextViewWithClearButton usernameInput;
    private MtEditTextWithClearButton passwordInput;
    private Button loginButton;

    private ImageView qqLoginButton;
    private View weixinLoginButton;

    private ProgressBar progressBar;

    private Class<?> redirectClass;

    private String username;
    private String password;

    private LoginReceiver receiver;

    private UserInfo userInfo;
    /**
     * QQ openid saved from the login callback so the handler can send it later with the nickname
     * fetched afterwards.
     */
    String openId;
    /**
     * Created during construction with this activity as its context, before onCreate runs.
     */
    final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * Static, so it is shared by all instances and replaced each time onCreate runs; loginWithQq
     * reads it.
     */
    public static QQAuth qqAuth;
    ProgressDialog loginDialog;
    public Tencent tencent;
    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there. Message 0 carries the QQ user-info JSON. A nickname plus the saved openId become the
     * form values for QqLoginTask. A response without a nickname shows an error toast and closes
     * loginDialog.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                JSONObject response = (JSONObject) msg.obj;
                if (response.has("nickname")) {
                    try {
                        String name = response.getString("nickname");
                        List<NameValuePair> values = new ArrayList<NameValuePair>();
                        values.add(new BasicNameValuePair("openid", openId));
                        values.add(new BasicNameValuePair("nickname", name));
                        QqLoginTask task = new QqLoginTask();
                        task.execute(values);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonUtils.showToast(LoginActivity.this, "QQ数据有误！", Toast.LENGTH_LONG);
                    loginDialog.cancel();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initLayout(R.layout.account_login);
        super.showTitleRes(R.string.login_signin);
        super.setupRightButton(getString(R.string.signup_signup));
        redirectClass = (Class<?>) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_CLAZZ");

        if (!"YOUR_WEIXIN_APP_ID".equals("0")) {
            wxApi.registerApp("YOUR_WEIXIN_APP_ID");
        }
        tencent = Tencent.createInstance("0", LoginActivity.this);
        qqAuth = QQAuth.createInstance("0", LoginActivity.this.getApplicationContext());
        // Registered once per instance and unregistered in onDestroy. It hears both the general
        // login-success broadcast and the WeChat auth-code broadcast.
        if (receiver == null) {
            receiver = new LoginReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("net.teldemex.tg.action.ACTION_LOGIN_OK");
            filter.addAction("net.teldemex.tg.action.ACTION_WXLOGIN_OK");
            registerReceiver(receiver, filter);
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen; it is paired with the onPause call below.
        com.umeng.analytics.MobclickAgent.onResume(LoginActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(LoginActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check matches the conditional registration in onCreate.
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    private void initViews() {
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        findViewById(R.id.quick_login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,
                        QuickPhoneLoginActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.find_password).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
                startActivity(intent);
            }
        });
        qqLoginButton = (ImageView) findViewById(R.id.qq_login);
        qqLoginButton.setOnClickListener(this);
        // Both sides are the same literal, so this branch always runs and the QQ button and title
        // view are hidden.
        if ("0".equals("0")) {
            findViewById(R.id.title).setVisibility(View.GONE);
            qqLoginButton.setVisibility(View.GONE);
        }
        progressBar = (ProgressBar) findViewById(R.id.login_progress);
        usernameInput = (MtAutoCompleteTextViewWithClearButton) findViewById(R.id.edit_username);
        passwordInput = (MtEditTextWithClearButton) findViewById(R.id.edit_password);
        weixinLoginButton = findViewById(R.id.weixin_login);
        weixinLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing waits on sendReq here. The WeChat route continues only when
                // LoginReceiver gets ACTION_WXLOGIN_OK with a code extra.
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                wxApi.sendReq(req);
            }
        });
        // The two literals differ, so this branch never runs and the WeChat button stays visible.
        if ("0".equals("YOUR_WEIXIN_APP_ID")) {
            findViewById(R.id.title).setVisibility(View.GONE);
            weixinLoginButton.setVisibility(View.GONE);
        }
        // The user cannot cancel it, so only the task and listener paths that call cancel()
        // dismiss it.
        loginDialog = new ProgressDialog(this);
        loginDialog.setMessage("正在为您登陆...");
        loginDialog.setCancelable(false);
    }

    @Override
    protected void handleAction(int actionId) {
        if (actionId == BACK_ID) {
            finish();

        }
        if (actionId == RIGHT_ACTION_ID) {
            CommonUtils.startSignup(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            // The network check comes before the fields are read, so a tap while offline only
            // shows a toast.
            if (!CommonUtils.isNetworkAvailable(LoginActivity.this)) {
                CommonUtils.showToastRes(this, R.string.tips_no_network, Toast.LENGTH_SHORT);
            } else {
                username = usernameInput.getText().toString();
                password = passwordInput.getText().toString();
                // Both fields must be non-empty. The button is disabled to block repeat submits
                // and is re-enabled only when the password or the profile request fails.
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    progressBar.setVisibility(View.VISIBLE);
                    loginButton.setEnabled(false);
                    PasswordLoginTask task = new PasswordLoginTask();
                    task.execute(username, password);
                } else {
                    Toast.makeText(this, R.string.error_320, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } else if (v == qqLoginButton) {
            // Overrides only onUserInfoReceived; cancel and error handling come from QqUiListener.
            // A response without an openid is dropped with no message.
            QqUiListener listener = new QqUiListener() {

                @Override
                protected void onUserInfoReceived(JSONObject response) {
                    if (response.has("openid")) {
                        try {
                            loginDialog.show();
                            openId = response.getString("openid");
                            loginWithQq(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            };
            tencent.loginWithOEM(this, "all", listener,
                    "10000144", "10000144", "xxxx");

        }

        // Every click, including the login and QQ buttons, is also passed to the base class
        // handler.
        super.onClick(v);
    }

    /**
     * Password route. The worker thread calls login and stores the response field, and
     * onPostExecute reads that same field on the main thread after the status comes back.
     */
    class PasswordLoginTask extends AsyncTask<String, Void, String> {

        private AccountResponse response;

        @Override
        protected String doInBackground(String... params) {
            return loginWithPassword(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onLoginResult(result);
        }

        protected String loginWithPassword(String... params) {
            response = ApiFacade.getInstance(LoginActivity.this).login(params[0], params[1]);
            return response.status;
        }

        protected void onLoginResult(String result) {
            // Success needs both an "ok" status and non-null data. Otherwise the button is
            // re-enabled and errorCode is turned into a message by ErrorMessages. This task has no
            // separate case for "server.netover", unlike the QQ and WeChat tasks.
            if (result.equals("ok") && response.data != null) {
                FetchProfileTask fetchProfileTask = new FetchProfileTask();
                fetchProfileTask.execute();
            } else {
                progressBar.setVisibility(View.GONE);
                loginButton.setEnabled(true);
                ErrorMessages message = new ErrorMessages();
                CommonUtils.showToast(LoginActivity.this, message.getMessage(response.errorCode), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * WeChat route: posts the wxcode values through ApiClient rather than ApiFacade, then
     * continues to FetchProfileTask on success.
     */
    class WeChatLoginTask extends AsyncTask<List<NameValuePair>, Void, String> {

        private AccountResponse response;

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return wxLoginRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onWxLoginResult(result);
        }

        protected String wxLoginRequest(List<NameValuePair>... params) {
            List<NameValuePair> values = null;
            // With no argument, null is passed to wechatLogin.
            if (params.length > 0) {
                values = params[0];
            }
            response = ApiClient.getInstance(LoginActivity.this).wechatLogin(values);

            return response.status;
        }

        protected void onWxLoginResult(String result) {
            if (result.equals("ok") && response.data != null) {
                FetchProfileTask fetchProfileTask = new FetchProfileTask();
                fetchProfileTask.execute();
            } else if (result.equals("server.netover")) {
                CommonUtils.showToastRes(LoginActivity.this, R.string.error_netover, Toast.LENGTH_SHORT);
                loginDialog.cancel();
            } else {
                ErrorMessages message = new ErrorMessages();
                CommonUtils.showToast(LoginActivity.this, message.getMessage(response.errorCode), Toast.LENGTH_SHORT);
                loginDialog.cancel();
            }
        }
    }

    /**
     * QQ route: same shape as WeChatLoginTask, but it posts openid and nickname through
     * ApiFacade.qqLogin.
     */
    class QqLoginTask extends AsyncTask<List<NameValuePair>, Void, String> {

        private AccountResponse response;

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return qqLoginRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onQqLoginResult(result);
        }

        protected String qqLoginRequest(List<NameValuePair>... params) {
            List<NameValuePair> values = null;
            if (params.length > 0) {
                values = params[0];
            }
            response = ApiFacade.getInstance(LoginActivity.this).qqLogin(values);

            return response.status;
        }

        protected void onQqLoginResult(String result) {
            if (result.equals("ok") && response.data != null) {
                FetchProfileTask fetchProfileTask = new FetchProfileTask();
                fetchProfileTask.execute();
            } else if (result.equals("server.netover")) {
                CommonUtils.showToastRes(LoginActivity.this, R.string.error_netover, Toast.LENGTH_SHORT);
                loginDialog.cancel();
            } else {
                ErrorMessages message = new ErrorMessages();
                CommonUtils.showToast(LoginActivity.this, message.getMessage(response.errorCode), Toast.LENGTH_SHORT);
                loginDialog.cancel();
            }
        }
    }

    /**
     * Final step shared by every route. It starts only after a login task has reported "ok" with
     * data, and it fetches member info with no arguments.
     */
    class FetchProfileTask extends AsyncTask<Void, Void, String> {

        private AccountResult profile;

        @Override
        protected String doInBackground(Void... params) {
            return fetchProfile(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onProfileResult(result);
        }

        protected String fetchProfile(Void... params) {
            ApiFacade apiFacade = ApiFacade.getInstance(LoginActivity.this);
            profile = apiFacade.getMemberInfo();
            return profile.status;
        }

        protected void onProfileResult(String result) {
            // On success the profile is stored in ApiFacade and ServiceHolder before finishing.
            // The launching intent is returned with RESULT_OK, so its extras go back to the
            // caller.
            if (result.equals("ok") && profile.data != null) {
                ApiFacade.getInstance(LoginActivity.this).setAccount(profile.data);
                ServiceHolder.setService(profile.data);
                loginDialog.cancel();
                setResult(RESULT_OK, getIntent());
                finish();
            } else {

                // Failure resets both the password controls and loginDialog, because any route can
                // end here.
                progressBar.setVisibility(View.GONE);
                loginButton.setEnabled(true);
                loginDialog.cancel();
                ErrorMessages message = new ErrorMessages();
                CommonUtils.showToast(LoginActivity.this, message.getMessage(profile.errorCode), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Requests QQ user info only when the static qqAuth holds a valid session. The answer is
     * handed to handler as message 0 so the nickname step runs on the main thread. Errors and
     * cancel from this request are ignored.
     */
    private void loginWithQq(JSONObject info) {
        if (qqAuth != null && qqAuth.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {
                }

                @Override
                public void onComplete(final Object response) {
                    Message msg = new Message();
                    msg.obj = response;
                    msg.what = 0;
                    handler.sendMessage(msg);

                }

                @Override
                public void onCancel() {
                }
            };
            userInfo = new UserInfo(this, qqAuth.getQQToken());
            userInfo.getUserInfo(listener);
        }
    }

    /**
     * Base SDK listener. Cancel and error show a toast and close loginDialog. onComplete casts the
     * response to JSONObject and forwards it to onUserInfoReceived, which does nothing unless a
     * subclass overrides it.
     */
    class QqUiListener implements IUiListener {

        @Override
        public void onCancel() {
            CommonUtils.showToast(LoginActivity.this, "用户中途取消操作", Toast.LENGTH_LONG);
            loginDialog.cancel();
        }

        @Override
        public void onComplete(Object response) {
            onUserInfoReceived((JSONObject) response);
        }

        @Override
        public void onError(UiError e) {
            CommonUtils.showToast(LoginActivity.this, "QQ登陆异常:" + e.errorDetail, Toast.LENGTH_LONG);
            loginDialog.cancel();
        }

        protected void onUserInfoReceived(JSONObject response) {

        }
    }

    /**
     * ACTION_LOGIN_OK closes this screen at once with RESULT_OK. ACTION_WXLOGIN_OK starts
     * WeChatLoginTask with the code sent as "wxcode"; a broadcast without a code is ignored.
     */
    class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("net.teldemex.tg.action.ACTION_LOGIN_OK")) {
                LoginActivity.this.setResult(RESULT_OK, getIntent());
                finish();
            } else if (action.equals("net.teldemex.tg.action.ACTION_WXLOGIN_OK")) {

                String code = intent.getStringExtra("net.teldemex.tg.intent.extra.CODE");
                if (code != null) {
                    loginDialog.show();
                    List<NameValuePair> values = new ArrayList<NameValuePair>();
                    values.add(new BasicNameValuePair("wxcode", code));
                    WeChatLoginTask task = new WeChatLoginTask();
                    task.execute(values);
                }
            }
        }
    }
}
