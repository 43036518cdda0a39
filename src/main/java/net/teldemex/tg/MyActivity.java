/*
 * Builds the "my" tab. It shows either a logged-out view with a login button and the count of
 * locally cached favorites, or a logged-in view with user name, level icon, balance, score and
 * feature entries. Whether an account is held in ServiceHolder decides which view is used.
 * RefreshUserTask fetches member info, updates ApiFacade and ServiceHolder and fills the count
 * badges, and resetLoadingState swaps the spinners back for counts. Child-screen results and a
 * token-error broadcast start refreshes, and after a login the favorites cached while logged out
 * are uploaded and then removed from the cache. Views and clicks are bound by AndroidAnnotations,
 * so setupViews runs only after the views are injected.
 */
package net.teldemex.tg;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.cache.CacheManager;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.function.cart.CartListActivity;
import net.teldemex.tg.function.game.shake.ShakeRedActivity;
import net.teldemex.tg.function.order.OrderListTabActivity;
import net.teldemex.tg.function.verify.VerifyCouponActivity;
import net.teldemex.tg.function.yungou.MyYungouActivity;
import net.teldemex.tg.service.model.Account;
import net.teldemex.tg.service.model.CollectionList;
import net.teldemex.tg.service.response.AccountResult;
import net.teldemex.tg.service.response.ApiResponse2;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * "我的" 页面
 */
@EActivity
public class MyActivity extends BaseActivity {

    @ViewById(R.id.qr_scanning)
    LinearLayout qrContainer;
    @ViewById(R.id.group_sign_container)
    LinearLayout mSignContainer;
    @ViewById(R.id.login)
    Button loginButton;
    @ViewById(R.id.has_not_login_container)
    LinearLayout notLoginContainer;
    @ViewById(R.id.logined_container)
    LinearLayout loggedInContainer;
    @ViewById(R.id.group_my_seller)
    LinearLayout mSellerContainer;
    @ViewById(R.id.seller_receipt)
    View mProceedContainer;
    @ViewById(R.id.seller_features)
    View mSellerFeatures;
    @ViewById(R.id.username)
    TextView usernameView;
    @ViewById(R.id.balance)
    TextView balanceView;
    @ViewById(R.id.lottery)
    LinearLayout lotteryContainer;
    @ViewById(R.id.lottery_count)
    TextView lotteryCountView;
    /**
     * With no id given, AndroidAnnotations looks this view up by the field name.
     */
    @ViewById
    TextView pointsView;
    @ViewById
    TextView scoreView;
    @ViewById(R.id.coupon)
    LinearLayout couponContainer;
    @ViewById(R.id.coupon_count_container)
    FrameLayout couponCountContainer;
    @ViewById(R.id.coupon_progress)
    ProgressBar couponProgress;
    @ViewById(R.id.favorite_container)
    LinearLayout favoriteContainer;
    @ViewById(R.id.favorite_count)
    TextView favoriteCountView;
    @ViewById(R.id.coupon_count)
    TextView couponCountView;
    @ViewById(R.id.favorite_progress)
    ProgressBar favoriteProgress;
    @ViewById(R.id.paid_order_count)
    TextView paidOrderCountView;
    @ViewById(R.id.wap_scanning)
    LinearLayout mTtttuangouContainer;
    @ViewById(R.id.group_order_container)
    LinearLayout mPaidOrderContainer;
    @ViewById(R.id.group_cart_container)
    LinearLayout mCartContainer;
    @ViewById(R.id.group_scoremall_container)
    LinearLayout scoremallContainer;

    /**
     * Built in setupViews and reused by SignInTask to show the sign-in message; its only button
     * cancels it.
     */
    AlertDialog messageDialog;

    /**
     * Registered in onCreate and unregistered in onDestroy, so token-error broadcasts reach this
     * screen for its whole lifetime, not only while it is visible.
     */
    TokenErrorReceiver tokenReceiver;
    private Context context = this;

    class TokenErrorReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {

            // On a token error the screen runs refreshUser, which does nothing unless an account
            // is still held.
            if (intent.getAction().equals("net.teldemex.tg.action.ACTION_TOKEN_ERROR"))
            {
                refreshUser();
            }

        }

    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initLayout(R.layout.fragment_user_main);
        showTextRes(R.string.menu_user);
		// The right title button is routed to handleAction, which opens the invite-friends screen.
		setupRightButton("邀请好友");
        tokenReceiver = new TokenErrorReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.teldemex.tg.action.ACTION_TOKEN_ERROR");

        registerReceiver(tokenReceiver, filter);
    }

    @Override
    protected void handleAction(int actionType)
    {
        if(actionType == RIGHT_ACTION_ID){
            CommonUtils.startInviteFriends(MyActivity.this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // tokenReceiver is assigned just before registerReceiver, so a non-null value means there
        // is a registration to undo.
        if (tokenReceiver != null)
    	   unregisterReceiver(tokenReceiver);
    }

	@Override
	protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Does nothing when logged out. Otherwise it first redraws from the held account, which also
	 * puts the count views into their loading state, and then fetches member info again.
	 */
	public void refreshUser() {
		if (ServiceHolder.hasService(this)) {
			updateViews();
			new RefreshUserTask().execute();
		}
	}


	@AfterViews
	void setupViews() {

		if ("1"
				.equals("0")) {
			mProceedContainer.setVisibility(View.GONE);
		}
		if ("1"
				.equals("0")) {
			findViewById(R.id.group_my_score).setVisibility(View.GONE);
		}

		if ("1"
				.equals("0")) {
			findViewById(R.id.group_shank_container).setVisibility(View.GONE);
		}

		if ("1"
				.equals("0")) {
			mSellerFeatures.setVisibility(View.GONE);
		}
		if ("0"
				.equals("1")) {
			scoremallContainer.setVisibility(View.GONE);
		}


		// Set as not cancelable, so back presses and outside taps do not close it; only its button
		// does.
		messageDialog = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						messageDialog.cancel();
					}
				}).create();

		// Must run after injection, since updateViews touches many injected fields.
		updateViews();
	}

	/**
	 * Returns true after starting the login screen when no account is held, so the caller must
	 * stop. False means a user is logged in.
	 */
	private boolean redirectIfNotLoggedIn() {
		if (!ServiceHolder.hasService(this)) {
			CommonUtils.startLogin(MyActivity.this);
			return true;
		}
		return false;
	}



	/**
	 * Chooses between the logged-in and logged-out layouts from ServiceHolder. When logged in, the
	 * coupon and favorite counts are replaced by spinners until RefreshUserTask ends in
	 * resetLoadingState, and name, level icon, balance and score come from the held account. When
	 * logged out, the favorites count is read from the local collection cache.
	 */
	private void updateViews() {
		Account account = ServiceHolder.getService(this);
		if (ServiceHolder.hasService(this)) {

			// The seller block is shown for a role name of "seller" or a roleId of "6". roleId
			// must be non-null before either test is reached, even the roleName one.
			if (account.roleId != null
					&& ("seller".equals(account.roleName) || account.roleId.equals("6"))) {
				mSellerContainer.setVisibility(View.VISIBLE);
			} else {
				mSellerContainer.setVisibility(View.GONE);
			}
			couponProgress.setVisibility(View.VISIBLE);
			favoriteProgress.setVisibility(View.VISIBLE);
			favoriteCountView.setVisibility(View.GONE);
			couponCountView.setVisibility(View.GONE);
			couponCountContainer.setVisibility(View.VISIBLE);
			usernameView.setText(account.userName);
			if(account.level != null){
                setUserLevelIcon(account.level);
            }
			
			// setHighlightedText gets both the full formatted sentence and the formatted amount
			// that appears inside it.
			CommonUtils.setHighlightedText(this, balanceView,
					String.format(getResources().getString(R.string.account_balance),
							CommonUtils.formatMoney(account.balance)),
                    CommonUtils.formatMoney(account.balance));

			// Score is optional; when it is null, scoreView keeps whatever text it already had.
			if (account.score != null) {
				CommonUtils.setHighlightedText(this, scoreView,
						String.format(getResources().getString(R.string.account_score), CommonUtils.formatMoney(account.score)),
                        CommonUtils.formatMoney(account.score));
			}
			loggedInContainer.setVisibility(View.VISIBLE);
			notLoginContainer.setVisibility(View.GONE);
			paidOrderCountView.setVisibility(View.GONE);
		} else {
			// getCollection never returns null, so an empty or missing cache shows 0 here.
			favoriteCountView.setText("" + getCollection().deals.size());
			mSellerContainer.setVisibility(View.GONE);
			notLoginContainer.setVisibility(View.VISIBLE);
			loggedInContainer.setVisibility(View.GONE);
			couponCountContainer.setVisibility(View.GONE);
			favoriteProgress.setVisibility(View.INVISIBLE);
			paidOrderCountView.setVisibility(View.GONE);
            lotteryCountView.setVisibility(View.GONE);
		}
	}

    /**
     * Looks up a drawable named ic_user_lv followed by the level, so level 3 gives ic_user_lv3,
     * and puts it to the right of the user name. getIdentifier returns 0 for a name that does not
     * exist, and 0 in this setter means no drawable, so an unknown level shows no icon.
     */
    private void setUserLevelIcon(int level)
    {
        Resources res = getResources();
        String pkg = getPackageName();
        String drawableName = "ic_user_lv" + level;
        int id = res.getIdentifier(drawableName, "drawable", pkg);
        usernameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0);
    }

    @Click
	void onLoginClick() {
		CommonUtils.startLogin(MyActivity.this);
	}

	@Click
	void onFavoriteClick()
	{
		CommonUtils.openFavorites(MyActivity.this);
	}

	/**
	 * Every listed entry needs a login. Without one, the login screen opens and no entry action
	 * runs.
	 */
	@Click({
		R.id.yungou_container,R.id.coupon, R.id.group_order_container,
		R.id.group_cart_container,R.id.group_sign_container,R.id.logined_container,
			R.id.group_shank_container,
			R.id.seller_features, R.id.wap_scanning,
			R.id.group_scoremall_container,
			R.id.seller_receipt, R.id.qr_scanning,R.id.lottery })
	public void myClick(View view) {
		if (redirectIfNotLoggedIn()) {
			return;
		}
		switch (view.getId()) {
		case R.id.logined_container:
            CommonUtils.startMyAccount(this);
			break;
        case R.id.group_shank_container:
            CommonUtils.openActivity(this, ShakeRedActivity.class);
            break;
		case R.id.group_order_container:
			CommonUtils.openActivity(this, OrderListTabActivity.class);
			break;
        case R.id.yungou_container:
        	CommonUtils.openActivity(this, MyYungouActivity.class);
			break;
        case R.id.qr_scanning:
			CommonUtils.startQrScan(this);
            break;
        case R.id.wap_scanning:
            CommonUtils.openActivity(this, VerifyCouponActivity.class);
			break;
        case R.id.coupon:
        	Intent intentCoupon = new Intent(this, CartListActivity.class);
        	intentCoupon.putExtra("net.teldemex.tg.intent.extra.ARG1", true);
        	startActivity(intentCoupon);
            break;
        // Sends the held account's id as the id parameter of the daily sign-in call; SignInTask
        // shows the outcome.
        case R.id.group_sign_container:
        	SignInTask mSignInTask = new SignInTask();
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("id", ServiceHolder
					.getService(this).id));
			mSignInTask.execute(data);
			break;
        case R.id.group_cart_container:
            CommonUtils.startCart(MyActivity.this);
            break;
        // This entry and the other web entries below open GeneralWebView with the current session
        // id appended as the token parameter, so the page uses the app's session.
        case R.id.seller_receipt:{
			Intent sellerReceipt = new Intent(this, GeneralWebView.class);
			sellerReceipt.putExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE", getResources()
					.getString(R.string.seller_receipt));
			sellerReceipt
					.putExtra(
							"net.teldemex.tg.intent.extra.EXTRA_URL",
							"https://www.shop.example/index.php?mod=wap&code=proceeds&appcode=YOUR_APP_CODE&token="
                            +ApiFacade.getInstance(MyActivity.this).getSessionId());
			startActivity(sellerReceipt);
            break;
        }
        case R.id.seller_features:{
			Intent sellerFeatures = new Intent(this, GeneralWebView.class);
            sellerFeatures.putExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE",
					getString(R.string.seller_features));
			sellerFeatures
					.putExtra(
							"net.teldemex.tg.intent.extra.EXTRA_URL",
							"https://www.shop.example/m.php?mod=seller&code=h5_seller_ckticket&appcode=YOUR_APP_CODE&token="+ApiFacade.getInstance(MyActivity.this).getSessionId());
			startActivity(sellerFeatures);
            break;
        }
        case R.id.lottery:
            CommonUtils.startLottery(this);
            break;
        case R.id.group_scoremall_container: {
        	Intent creditmall = new Intent(this, GeneralWebView.class);
            creditmall.putExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE",
					""
							+ getString(R.string.score_mall));
            creditmall
					.putExtra(
							"net.teldemex.tg.intent.extra.EXTRA_URL",
							"https://www.shop.example/index.php?mod=creditmall&code=goods&op=list&3g=1&appcode=YOUR_APP_CODE&token="
                            +ApiFacade.getInstance(MyActivity.this).getSessionId());

			startActivity(creditmall);
			break;
        }
        default:
            break;
		}
	}

	@Click
	void onMoreClick()
	{
		Intent intent = new Intent(MyActivity.this, MoreActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK is handled the same way after login or logout. With an account held, the user
		// data is fetched again and local favorites are uploaded; otherwise only the logged-out
		// layout is drawn. Code 5 matches what MyAccountActivity sets when the user leaves it by
		// back. Request codes are ignored.
		switch (resultCode) {
		case RESULT_OK:
			if (ServiceHolder.hasService(this)) {
				new RefreshUserTask().execute();
				syncCollection();
			} else {
				updateViews();
			}
			break;
		case 5:
			refreshUser();
			break;
        }
	}

	/**
	 * Redraws first, then starts one CollectionSyncTask per cached favorite, each sending that
	 * item's id as pid. For example, three cached favorites start three tasks, and then the cache
	 * entry is removed. The cache is cleared once the tasks are started, without waiting for them,
	 * and their statuses are never read.
	 */
	private void syncCollection() {
		updateViews();

        if (getCollection().deals.size() > 0)
        {
            for (int i = 0; i < getCollection().deals.size(); i++) {
                CollectionSyncTask syncTask = new CollectionSyncTask();
                final List<NameValuePair> data = new ArrayList<NameValuePair>();
                data.add(new BasicNameValuePair("pid", getCollection().deals.get(i).id));

                syncTask.execute(data);
            }

            clearCollection();
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Every back key event, down or up, goes to CommonUtils.handleBackKey and is consumed
		// here, so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonUtils.handleBackKey(this);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Sends one addCollection request in the background; with no argument, data stays null. There
	 * is no onPostExecute, so the returned status is dropped.
	 */
	class CollectionSyncTask extends AsyncTask<List<NameValuePair>, Void, String> {

		private ApiResponse2 result;

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			List<NameValuePair> data = null;
			if (params.length > 0) {
				data = params[0];
			}

			ApiFacade mApi = ApiFacade.getInstance(MyActivity.this);
			result = mApi.addCollection(data);
			return result.status;
		}
	}

    /**
     * Reads the collection cached under the key DataCache.collection and falls back to a new
     * CollectionList, so it never returns null.
     */
    private CollectionList getCollection() {
        CollectionList list = null;

        if ("DataCache.collection" != null && !TextUtils.isEmpty("DataCache.collection"))
            list = (CollectionList)CacheManager.getInstance(this).readCache("DataCache.collection");

        return list == null ? new CollectionList() : list;
    }

    /**
     * Removes the whole cached collection in one call, not single items.
     */
    private void clearCollection() {
        CacheManager.getInstance(this).clearCache("DataCache.collection");
    }


    /**
     * Shows a progress dialog while dailySignIn runs. On "ok", the response data becomes the text
     * of messageDialog. Any other status shows the ErrorMessages text for its error code.
     * Cancelling only dismisses the progress dialog.
     */
    class SignInTask extends AsyncTask<List<NameValuePair>, Void, String> {

        private ApiResponse2 signInResult;

        @Override
        protected void onPreExecute() {
            MyActivity.this.showProgressDialog("正在签到请稍后");
        }

        @Override
        protected void onCancelled() {
            MyActivity.this.dismissProgressDialog();
        }

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            List<NameValuePair> data = null;
            if (params.length > 0) {
                data = params[0];
            }

            signInResult = ApiClient
                    .getInstance(MyActivity.this).dailySignIn(data);
            return signInResult.status;
        }

        protected void onPostExecute(String s) {
            onSignInResult(s);
        }

        protected void onSignInResult(String result) {
            if (result.equals("ok")) {
                dismissProgressDialog();
                messageDialog.setMessage(signInResult.data);
                messageDialog.show();
            } else {
                dismissProgressDialog();
                ErrorMessages mErrorMessages = new ErrorMessages();
                CommonUtils.showToast(MyActivity.this, mErrorMessages.getMessage(signInResult.errorCode));
            }
        }

    }

    /**
     * Fetches member info and fills the count badges. Every path through onRefreshUserResult, and
     * cancellation, ends in resetLoadingState, so the spinners set by updateViews are replaced by
     * counts.
     */
    class RefreshUserTask extends AsyncTask<Void, Void, String> {
        private AccountResult accountResult;

        @Override
        protected void onCancelled() {
           resetLoadingState();
        }


        @Override
        protected String doInBackground(Void... v) {
            ApiFacade mApi = ApiFacade.getInstance(MyActivity.this);
            accountResult = mApi.getMemberInfo();
            return accountResult.status;
        }

        protected void onPostExecute(String s) {
            onRefreshUserResult(s);
        }

        protected void onRefreshUserResult(String result) {
            if (result.equals("ok") && accountResult.data != null) {

                // An "ok" response whose account id is "-1" is handled as an expired account. The
                // user is logged out locally and of any QQ session, and syncCollection then
                // redraws the logged-out layout.
                if (accountResult.data.id.equals("-1")) {
                    CommonUtils.showToast(MyActivity.this, "账号信息已失效,请重新登陆");
                    ApiFacade.getInstance(MyActivity.this).logout();
                    ServiceHolder.clear();

                    if (LoginActivity.qqAuth != null)
                    {
                        LoginActivity.qqAuth.logout(MyActivity.this);
                    }

                    syncCollection();
                    resetLoadingState();
                    return;
                }
                // Both stores are updated before the badges are filled, so screens that read
                // ServiceHolder later see the fresh account.
                ApiFacade.getInstance(MyActivity.this).setAccount(accountResult.data);
                ServiceHolder.setService(accountResult.data);

                lotteryCountView.setText(accountResult.data.lotteryCount+"");
                couponCountView.setText("" + accountResult.data.couponCount);
                paidOrderCountView.setText(""
                        + (accountResult.data.paidOrderCount + accountResult.data.paidOrderExtraCount));
                favoriteCountView.setText("" + accountResult.data.favoriteCount);
                pointsView.setText("" + accountResult.data.score);
                CommonUtils.setHighlightedText(MyActivity.this, balanceView,
                        String.format(getResources().getString(R.string.account_balance),
                                CommonUtils.formatMoney(accountResult.data.balance)),
                        CommonUtils.formatMoney(accountResult.data.balance));
                CommonUtils.setHighlightedText(MyActivity.this, scoreView,
                        String.format(getResources().getString(R.string.account_score), CommonUtils.formatMoney(accountResult.data.score)),
                        CommonUtils.formatMoney(accountResult.data.score));
            } else {
                // Any other status keeps the earlier counts and shows the ErrorMessages text for
                // accountResult.errorCode.
                ErrorMessages mErrorMessages = new ErrorMessages();
                CommonUtils.showToast(MyActivity.this,
                        mErrorMessages.getMessage(accountResult.errorCode), Toast.LENGTH_SHORT);
            }
            resetLoadingState();
        }
    }

    /**
     * Hides both spinners and shows every count view, including the lottery and paid-order counts
     * that updateViews hides. It runs whenever a refresh ends.
     */
    private void resetLoadingState() {
        lotteryCountView.setVisibility(View.VISIBLE);
        couponProgress.setVisibility(View.GONE);
        favoriteProgress.setVisibility(View.GONE);
        couponCountView.setVisibility(View.VISIBLE);
        paidOrderCountView.setVisibility(View.VISIBLE);
        favoriteCountView.setVisibility(View.VISIBLE);
    }

}
