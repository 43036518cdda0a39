/*
 * Drives the order form, SubmitOrderActivity, through Robolectric. A deal is opened either from
 * the home screen through orderFromHome or by the intent that purchase builds. Each test then
 * fills in the quantity or phone fields, clicks submit and reads the resulting toast or the next
 * started activity. Before it acts, each test waits on shown text such as the subtotal, because
 * the deal's details arrive after the screen is set up. The prize case passes through
 * OrderPhoneBindActivity and hands its result back by hand before submitting a second time.
 */
package net.teldemex.tg.function.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Accounts;

import cn.useche.www.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.PrizeResultActivity;
import net.teldemex.tg.common.views.GoodsNumCountView;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.Order;
import net.teldemex.tg.telbind.OrderPhoneBindActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Filling in and submitting an order, and entering a prize deal. */
public class SubmitOrderTest extends AppTestCase {

    /** The order form for a deal, as the deal page's buy button opens it. */
    private static Intent purchase(String dealId) {
        // Only the id is set, so the price and limits the form shows later cannot come from this
        // object. That is why callers wait for the subtotal before typing.
        Deal deal = new Deal();
        deal.id = dealId;
        // The extra key is written out as a string rather than taken from the activity, so a
        // renamed key must be changed here too.
        return new Intent(RuntimeEnvironment.getApplication(), SubmitOrderActivity.class)
                .putExtra("net.teldemex.tg.intent.extra.EXTRA_DEAL", deal);
    }

    @Test
    public void aVisitorSignsInByTextAndTheOrderGoesThrough() throws Exception {
        startSession();
        SubmitOrderActivity buy = orderFromHome("101");
        // the deal's discount is chosen at once
        waitFor(() -> "93元".equals(((TextView) buy.findViewById(R.id.subtotal)).getText().toString()));

        ImageView captcha = (ImageView) buy.findViewById(R.id.image);
        // Waits until ImageLoader has no load in flight for the captcha view before the code is
        // read from Accounts by the session token.
        waitFor(() -> ImageLoader.getInstance().getLoadingUriForView(captcha) == null);
        type(buy, R.id.quick_phone, "13800000001");
        type(buy, R.id.verify_code, Accounts.lastCode(app().getToken()));
        buy.findViewById(R.id.get_code).performClick();
        // The toast marks that the text code was requested, and only then is Accounts.lastCode
        // asked for the code sent to that phone.
        waitFor(() -> ShadowToast.showedToast(buy.getString(R.string.pay_check_msg)));
        type(buy, R.id.edit_code, Accounts.lastCode("13800000001"));
        buy.findViewById(R.id.submit).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it.
        waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);

        Intent confirm = shadowOf(buy).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        Order order = (Order) confirm.getSerializableExtra("net.teldemex.tg.intent.extra.ORDER");
        // A total of 93.00 for a quantity of 1 matches the 93元 subtotal waited for before
        // submitting.
        assertEquals("93.00", order.totalPrice);
        assertEquals("1", order.quantity);
        // the deal is read again for the member; the form keeps one count picker
        waitFor(() -> "138****0001".equals(text(buy, R.id.phone)));
        ViewGroup row = (ViewGroup) buy.findViewById(R.id.rl_buy);
        // Counts the GoodsNumCountView children of rl_buy. Reloading the deal after sign-in must
        // leave exactly one picker, not add a second.
        int pickers = 0;
        for (int i = 0; i < row.getChildCount(); i++) {
            pickers += row.getChildAt(i) instanceof GoodsNumCountView ? 1 : 0;
        }
        assertEquals(1, pickers);
    }

    @Test
    public void aFlatDiscountIsTakenOnceWhateverTheCount() throws Exception {
        login("zhangsan", "zhang123456");
        SubmitOrderActivity buy = orderFromHome("103"); // 满50减10元, chosen at once
        waitFor(() -> "49元".equals(text(buy, R.id.subtotal)));
        type(buy, R.id.goods_num, "2");
        // One item shows 49元 after 10 off, so the unit price is 59. Two items cost 118, and the
        // discount is taken once: 118 - 10 = 108.
        assertEquals("108元", text(buy, R.id.subtotal));
        assertEquals("(已优惠10元)", text(buy, R.id.promotionsed));
    }

    @Test
    public void aQuantityOverTheDealsLimitIsRefused() throws Exception {
        login("zhangsan", "zhang123456");
        SubmitOrderActivity buy = Robolectric.buildActivity(SubmitOrderActivity.class, purchase("301")).setup().get();
        waitFor(() -> "45元".equals(((TextView) buy.findViewById(R.id.subtotal)).getText().toString()));
        // A count of 0 is refused on the device without a server round trip, so the toast is
        // asserted at once with no waitFor.
        type(buy, R.id.goods_num, "0");
        buy.findViewById(R.id.submit).performClick();
        assertEquals("请输入正确的购买数量", ShadowToast.getTextOfLatestToast());

        type(buy, R.id.goods_num, "6");
        // 45 per item times 6 gives 270. The subtotal follows the typed count even though
        // submitting that count is refused.
        assertEquals("270元", ((TextView) buy.findViewById(R.id.subtotal)).getText().toString());
        buy.findViewById(R.id.submit).performClick();
        // This refusal arrives asynchronously, hence the wait, and the assertNull shows that no
        // next screen was opened.
        waitFor(() -> ShadowToast.showedToast("购买数量超出限购或库存"));
        assertNull(shadowOf(buy).getNextStartedActivity());
    }

    @Test
    public void aPrizeDealGivesACodeOnceAPrizePhoneIsBound() throws Exception {
        login("zhangsan", "zhang123456");
        SubmitOrderActivity buy = orderFromHome("303");
        waitFor(() -> "0元".equals(((TextView) buy.findViewById(R.id.subtotal)).getText().toString()));
        // For a prize deal, submit opens a dialog first, and its positive button starts the
        // phone-binding screen.
        buy.findViewById(R.id.submit).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
        Intent bindIntent = shadowOf(buy).getNextStartedActivity();
        OrderPhoneBindActivity bind = Robolectric.buildActivity(OrderPhoneBindActivity.class, bindIntent).setup().get();
        ((TextView) bind.findViewById(R.id.code)).setText("13500000009");
        bind.findViewById(R.id.bind).performClick();
        waitFor(bind::isFinishing);
        // Separately built Robolectric activities do not deliver results to each other, so the
        // binding screen's result code and intent are handed to buy by hand.
        shadowOf(buy).receiveResult(bindIntent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        waitFor(() -> "135****0009".equals(((TextView) buy.findViewById(R.id.phone)).getText().toString()));

        buy.findViewById(R.id.submit).performClick();
        waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
        PrizeResultActivity prize = next(buy, PrizeResultActivity.class);
        assertEquals("抽奖码已发送至13500000009", ((TextView) prize.findViewById(R.id.lotterry_name)).getText().toString());
        // The lottery code must be exactly eight digits.
        assertTrue(((TextView) prize.findViewById(R.id.lottery_no)).getText().toString().matches("\\d{8}"));
    }
}
