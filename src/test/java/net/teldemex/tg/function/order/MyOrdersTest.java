/*
 * Checks the member's order screens against the server. These are the tabbed order list (all and
 * unpaid fragments in a view pager, each a pull-to-refresh list with a header-wrapped adapter), an
 * order's detail, the refund web page, receipt confirmation, and a review with a photo from the
 * phone's picture provider. Helpers unwrap the list adapter, find an order's row by its id, and
 * open a detail screen once it has loaded. The tests also call ApiFacade and ApiClient directly,
 * both to create or delete orders and to check the server's answer, such as the error code when an
 * action is repeated.
 */
package net.teldemex.tg.function.order;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.useche.www.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.function.album.AlbumDetailActivity;
import net.teldemex.tg.function.album.ChooceLocalPic;
import net.teldemex.tg.function.evaluation.CommentActivity;
import net.teldemex.tg.function.evaluation.CommentResultActivity;
import net.teldemex.tg.function.evaluation.EvaluationActivity;
import net.teldemex.tg.function.evaluation.ReviewListAdapter;
import net.teldemex.tg.service.adapter.OrderListAdapter;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.Order;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My orders, an order's details, refund, receipt and review. */
public class MyOrdersTest extends AppTestCase {

    private static List<NameValuePair> params(String... pairs) {
        // The arguments must alternate key and value; for example, params("paid", "no") gives the
        // single pair paid=no, and an odd count would index past the end.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        return params;
    }

    /** The "all" tab's list. */
    private static ListView allOrders(OrderListTabActivity tabs) {
        // The all tab is a fragment; its list is the view inside the fragment's pull-to-refresh
        // view.
        return ((PullToRefreshListView) tabs.allFragment.getView().findViewById(R.id.order_list)).getRefreshableView();
    }

    private static OrderListAdapter adapter(ListView list) {
        // The list's adapter is a header wrapper, so the order adapter is unwrapped to read orders
        // and build rows.
        return (OrderListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The list row of an order, once listed. */
    private int row(ListView list, String id) throws InterruptedException {
        // A one-element array holds the found row so the lambda can write to it.
        int[] row = {-1};
        waitFor(() -> {
            for (int i = 0; i < adapter(list).getCount(); i++) {
                // Every pass scans all rows and keeps the last index whose order matches; rows
                // with no order are skipped, and the wait ends once a match is found.
                row[0] = adapter(list).getOrder(i) != null && id.equals(adapter(list).getOrder(i).id) ? i : row[0];
            }
            return row[0] >= 0;
        });
        return row[0];
    }

    private OrderDetailActivity details(String id) throws InterruptedException {
        Intent intent = new Intent(app(), OrderDetailActivity.class).putExtra("net.teldemex.tg.intent.extra.ORDER", id);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // The root layout becomes visible once the order has loaded, so callers get a filled
        // screen.
        waitFor(() -> detail.findViewById(R.id.layout_root).getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void anUnpaidOrderIsListedWithItsPayButtonAndDeleted() throws Exception {
        login("zhangsan", "zhang123456");
        // Creates a new unpaid order of product 301 on the server before the list is built, so the
        // list's first load includes it.
        Order fresh = ApiFacade.getInstance(app()).submitOrder(params("product", "301", "amount", "1")).order;
        OrderListTabActivity tabs = Robolectric.buildActivity(OrderListTabActivity.class).setup().get();
        ListView list = allOrders(tabs);
        assertEquals(0, row(list, fresh.id)); // newest first
        // The row is built straight from the adapter, so its title and button can be checked
        // without scrolling.
        View first = adapter(list).getView(0, null, list);
        assertEquals("双人下午茶套餐", text(first, R.id.title));
        // An unpaid order's row button opens the pay screen.
        first.findViewById(R.id.btn).performClick();
        assertEquals(ConfirmOrderActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        // List position 1 is adapter row 0, because the pull header takes position 0; outside edit
        // mode, tapping a row opens the order's detail for a result, with the order id in the
        // ORDER extra.
        list.performItemClick(null, 1, 0);
        assertEquals(fresh.id, shadowOf(tabs).getNextStartedActivityForResult().intent.getStringExtra("net.teldemex.tg.intent.extra.ORDER"));

        tabs.findViewById(R.id.topbar_ib_four).performClick(); // edit
        // In edit mode the same tap selects the row instead of opening it.
        list.performItemClick(null, 1, 0);
        tabs.allFragment.getView().findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> ShadowToast.showedToast("删除成功"));
        // After the delete, row 0 holds another order, and the server's unpaid list no longer
        // contains the deleted one.
        assertFalse(fresh.id.equals(adapter(list).getOrder(0).id));
        for (Order left : ApiFacade.getInstance(app()).getMyOrders(params("paid", "no")).data.orders) {
            assertFalse(fresh.id.equals(left.id));
        }
        // a paid order is not deleted
        assertEquals("order.paid", ApiClient.getInstance(app()).deleteOrders(params("orderid", "901")).errorCode);
    }

    @Test
    public void unpaidOrdersArePagedOnceAndARefreshThatFindsNoneLeavesNoRowToTap() throws Exception {
        login("zhangsan", "zhang123456");
        // Orders are submitted until the server has more than 20 unpaid ones, so the list needs a
        // second page.
        while (ApiFacade.getInstance(app()).getMyOrders(params("paid", "no")).data.totalCount <= 20) {
            ApiFacade.getInstance(app()).submitOrder(params("product", "301", "amount", "1"));
        }
        int total = ApiFacade.getInstance(app()).getMyOrders(params("paid", "no")).data.totalCount;
        OrderListTabActivity tabs = Robolectric.buildActivity(OrderListTabActivity.class).setup().get();
        PullToRefreshListView unpaid = (PullToRefreshListView) tabs.unpaidFragment.getView().findViewById(R.id.order_list);
        ListView list = unpaid.getRefreshableView();
        // The first page shows 20 orders plus the "more" row, 21 rows in all.
        waitFor(() -> adapter(list).getCount() == 21); // a page and the "more" row
        ((ViewPager) tabs.findViewById(R.id.order_viewPager)).setCurrentItem(1);
        tabs.findViewById(R.id.topbar_ib_four).performClick(); // edit
        // List position 21 is adapter row 20, the "more" row, because the pull header takes
        // position 0.
        list.performItemClick(null, 21, 0); // the "more" row selects nothing
        // A second press turns edit mode off again.
        tabs.findViewById(R.id.topbar_ib_four).performClick();
        for (int i = 0; i < 2; i++) { // at the end of the list, scrolled on while the next page loads
            // Passing the full count as both visible and total count reports that the last row is
            // on screen; doing this twice while the page loads must still ask for the page only
            // once.
            shadowOf(list).getOnScrollListener().onScroll(list, 0, list.getCount(), list.getCount());
        }
        waitFor(() -> adapter(list).getCount() >= total);
        // The pause and the main-looper idle give a duplicate request time to land; a count equal
        // to the total shows that no page was appended twice.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(total, adapter(list).getCount());

        List<Order> left; // the orders are deleted elsewhere
        // The server returns its orders a page at a time, so deleting repeats until a request
        // comes back empty.
        while (!(left = ApiFacade.getInstance(app()).getMyOrders(params("paid", "no")).data.orders).isEmpty()) {
            for (Order order : left) {
                ApiClient.getInstance(app()).deleteOrders(params("orderid", order.id));
            }
        }
        // The refresh reloads from the now-empty server, and the fragment shows its empty view.
        unpaid.setRefreshing();
        waitFor(() -> tabs.unpaidFragment.getView().findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // Tapping where the first row used to be starts nothing, because no order is left behind
        // the position.
        list.performItemClick(null, 1, 0);
        assertNull(shadowOf(tabs).getNextStartedActivityForResult());
    }

    @Test
    public void theTabsStillEditOnceTheScreenTurns() throws Exception {
        login("zhangsan", "zhang123456");
        ActivityController<OrderListTabActivity> screen = Robolectric.buildActivity(OrderListTabActivity.class).setup();
        // recreate rebuilds the activity the way a rotation does, so the edit button must reach
        // the new all-tab fragment.
        screen.recreate();
        screen.get().findViewById(R.id.topbar_ib_four).performClick(); // edit
        assertEquals(View.VISIBLE, screen.get().allFragment.getView().findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void aShippedOrderShowsItsGoodsAndItsReceiptIsConfirmedOnce() throws Exception {
        login("zhangsan", "zhang123456");
        // Order 902 has been shipped, so its detail shows the goods, their attributes and the
        // courier number.
        OrderDetailActivity detail = details("902");
        assertEquals("进口红酒礼盒", text(detail, R.id.title));
        assertEquals("年份/2010年", text(detail, R.id.attrs));
        assertEquals("SF1234567890", text(detail, R.id.express_no));
        detail.findViewById(R.id.confirm_trade).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button confirms receipt, the confirm button is hidden.
        waitFor(() -> detail.findViewById(R.id.confirm_trade).getVisibility() == View.GONE);
        // The detail screen reports RESULT_OK to the list that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Confirming a second time directly on the server returns the error code order.confirm, so
        // receipt is confirmed only once.
        assertEquals("order.confirm", ApiClient.getInstance(app()).confirmTrade(params("order", "902")).errorCode);
    }

    @Test
    public void aRefundIsAskedForOnTheSitesPage() throws Exception {
        login("zhangsan", "zhang123456");
        // Order 901 is paid, so its detail offers a refund request, which opens the refund page
        // for a result.
        OrderDetailActivity detail = details("901");
        detail.findViewById(R.id.request_refund).performClick();
        Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
        RefundOrderActivity refund = Robolectric.buildActivity(RefundOrderActivity.class, request).setup().get();
        WebView page = (WebView) refund.findViewById(R.id.webview);
        // The page address carries the order id 901 and the session token taken from app().
        assertEquals("https://www.shop.example/index.php?mod=refund&appcode=YOUR_APP_CODE&oid=901&token=" + app().getToken(),
                shadowOf(page).getLastLoadedUrl());
        // a link to another site opens outside the page, away from its bridge
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/"));
        // The outside link starts an ACTION_VIEW intent, and the web view itself stays on the
        // shop's site.
        assertEquals(Intent.ACTION_VIEW, shadowOf(refund).getNextStartedActivity().getAction());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://www.shop.example/"));
        // The page exposes a JavaScript object under the name "demo"; calling its closePage method
        // by reflection finishes the screen.
        Object bridge = shadowOf(page).getJavascriptInterface("demo");
        bridge.getClass().getMethod("closePage").invoke(bridge);
        assertTrue(refund.isFinishing());
    }

    @Test
    public void aFinishedOrderIsReviewedOnceWithAPhoto() throws Exception {
        login("zhangsan", "zhang123456");
        OrderListTabActivity tabs = Robolectric.buildActivity(OrderListTabActivity.class).setup().get();
        ListView list = allOrders(tabs);
        // Order 903 is finished, and the button in its row opens the review form for a result.
        adapter(list).getView(row(list, "903"), null, list).findViewById(R.id.btn).performClick();
        Intent request = shadowOf(tabs).getNextStartedActivityForResult().intent;
        CommentActivity review = Robolectric.buildActivity(CommentActivity.class, request).setup().get();
        assertEquals("日式自助午餐", text(review, R.id.deal_name));
        review.findViewById(R.id.text).performClick(); // 发布
        // The view with id text publishes the review; with no content it shows an error toast and
        // sends nothing.
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());

        // The cursor answers as the phone's image store, with one row: the photo's path, id 1 and
        // the bucket name "Camera".
        MatrixCursor pictures = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
        File photo = new File(app().getCacheDir(), "lunch.jpg");
        // A real file is written to the cache directory so that its bytes can be compared after
        // the upload.
        Files.write(photo.toPath(), "a photo of lunch".getBytes());
        pictures.addRow(new Object[] {photo.getPath(), 1, "Camera"});
        // The provider is registered under the "media" authority, and every query to it returns
        // the same cursor.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() { // the phone's pictures
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return pictures; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        review.findViewById(R.id.upload_image).performClick();
        // Without mounted external storage, the upload button only shows a toast; once the state
        // is set to mounted, the second tap goes on.
        assertEquals("未检测到内存卡,请挂载后重试", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        review.findViewById(R.id.upload_image).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // not on WiFi
        waitFor(() -> shadowOf(review).peekNextStartedActivityForResult() != null);
        Intent choose = shadowOf(review).getNextStartedActivityForResult().intent;
        ActivityController<ChooceLocalPic> pickerScreen = Robolectric.buildActivity(ChooceLocalPic.class, choose).setup();
        GridView first = (GridView) pickerScreen.get().findViewById(R.id.gridview);
        waitFor(() -> first.getAdapter().getCount() == 2); // the camera cell and the picture
        ChooceLocalPic picker = pickerScreen.recreate().get(); // rotated: the picture stays
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // The select box in cell 1 picks the picture, and clicking the cell itself opens the
        // preview.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.select).performClick();
        grid.performItemClick(null, 1, 0); // its preview shows it picked
        AlbumDetailActivity preview = Robolectric.buildActivity(AlbumDetailActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
        // The preview's checkbox comes up already checked, matching the pick.
        assertTrue(((CheckBox) preview.findViewById(R.id.select)).isChecked());
        picker.findViewById(R.id.pick).performClick();
        // The picker's result is handed to the review screen by hand, together with the request
        // intent it answers; after that the chosen image is shown.
        shadowOf(review).receiveResult(choose, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(View.VISIBLE, review.findViewById(R.id.image).getVisibility());

        ((View) review.findViewById(R.id.rating_4).getParent()).performClick();
        ((TextView) review.findViewById(R.id.comment)).setText("寿司新鲜，种类很多");
        review.findViewById(R.id.text).performClick();
        waitFor(review::isFinishing);
        // The review screen reports RESULT_OK to the order list that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        CommentResultActivity done = next(review, CommentResultActivity.class);
        assertEquals(4f, ((RatingBar) done.findViewById(R.id.rating_bar)).getRating(), 0);

        Deal deal = new Deal(); // the deal's reviews show the photo, as sent
        deal.id = "202";
        EvaluationActivity reviews = Robolectric.buildActivity(EvaluationActivity.class,
                new Intent(app(), EvaluationActivity.class).putExtra("net.teldemex.tg.intent.extra.EXTRA_DEAL", deal)).setup().get();
        ListView rows = ((PullToRefreshListView) reviews.findViewById(R.id.order_list)).getRefreshableView();
        ReviewListAdapter shown = (ReviewListAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        // Row 0 is the header row, so the first review is row 1.
        waitFor(() -> shown.getReview(1) != null);
        assertEquals("寿司新鲜，种类很多", text(shown.getView(1, null, rows), R.id.comment));
        assertEquals(View.VISIBLE, shown.getView(1, null, rows).findViewById(R.id.image).getVisibility());
        // The bytes fetched from the review's image address equal the file's bytes, so the photo
        // was stored unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), new URL(shown.getReview(1).imageUrl).openStream().readAllBytes());
        // A second review of order 903 is refused with the error code comment.closed.
        assertEquals("comment.closed", ApiFacade.getInstance(app()).submitComment(
                params("order", "903", "score", "5", "content", "再评一次")).errorCode);
    }
}
