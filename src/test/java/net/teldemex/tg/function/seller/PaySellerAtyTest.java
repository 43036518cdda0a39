/*
 * Covers paying a seller's bill. billScreen opens PaySellerAty for one fixed seller and may
 * install a local Account holding only a balance. confirm enters an amount, presses the pay button
 * and builds ConfirmPayOrderAty from the started intent. The tests pay through PayTask with a
 * scripted answer, check the amount input, split a bill between a short balance and a payment
 * channel, and pay a whole bill from a logged-in member's balance. PayTask's scripted answer is
 * reset after every test, so a success set in one test never carries into another.
 */
package net.teldemex.tg.function.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.useche.www.R;

import com.alipay.sdk.app.PayTask;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.function.order.ConfirmPayOrderAty;
import net.teldemex.tg.function.order.PaySellerOrderInfo;
import net.teldemex.tg.function.order.PaySellerPayResult;
import net.teldemex.tg.service.model.Account;
import net.teldemex.tg.service.model.Order;
import net.teldemex.tg.service.model.Seller;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PaySellerAtyTest extends AppTestCase {

    /**
     * Prefix shared by every intent extra key used in this class.
     */
    private static final String EXTRA = "net.teldemex.tg.intent.extra.";

    @After
    public void unpaidAgain() {
        PayTask.standInOnlyReset();
    }

    /** The bill screen of a seller, for a member known on this device only (null: the one logged in). */
    private PaySellerAty billScreen(String balance) {
        if (balance != null) {
            startSession();
            Account member = new Account();
            member.balance = balance;
            // ServiceHolder then holds this Account, which has only a balance set, so the screens
            // read that balance instead of a logged-in member's.
            ServiceHolder.setService(member);
        }
        Seller seller = new Seller();
        seller.id = "s1";
        seller.name = "川味火锅（三里屯店）";
        return Robolectric.buildActivity(PaySellerAty.class,
                new Intent(app(), PaySellerAty.class).putExtra(EXTRA + "EXTRA_SELLER", seller)).setup().get();
    }

    /** Pays a bill of the amount on the bill screen and opens the order confirmation. */
    private ConfirmPayOrderAty confirm(String balance, String money) throws Exception {
        PaySellerAty bill = billScreen(balance);
        ((EditText) bill.findViewById(R.id.et_price)).setText(money);
        // recharge is the pay button on the bill screen.
        bill.findViewById(R.id.recharge).performClick();
        waitFor(() -> shadowOf(bill).peekNextStartedActivity() != null);
        ConfirmPayOrderAty confirm = next(bill, ConfirmPayOrderAty.class);
        // buy_root turning visible is the sign that the confirmation has loaded.
        waitFor(() -> confirm.findViewById(R.id.buy_root).getVisibility() == View.VISIBLE);
        return confirm;
    }

    @Test
    public void aBillIsPaidThroughAThirdPartyChannelAndItsOrderShown() throws Exception {
        ConfirmPayOrderAty confirm = confirm("100", "58.5");
        assertEquals("58.5", text(confirm, R.id.price));
        // remaining_sum shows the balance given to billScreen, unchanged.
        assertEquals("100", text(confirm, R.id.remaining_sum));
        // Alipay, UnionPay, WeChat: the balance is not a channel of its own
        assertEquals(3, ((LinearLayout) confirm.findViewById(R.id.payment_list)).getChildCount());

        // the Alipay stand-in answers unpaid
        confirm.payButton.performClick();
        // With no answer scripted, PayTask's answer produces the cancel toast and no result
        // screen.
        waitFor(() -> ShadowToast.showedToast("用户中途取消操作"));
        assertNull(shadowOf(confirm).getNextStartedActivity());

        // Scripts a reply of status 9000 with a success message, so the next click starts
        // PaySellerPayResult.
        PayTask.standInOnlyAnswer("9000", "支付成功", "");
        confirm.payButton.performClick();
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent paid = shadowOf(confirm).getNextStartedActivity();
        assertEquals(PaySellerPayResult.class.getName(), paid.getComponent().getClassName());
        Order order = (Order) paid.getSerializableExtra(EXTRA + "ORDER");

        // the server hears nothing from the channel, so the result screen gives up checking
        PaySellerPayResult result = Robolectric.buildActivity(PaySellerPayResult.class, paid).setup().get();
        // Checks up to 200 times, 25 ms apart (about five seconds), while the result still reads
        // the success text, waiting for it to switch to the timeout text.
        for (int i = 0; i < 200 && text(result, R.id.result).equals("支付成功"); i++) {
            Thread.sleep(25);
            idleFor(1);
        }
        assertEquals("请求超时,请您稍后查询订单", text(result, R.id.result));
        result.findViewById(R.id.btn).performClick();
        PaySellerOrderInfo info = next(result, PaySellerOrderInfo.class);
        waitFor(() -> info.findViewById(R.id.layout_root).getVisibility() == View.VISIBLE);
        assertEquals("￥58.5", text(info, R.id.price));
        // The order id carried from the confirmation must be the one the order info screen shows.
        assertEquals(order.id, text(info, R.id.orderid));
    }

    @Test
    public void theBillNeedsAnAmountAboveZero() throws Exception {
        PaySellerAty bill = billScreen("100");
        EditText price = (EditText) bill.findViewById(R.id.et_price);
        View pay = bill.findViewById(R.id.recharge);
        // The pay button starts disabled for an empty amount and stays disabled for 0.
        assertFalse(pay.isEnabled());
        price.setText("0");
        assertFalse(pay.isEnabled());
        price.setText("12.345");
        // Input is cut to two decimals without rounding: 12.345 becomes 12.34, and that positive
        // amount enables the button.
        assertEquals("12.34", price.getText().toString());
        assertTrue(pay.isEnabled());
        price.setText("");
        assertFalse(pay.isEnabled());
        // Clearing the field disables the button again and brings the hint back.
        assertEquals(View.VISIBLE, bill.findViewById(R.id.tv_hint).getVisibility());
    }

    @Test
    public void aBalanceShortOfTheBillLeavesTheRestToAChannel() throws Exception {
        ConfirmPayOrderAty confirm = confirm("10", "58.5");
        confirm.findViewById(R.id.use_self_container).performClick();
        // A balance of 10 against a bill of 58.5 leaves 58.5 - 10 = 48.5 for a channel, so the
        // channel list stays visible.
        assertEquals("48.5", text(confirm, R.id.another_pay));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.payment_list).getVisibility());
    }

    @Test
    public void theBalancePaysTheWholeBillThroughTheServer() throws Exception {
        login("zhangsan", "zhang123456");
        // The starting balance is read from the logged-in account so the deduction can be checked
        // at the end.
        BigDecimal before = new BigDecimal(ServiceHolder.getService(app()).balance);
        ConfirmPayOrderAty confirm = confirm(null, "58.5");
        confirm.findViewById(R.id.use_self_container).performClick();
        // The balance covers the whole bill, so the channel list is hidden.
        assertEquals(View.GONE, confirm.findViewById(R.id.payment_list).getVisibility());
        confirm.payButton.performClick();
        // the dialog's button texts are blank in the app, so the test presses the button itself
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertEquals(PaySellerPayResult.class.getName(),
                shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        // The expected text comes from a BigDecimal subtraction formatted as a double, so a
        // starting balance of 100 would give "41.5".
        assertEquals(before.subtract(new BigDecimal("58.5")).doubleValue() + "", ServiceHolder.getService(app()).balance);
    }
}
