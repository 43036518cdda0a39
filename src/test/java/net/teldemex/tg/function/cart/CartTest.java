/*
 * Takes the shopping cart from deal pages through settlement, and a cart order through the confirm
 * screen to payment on delivery. addFromPage opens a deal, waits for its cart controls and adds
 * it, leaving the page open so its look-cart button can be used; the first test then changes
 * amounts with the row buttons and the quantity dialog, deletes a row and settles. The second test
 * skips the earlier screens by building the cart and order through ApiClient and putting them in
 * the intent extras CartConfirmActivity reads. Both tests check the server's cart through
 * ApiClient as well as the screens.
 */
package net.teldemex.tg.function.cart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.useche.www.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.PayResultActivity;
import net.teldemex.tg.common.AppConfig;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.function.adress.ExpresesActivirty;
import net.teldemex.tg.function.deal.DealDetailActivity;
import net.teldemex.tg.service.model.CartItem;
import net.teldemex.tg.service.model.CartItem2;
import net.teldemex.tg.service.model.Order;
import net.teldemex.tg.service.task.SettingsTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart and paying a cart order. */
public class CartTest extends AppTestCase {

    /**
     * Prefix shared by the intent extra keys these screens use, as in EXTRA + "DEALID".
     */
    private static final String EXTRA = "net.teldemex.tg.intent.extra.";

    /**
     * Returns the deal page after one add-to-cart click; waiting for root_cart_view keeps the
     * click from reaching a page that has not yet shown its cart controls.
     */
    private DealDetailActivity addFromPage(String dealId) throws InterruptedException {
        DealDetailActivity page = Robolectric.buildActivity(DealDetailActivity.class,
                new Intent().putExtra(EXTRA + "DEALID", dealId)).setup().get();
        waitFor(() -> page.findViewById(R.id.root_cart_view).getVisibility() == View.VISIBLE);
        // Clearing the toasts first lets the toast count show that this add, not an earlier one,
        // got an answer.
        ShadowToast.reset();
        page.findViewById(R.id.add_cart).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        return page;
    }

    @Test
    public void dealsAddedFromTheirPagesAreChangedInTheCartAndSettled() throws Exception {
        login("zhangsan", "zhang123456");
        // SettingsTask fetches the server settings, and the test waits until AppConfig.cartEnabled
        // reads 1 before using any cart control.
        new SettingsTask(app()).execute();
        waitFor(() -> "1".equals(AppConfig.cartEnabled));
        addFromPage("302");
        DealDetailActivity page = addFromPage("301");
        page.findViewById(R.id.look_cart).performClick();
        CartListActivity cart = next(page, CartListActivity.class);
        ListView list = ((PullToRefreshListView) cart.findViewById(R.id.order_list)).getRefreshableView();
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The cart list has a pull header, so rows are counted on the wrapped adapter; two rows
        // mean both added deals are there.
        waitFor(() -> rows.getCount() == 2);
        // The two items are held as objects so their amounts can be polled after each change.
        CartItem2 wine = (CartItem2) rows.getItem(0);
        CartItem2 tea = (CartItem2) rows.getItem(1);

        // getView with no convertView builds a fresh row whose buttons act on the item at that
        // position; the plus button raises the second item's amount to 2.
        rows.getView(1, null, list).findViewById(R.id.increase_goods_num).performClick();
        waitFor(() -> tea.amount == 2);
        rows.getView(0, null, list).findViewById(R.id.goods_num).performClick();
        Dialog quantity = ShadowDialog.getLatestDialog();
        ((TextView) quantity.findViewById(R.id.goods_num)).setText("5");
        // Typing 5 is refused at once with the three-item limit toast, and submitting then leaves
        // the amount at the limit, 3.
        assertEquals("最多只能购买3件", ShadowToast.getTextOfLatestToast());
        quantity.findViewById(R.id.submit).performClick();
        waitFor(() -> wine.amount == 3);
        // The minus button takes the first row from 3 down to 2.
        rows.getView(0, null, list).findViewById(R.id.decrease_goods_num).performClick();
        waitFor(() -> wine.amount == 2);
        // Deleting the second row needs the positive button of the confirm dialog; the cart then
        // has one row, whose amount of 2 the server also reports.
        rows.getView(1, null, list).findViewById(R.id.del_cart).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows.getCount() == 1);
        assertEquals(2, ApiClient.getInstance(app()).getCartList(null).cart.items.get(0).amount);

        cart.findViewById(R.id.submit).performClick();
        CartSettleActivity settle = next(cart, CartSettleActivity.class);
        // The total is two of the remaining item, 176.0, so 88 each, shown with one decimal place
        // and 元.
        assertEquals("176.0元", ((TextView) settle.findViewById(R.id.total)).getText().toString());
        settle.findViewById(R.id.submit).performClick();
        waitFor(() -> shadowOf(settle).peekNextStartedActivity() != null);
        // The settle screen passes the created order on in the ORDER extra, where the total has
        // two decimal places, 176.00.
        Order order = (Order) shadowOf(settle).getNextStartedActivity().getSerializableExtra(EXTRA + "ORDER");
        assertEquals("176.00", order.totalPrice);
        // Placing the order empties the server cart, so its total count drops to 0.
        assertEquals(0, ApiClient.getInstance(app()).getCartList(null).cart.totalCount);
    }

    @Test
    public void goodsOrderedFromTheCartArePaidOnDelivery() throws Exception {
        login("zhangsan", "zhang123456");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("product_id", "302"));
        // A bare product_id parameter adds deal 302 straight through the API, without opening its
        // page.
        ApiClient.getInstance(app()).addToCart(params);
        // The confirm screen reads the cart from EXTRA_DATA, a map from TYPE and the order from
        // ORDER, so all three are set before it is built.
        Intent intent = new Intent().putExtra(EXTRA + "EXTRA_DATA", ApiClient.getInstance(app()).getCartList(null).cart)
                .putExtra(EXTRA + "TYPE", new HashMap<String, ArrayList<CartItem>>());
        params.clear();
        // Order lines use indexed keys, here one product, 302, with amount 1.
        params.add(new BasicNameValuePair("params[0][product]", "302"));
        params.add(new BasicNameValuePair("params[0][amount]", "1"));
        intent.putExtra(EXTRA + "ORDER", ApiClient.getInstance(app()).createCartOrder(params).order);
        CartConfirmActivity confirm = Robolectric.buildActivity(CartConfirmActivity.class, intent).setup().get();
        ViewGroup payments = (ViewGroup) confirm.findViewById(R.id.payment_list);
        // Payment methods arrive asynchronously; exactly one row is expected.
        waitFor(() -> payments.getChildCount() == 1);
        // The default consignee is shown with its phone masked after the first seven digits.
        assertEquals("张三 1380000**** 北京市 北京市 朝阳区 建国路88号",
                ((TextView) confirm.findViewById(R.id.consignee)).getText().toString());

        confirm.findViewById(R.id.express).performClick();
        Intent pick = shadowOf(confirm).getNextStartedActivity();
        ExpresesActivirty expresses = Robolectric.buildActivity(ExpresesActivirty.class, pick).setup().get();
        waitFor(() -> expresses.findViewById(R.id.data_load).getVisibility() == View.GONE);
        expresses.findViewById(R.id.use_express).performClick();
        // The express picker's result is delivered to the confirm screen with receiveResult
        // against the intent it started, as on a real return.
        shadowOf(confirm).receiveResult(pick, shadowOf(expresses).getResultCode(), shadowOf(expresses).getResultIntent());
        // The chosen express's freight, 17, then shows in deal_freight.
        assertEquals("17", ((TextView) confirm.findViewById(R.id.deal_freight)).getText().toString());

        // The last child of the payment row is clicked, which selects payment on delivery for this
        // order.
        ViewGroup rows = (ViewGroup) payments.getChildAt(0);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        confirm.findViewById(R.id.pay).performClick();
        waitFor(confirm::isFinishing);
        PayResultActivity result = next(confirm, PayResultActivity.class);
        // Paying on delivery finishes the confirm screen and opens PayResultActivity with the
        // order-submitted message rather than a payment outcome.
        assertEquals("订单已经提交，我们会尽快为您发货", ((TextView) result.findViewById(R.id.result)).getText().toString());
    }
}
