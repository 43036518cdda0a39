/*
 * Follows an account top-up from the balance tile on MyAccountActivity through
 * AccountRechargeActivity and ConfirmRechargeOrderActivity to RechargeResultActivity. On the first
 * pay click no PayTask answer has been set and the flow ends in the user-cancelled toast with the
 * confirm screen still open; standInOnlyAnswer then makes PayTask report 9000. Even so, the
 * confirm screen finishes with result code 5 and the result screen shows failure, since the server
 * recorded no payment. The After hook calls standInOnlyReset so the answer set here cannot reach
 * another test.
 */
package net.teldemex.tg.function.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.useche.www.R;

import com.alipay.sdk.app.PayTask;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.MyAccountActivity;
import net.teldemex.tg.function.order.ConfirmRechargeOrderActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountRechargeActivityTest extends AppTestCase {

    /**
     * Runs after each test, clearing the PayTask answer set at the end of the test.
     */
    @After
    public void unpaidAgain() {
        PayTask.standInOnlyReset();
    }

    @Test
    public void aTopUpOrderGoesToItsChannelAndStaysUnpaid() throws Exception {
        login("zhangsan", "zhang123456");
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // The balance tile opens a dialog whose item 1 leads to the recharge screen.
        account.findViewById(R.id.account_remian_container).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AccountRechargeActivity recharge = next(account, AccountRechargeActivity.class);
        ((TextView) recharge.findViewById(R.id.text)).setText("50");
        recharge.findViewById(R.id.recharge).performClick();
        // The recharge order is created asynchronously, so the test waits for the recharge screen
        // to start something before taking it with next.
        waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);

        ConfirmRechargeOrderActivity confirm = next(recharge, ConfirmRechargeOrderActivity.class);
        // Top-up order numbers start with CZ, and the price shows the amount typed with the yuan
        // suffix, 50 becoming 50元.
        assertTrue(((TextView) confirm.findViewById(R.id.order_no)).getText().toString().startsWith("CZ"));
        assertEquals("50元", ((TextView) confirm.findViewById(R.id.price)).getText().toString());
        ViewGroup payments = (ViewGroup) confirm.findViewById(R.id.payment_list);
        waitFor(() -> payments.getChildCount() == 1); // only the channel the screen pays through
        assertEquals("支付宝", ((TextView) payments.getChildAt(0).findViewById(R.id.name)).getText().toString());
        confirm.findViewById(R.id.pay).performClick();
        // The first pay click ends in the cancel toast and the confirm screen stays open for
        // another try.
        waitFor(() -> ShadowToast.showedToast("用户中途取消操作"));
        assertFalse(confirm.isFinishing());

        // Alipay says paid only through its stand-in; the server never heard of a payment.
        PayTask.standInOnlyAnswer("9000", "", "");
        confirm.findViewById(R.id.pay).performClick();
        waitFor(confirm::isFinishing);
        // Result code 5 is what the confirm screen finishes with here; passing the same code with
        // request 1 to the recharge screen's onActivityResult must make it finish too.
        assertEquals(5, shadowOf(confirm).getResultCode());
        RechargeResultActivity result = next(confirm, RechargeResultActivity.class);
        // The label reads 支付失败 despite the 9000 answer, in line with the server having no payment.
        waitFor(() -> "支付失败".equals(((TextView) result.findViewById(R.id.label)).getText().toString()));
        recharge.onActivityResult(1, 5, null);
        assertTrue(recharge.isFinishing());
    }
}
