/*
 * Shows the signed-in account's user name, bound phone and balance, and lets the user change
 * password or phone, manage addresses, top up the balance or log out. onCreate fills the views
 * from the account held in ServiceHolder, and every onResume starts a LoadAccountTask that fetches
 * member info, writes it back into ApiFacade and ServiceHolder and updates only the balance text.
 * Logout runs in a LogoutTask behind a non-cancelable progress dialog. On success it clears both
 * account stores, ends any QQ session and finishes with RESULT_OK. Leaving by the back key or the
 * title back action finishes with result code 5 instead.
 */
package net.teldemex.tg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import com.umeng.analytics.MobclickAgent;

import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.function.account.AccountRechargeActivity;
import net.teldemex.tg.service.model.Account;
import net.teldemex.tg.service.response.AccountResult;
import net.teldemex.tg.service.response.LogoutResult;

/**
 * 我的账户信息
 */
public class MyAccountActivity extends BaseActivity {
	
	private TextView userNameView;
	private TextView bindingPhoneView;
	private TextView hasBindedPhoneView;
	private Button logoutButton;
	/**
	 * Built once in initViews and reused; it is shown each time the balance row is tapped.
	 */
	private AlertDialog rechargeDialog;
	/**
	 * Shared by every LogoutTask. It is made non-cancelable so it cannot be dismissed while the
	 * logout request runs.
	 */
	private ProgressDialog logoutDialog;
	private TextView accountRemainMoneyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initLayout must run before initViews, since every findViewById there depends on the
		// inflated layout.
		super.initLayout(R.layout.user_admin_layout_new);
		showTitleRes(R.string.user_admin_label);
		initViews();
		// Draws the held account right away without a network call; onResume, which follows
		// onCreate, then starts the balance refresh.
		loadUserInfo();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every return to the screen, including the first show, so a balance changed in
		// another screen is fetched again each time.
		new LoadAccountTask().execute();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initViews() {
		userNameView = (TextView) findViewById(R.id.user_name);
		findViewById(R.id.modify_password_container).setOnClickListener(new ModifyPasswordClickListener());
		findViewById(R.id.account_remian_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rechargeDialog.show();
			}
		});
		// The index RechargeChoiceListener receives follows this array's order: 0 for the first
		// entry, 1 for the second.
		rechargeDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.choose_operation)
			.setItems(new String[]{"充值卡充值", "其他支付方式充值"}, new RechargeChoiceListener())
			.create();
		findViewById(R.id.modify_phone).setOnClickListener(new ModifyPhoneClickListener());
		hasBindedPhoneView = (TextView) findViewById(R.id.has_binded_phone);
		bindingPhoneView = (TextView) findViewById(R.id.binding_phone);
		accountRemainMoneyView = (TextView) findViewById(R.id.account_remain_money);
		findViewById(R.id.manage_consignee_address_container).setOnClickListener(new AddressClickListener());
		logoutButton = (Button) findViewById(R.id.logout);
		logoutButton.setOnClickListener(new LogoutClickListener());
		logoutDialog = new ProgressDialog(this);
		logoutDialog.setCancelable(false);
	}

	/**
	 * Reads only the locally held account; with none held, nothing is filled in. A null phone puts
	 * the not-bound label in hasBindedPhoneView, otherwise the formatted number goes to
	 * bindingPhoneView, so only one of the two is set. The balance is passed through formatMoney
	 * and gets a 元 suffix.
	 */
	private void loadUserInfo() {
		Account account = ServiceHolder.getService(this);
		if(account != null){
			userNameView.setText(account.userName);
			String phone = account.phone;
			if(account.phone == null){
				hasBindedPhoneView.setText(getString(R.string.user_admin_not_binded_phone));
			}else if(account.phone != null){
				bindingPhoneView.setText(CommonUtils.formatPhone(phone));
			}
			String balance = CommonUtils.formatMoney(account.balance) + "元";
			((TextView)findViewById(R.id.account_remain_money)).setText(balance);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child screen that finishes with RESULT_OK causes the held account to be read again,
		// whatever the request code. A bound phone is then shown as stored, without the
		// formatPhone step that loadUserInfo applies.
		switch(resultCode){
			case RESULT_OK:
				Account account = ServiceHolder.getService(this);
				if(account.phone != null){
					bindingPhoneView.setText(account.phone); 
				}
				break;
		}
	}
	
	@Override
	protected void handleAction(int actionType) {
		if(actionType == BACK_ID){
			// Result code 5 is the value MyActivity.onActivityResult handles by refreshing its
			// user data; the same pair is set in onKeyDown.
			setResult(5, new Intent(MyAccountActivity.this, MyActivity.class));
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Only the back key's down event finishes with code 5. Other keys, and the back key's up
		// event, go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			setResult(5, new Intent(MyAccountActivity.this, MyActivity.class));
			finish();
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	class AddressClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			CommonUtils.startConsigneeList(MyAccountActivity.this, null, 1);
		}
	}
	
	class ModifyPhoneClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			CommonUtils.startModifyPhone(MyAccountActivity.this);
		}
	}
	class ModifyPasswordClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			CommonUtils.startModifyPassword(MyAccountActivity.this);
		}
	}
	
	class LogoutClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			new LogoutTask(MyAccountActivity.this).execute();
		}
	}
	
	class RechargeChoiceListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the tapped item's index in the array built in initViews. Item 0 opens
			// GeneralWebView with the current session id appended as the token parameter; item 1
			// opens AccountRechargeActivity.
			switch(which){
			case 0:
				Intent i = new Intent(MyAccountActivity.this, GeneralWebView.class);
				i.putExtra("net.teldemex.tg.intent.extra.EXTRA_URL","http://www.shop.example/index.php?mod=wap&code=recharge&appcode=YOUR_APP_CODE&token="+ApiFacade.getInstance(MyAccountActivity.this).getSessionId());
				i.putExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE", "充值卡充值");
				startActivity(i);
				break;
			case 1:
				Intent intent = new Intent(MyAccountActivity.this, AccountRechargeActivity.class);
				startActivity(intent);
				break;
			}
			
		}
	}
	
	/**
	 * Refreshes only the balance. While the request runs, the balance text is hidden and the
	 * coupon_progress spinner is shown; both success and cancellation restore them.
	 */
	class LoadAccountTask extends AsyncTask<Void,Void,String>{
		private AccountResult accountResult;
		
		@Override
		protected void onPreExecute() {
			MyAccountActivity.this.accountRemainMoneyView.setVisibility(View.INVISIBLE);
			findViewById(R.id.coupon_progress).setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			ApiFacade mApi = ApiFacade.getInstance(MyAccountActivity.this);
			accountResult = mApi.getMemberInfo();
			// The status goes to onPostExecute on the UI thread, and accountResult keeps the full
			// response for onAccountFetched.
			return accountResult.status;
		}
		
		protected void onPostExecute(String s) {
			onAccountFetched(s);
		}
		
		@Override
		protected void onCancelled() {
			MyAccountActivity.this.accountRemainMoneyView.setVisibility(View.VISIBLE);
			findViewById(R.id.coupon_progress).setVisibility(View.GONE);
		}
		
		protected void onAccountFetched(String result){
			findViewById(R.id.coupon_progress).setVisibility(View.GONE);
			MyAccountActivity.this.accountRemainMoneyView.setVisibility(View.VISIBLE);
			// Only an "ok" status with data changes anything. Any other status just restores the
			// views and leaves the old balance on screen.
			if(result.equals("ok") && accountResult.data != null){
				// Both stores are updated, so later screens that read ServiceHolder see the fresh
				// account.
				ApiFacade.getInstance(MyAccountActivity.this).setAccount(accountResult.data);
				ServiceHolder.setService(accountResult.data);
				MyAccountActivity.this.accountRemainMoneyView.setText(CommonUtils.formatMoney(accountResult.data.balance)+"元");
			}
		}
	}
	
	/**
	 * 执行注销的异步操作
	 *
	 */
	class LogoutTask extends AsyncTask<Void,Void,String>{
		private LogoutResult logoutResult;
		private Context context;

		public LogoutTask(Context ctx) {
			this.context = ctx;
		}

		@Override
		protected void onPreExecute() {
			logoutDialog.setMessage("正在登出账户...");
			logoutDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			ApiFacade mApi = ApiFacade.getInstance(MyAccountActivity.this);
			logoutResult = mApi.requestLogout();
			return logoutResult.status;
		}

		protected void onPostExecute(String s) {
			onLogoutResult(s);
		}

		protected void onLogoutResult(String result){
			// On success the local session is dropped in ApiFacade and ServiceHolder before
			// finishing, and RESULT_OK makes MyActivity redraw its logged-out layout.
			if(result.equals("ok") && logoutResult.data != null){
				ApiFacade.getInstance(MyAccountActivity.this).logout();
				ServiceHolder.clear();
				logoutDialog.cancel();
				// The QQ session is ended only when LoginActivity holds one.
				if (LoginActivity.qqAuth != null)
				{
					LoginActivity.qqAuth.logout(MyAccountActivity.this);
				}
				Intent intent = new Intent(MyAccountActivity.this, MyActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			}else if(result.equals("server.netover")){
				logoutDialog.cancel();
				CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);

			}else{
				logoutDialog.cancel();
				ErrorMessages mErrorMessages = new ErrorMessages();
				CommonUtils.showToast(context, mErrorMessages.getMessage(logoutResult.errorCode), Toast.LENGTH_SHORT);

			}
		}
	}
}
