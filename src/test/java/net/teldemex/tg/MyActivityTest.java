/*
 * Robolectric tests of the "mine" tab while it is hosted in the main tab screen. Before each test
 * a session is started, the tab screen is built, the mine tab is checked, and the embedded hub is
 * fetched from the local activity manager under the id "mine". Logging in from the hub follows a
 * fixed path. The login request recorded on the tab screen is checked, the inherited helper logs
 * in, and the RESULT_OK is handed straight to the hub's onActivityResult. The test then waits for
 * coupon_progress to disappear. Several tests change server-side data, such as favourites and
 * passwords, through the ApiFacade singleton.
 */
package net.teldemex.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.useche.www.R;

import java.util.Arrays;

import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.function.account.UserModifyPassword;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The "Mine" tab, its daily sign-in, the account screen it opens and the password change. */
public class MyActivityTest extends AppTestCase {

    /**
     * The hub runs inside this activity, so requests the hub starts for a result are read from
     * this activity's shadow, not from the hub's.
     */
    private MainTabActivityb main;
    private MyActivity_ mine;

    @Before
    public void openMine() {
        // The session comes first, before any screen is built.
        startSession();
        main = Robolectric.buildActivity(MainTabActivityb.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.main_tabs)).check(R.id.tab_mine);
        // The lookup runs after the tab is checked, so it returns the hub that the selection
        // opened.
        mine = (MyActivity_) main.getLocalActivityManager().getActivity("mine");
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private boolean shown(int id) {
        return mine.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Logs a member in from the hub's button and hands the answer back as the group does. */
    private void loginFromHub(String userName, String password) throws InterruptedException {
        mine.findViewById(R.id.login).performClick();
        // The request was recorded on the tab screen, which is why main is shadowed here rather
        // than mine.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), request.getComponent().getClassName());
        login(userName, password);
        // The request intent is passed back as the result data with request code 0 and RESULT_OK,
        // the way the tab group relays a finished login.
        mine.onActivityResult(0, Activity.RESULT_OK, request);
        // The coupon spinner disappearing marks the end of the member refresh that the result
        // starts.
        waitFor(() -> mine.findViewById(R.id.coupon_progress).getVisibility() == View.GONE);
    }

    @Test
    public void theHubShowsTheMemberOnceLoggedIn() throws Exception {
        assertTrue(shown(R.id.has_not_login_container));
        loginFromHub("shop", "shop123456");
        assertFalse(shown(R.id.has_not_login_container));
        assertEquals("shop", text(mine, R.id.username));
        // The balance is shown with its label and the 元 suffix, so a zero balance reads "余额：0元".
        assertEquals("余额：0元", text(mine, R.id.balance));
        // shop has a seller role, so the seller group is visible.
        assertTrue(shown(R.id.group_my_seller));
    }

    @Test
    public void aMemberWithARoleIdAndNoRoleNameIsShownAsNoSeller() throws Exception {
        loginFromHub("zhaoliu", "zhaoliu123456"); // the data gives him a role id alone
        assertEquals("zhaoliu", text(mine, R.id.username));
        // Without a role name the seller group stays hidden, even though a role id is present.
        assertFalse(shown(R.id.group_my_seller));
    }

    @Test
    public void theHubCountsTheMembersOwnCouponsOrdersLotteriesFavouritesAndScore() throws Exception {
        loginFromHub("lisi", "lisi123456");
        // The favourite is stored on the server before the refresh, so the counts read afterwards
        // include it.
        ApiFacade.getInstance(app()).addCollection(Arrays.<NameValuePair>asList(new BasicNameValuePair("pid", "102")));
        mine.refreshUser();
        waitFor(() -> mine.findViewById(R.id.coupon_progress).getVisibility() == View.GONE);
        // Joined in tile order: coupons 2, paid orders 1, lotteries 1, favourites 1, score 20.
        assertEquals("2 1 1 1 20", String.join(" ", text(mine, R.id.coupon_count), text(mine, R.id.paid_order_count),
                text(mine, R.id.lottery_count), text(mine, R.id.favorite_count), text(mine, R.id.pointsView)));
    }

    @Test
    public void theDailySignInCountsOncePerDay() throws Exception {
        loginFromHub("shop", "shop123456");
        // The first sign-in of the day answers with a dialog that awards 5 points.
        mine.findViewById(R.id.group_sign_container).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "签到成功，获得5积分".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // A second sign-in on the same day shows only a toast.
        mine.findViewById(R.id.group_sign_container).performClick();
        waitFor(() -> ShadowToast.showedToast("今天已经签到过了"));
    }

    @Test
    public void theAccountScreenShowsTheMemberAndLogsOut() throws Exception {
        loginFromHub("shop", "shop123456");
        mine.findViewById(R.id.logined_container).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Built from the hub's request intent, so the account screen receives what the hub sent.
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class, request).setup().get();
        waitFor(() -> account.findViewById(R.id.coupon_progress).getVisibility() == View.GONE);
        assertEquals("shop", text(account, R.id.user_name));
        assertEquals("0元", text(account, R.id.account_remain_money));
        // The bound phone keeps its first three and last four digits and masks the middle four.
        assertEquals("139****0003", text(account, R.id.binding_phone));

        // Logging out must finish the screen with RESULT_OK, drop the stored service, and reset
        // the member id to "-1".
        account.findViewById(R.id.logout).performClick();
        waitFor(account::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        assertFalse(ServiceHolder.hasService(app()));
        assertEquals("-1", ApiFacade.getInstance(app()).getMemberInfo().data.id);
        // A null result is enough for the hub to return to its logged-out view.
        mine.onActivityResult(0, Activity.RESULT_OK, null);
        assertTrue(shown(R.id.has_not_login_container));
    }

    /**
     * The new password goes into both new fields, so the confirmation always matches and only the
     * current password decides the outcome.
     */
    private static void submit(UserModifyPassword screen, String current, String fresh) {
        ((TextView) screen.findViewById(R.id.current_password)).setText(current);
        ((TextView) screen.findViewById(R.id.new_password)).setText(fresh);
        ((TextView) screen.findViewById(R.id.again_new_password)).setText(fresh);
        screen.findViewById(R.id.submit).performClick();
    }

    @Test
    public void thePasswordChangesOnlyWithTheCurrentOne() throws Exception {
        login("lisi", "lisi123456");
        // Built without an intent, straight after login, without going through the hub.
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        account.findViewById(R.id.modify_password_container).performClick();
        UserModifyPassword screen = next(account, UserModifyPassword.class);

        submit(screen, "wrong-password", "lisi654321");
        // A wrong current password only shows a dialog; the screen stays open, so the same screen
        // is submitted again.
        waitFor(() -> "当前密码不正确".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        submit(screen, "lisi123456", "lisi654321");
        waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.user_info_modify_success), ShadowToast.getTextOfLatestToast());

        ApiFacade api = ApiFacade.getInstance(app());
        // The old password is now refused with the error code "account.password".
        assertEquals("account.password", api.login("lisi", "lisi123456").errorCode);
        assertEquals("ok", api.login("lisi", "lisi654321").status);
        // The password is changed back so that later logins as lisi with the first password still
        // succeed.
        assertEquals("ok", api.changePassword(Arrays.<NameValuePair>asList( // back as the data has it
                new BasicNameValuePair("scrap_password", "lisi654321"),
                new BasicNameValuePair("fresh_password", "lisi123456"),
                new BasicNameValuePair("confi_password", "lisi123456"))).status);
    }
}
