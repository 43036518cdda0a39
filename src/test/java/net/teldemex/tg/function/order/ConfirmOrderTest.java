/*
 * Checks paying an order against the server the app talks to. payScreen logs in, fetches deal 301,
 * submits an order for it and calls CommonUtils.startPayment. It then builds the pay screen from
 * the intent that call started and waits until the screen lists its payment channels. The tests
 * pay through a channel and through the member's balance, which needs a confirmation dialog, and
 * compare the server's balance from getMemberInfo before and after. A separate test drives the
 * YeePay web dialog on its own.
 */
package net.teldemex.tg.function.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.useche.www.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.PayResultActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.payment.YeePayWebDialog;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.Order;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying an order: a channel's stand-in leaves it unpaid, the balance pays it. */
public class ConfirmOrderTest extends AppTestCase {

    /** The pay screen of a new order of the tea deal, opened as an unpaid order's pay button does. */
    private ConfirmOrderActivity payScreen(int units) throws Exception {
        login("zhangsan", "zhang123456");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", "301"));
        Deal deal = ApiFacade.getInstance(app()).getDealDetail(params).deal;
        // The parameter list is reused, so it is cleared between the detail request and the order
        // submission; the order then carries only product, cuts and amount.
        params.clear();
        params.add(new BasicNameValuePair("product", "301"));
        params.add(new BasicNameValuePair("cuts", "1"));
        params.add(new BasicNameValuePair("amount", String.valueOf(units)));
        Order order = ApiFacade.getInstance(app()).submitOrder(params).order;
        // startPayment is called with the application context, so the pay intent is read from the
        // application's shadow, not from an activity's.
        CommonUtils.startPayment(app(), order, deal, null);
        ConfirmOrderActivity pay = Robolectric.buildActivity(ConfirmOrderActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        // Channels are added as children of payment_list once they load; before that there would
        // be nothing to choose.
        waitFor(() -> ((ViewGroup) pay.findViewById(R.id.payment_list)).getChildCount() > 0);
        return pay;
    }

    /** The member's balance as the server keeps it. */
    private String balance() {
        // Reads the balance the server holds, not the app's own copy, so a check sees exactly what
        // a payment changed.
        return ApiFacade.getInstance(app()).getMemberInfo().data.balance;
    }

    @Test
    public void aChannelLeavesTheOrderUnpaidAndTheBalancePaysIt() throws Exception {
        ConfirmOrderActivity pay = payScreen(1);
        // One unit of deal 301 costs 45, and the screen shows that as the order price.
        assertEquals("45", ((TextView) pay.findViewById(R.id.order_price)).getText().toString());
        pay.findViewById(R.id.pay).performClick();
        // The channel ends with a user-cancel toast and the screen stays open, so the order
        // remains unpaid.
        waitFor(() -> ShadowToast.showedToast("用户中途取消操作"));
        assertFalse(pay.isFinishing());

        BigDecimal before = new BigDecimal(balance());
        // Ticking the balance option makes the pay button pay from the balance, after the
        // confirmation dialog's positive button is pressed.
        pay.findViewById(R.id.use_self_container).performClick();
        pay.findViewById(R.id.pay).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(pay::isFinishing);
        // The server balance drops by exactly one unit's price; for example, 100.00 before must
        // read 55.00 after.
        assertEquals(before.subtract(new BigDecimal("45")), new BigDecimal(balance()));
        PayResultActivity result = next(pay, PayResultActivity.class);
        // The result screen loads its own state, and shows success once it has done so.
        waitFor(() -> "购买成功".equals(((TextView) result.findViewById(R.id.result)).getText().toString()));
    }

    @Test
    public void aYeePayPaymentLeftAfterItsSuccessPageIsReportedPaid() throws Exception {
        // The dialog loads the address given in EXTRA_URL into its web view.
        Intent intent = new Intent(app(), YeePayWebDialog.class).putExtra("net.teldemex.tg.intent.extra.EXTRA_URL", "https://pay.example/");
        YeePayWebDialog pay = Robolectric.buildActivity(YeePayWebDialog.class, intent).setup().get();
        WebView page = (WebView) pay.findViewById(R.id.deal_about_content);
        // The success query path is passed to the web client as if the page had navigated there.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://pay.example/paymobile/query/pay/success");
        // Pressing back after success opens a dialog, and its right button confirms leaving.
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        // Leaving after the success page sets result code 4, the code this test expects for a paid
        // order.
        assertEquals(4, shadowOf(pay).getResultCode());
    }

    @Test
    public void theServerRefusesToPayMoreThanTheBalance() throws Exception {
        // Three units at 45 each make 135.
        ConfirmOrderActivity pay = payScreen(3);
        // The app's copy of the balance is out of date; the server goes by its own.
        ServiceHolder.getService(app()).balance = "500.00";
        String before = balance();
        pay.findViewById(R.id.use_self_container).performClick();
        pay.findViewById(R.id.pay).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server refuses with the low-balance toast; the screen stays open and the server's
        // balance is unchanged.
        waitFor(() -> ShadowToast.showedToast("余额不足，请选择其他付款方式"));
        assertFalse(pay.isFinishing());
        assertEquals(before, balance());
    }
}
