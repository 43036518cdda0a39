/*
 * Exercises the deal detail screen: its loaded content, a sold-out deal and a running countdown,
 * the favourite heart, the picture album and the share dialog. open starts a session, builds the
 * screen for a deal id and returns once loadtips has gone, and text and rows read from whatever
 * screen is current. The favourite test also builds a screen with create only, so its heart is
 * clicked before the deal has loaded, and uses a pull refresh on a second page to see a favourite
 * made elsewhere. QR images are decoded with ZXing so their content is compared.
 */
package net.teldemex.tg.function.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.useche.www.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.function.album.DealAlbumActivity_;
import net.teldemex.tg.function.order.SubmitOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DealDetailActivityTest extends AppTestCase {

    /**
     * The screen under test; open replaces it, so text and rows read from the deal opened last.
     */
    private DealDetailActivity screen;

    /**
     * Starts a session on each call, then waits for loadtips to go, which marks the deal as
     * loaded.
     */
    private void open(String id) throws Exception {
        startSession();
        Intent intent = new Intent(app(), DealDetailActivity.class).putExtra("net.teldemex.tg.intent.extra.DEALID", id);
        screen = Robolectric.buildActivity(DealDetailActivity.class, intent).setup().get();
        waitFor(() -> screen.findViewById(R.id.loadtips).getVisibility() == View.GONE);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Counts the direct children of a container, used for the tag and cut rows the screen adds.
     */
    private int rows(int id) {
        return ((ViewGroup) screen.findViewById(id)).getChildCount();
    }

    /**
     * Deal 101 shows its title, rating, seller deal count, tags, cut, package and notes, keeps
     * remaining_time hidden, and recommends six deals.
     */
    @Test
    public void theDetailShowsNotesPackageRatingSellerAndRecommendations() throws Exception {
        open("101");
        assertEquals("川味火锅双人餐，超值优惠", text(R.id.title));
        assertEquals("4.0分", text(R.id.rating_text));
        assertEquals("3人评价", text(R.id.rating_count));
        assertEquals("全部团购 2", text(R.id.all_seller_deal_count));
        assertEquals(3, rows(R.id.deal_tags));
        assertEquals(1, rows(R.id.deal_cuts));
        // The first child of dealinfo_package holds the package lines, two for this deal.
        assertEquals(2, ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.dealinfo_package)).getChildAt(0)).getChildCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.purchase_notes).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.remaining_time).getVisibility());
        GridView recommended = (GridView) screen.findViewById(R.id.recommend_layout);
        // Recommendations arrive after the deal itself, so their grid is polled for six.
        waitFor(() -> recommended.getAdapter().getCount() == 6);

        // Buy on a loaded deal that is still for sale starts SubmitOrderActivity.
        screen.findViewById(R.id.buy).performClick();
        assertEquals(SubmitOrderActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSoldOutDealCannotBeBoughtAndACountdownTicks() throws Exception {
        open("104");
        // A sold-out deal shows buy as 卖光了 and disables it.
        assertEquals("卖光了", text(R.id.buy));
        assertFalse(screen.findViewById(R.id.buy).isEnabled());

        // open is called again, replacing screen with deal 102.
        open("102");
        String before = text(R.id.remaining_time);
        // The countdown may tick once before it is read, so either exactly ten days or the first
        // second after is accepted, as in 9天23:59:59.
        assertTrue(before, before.matches("10天00:00:00|9天23:59:\\d\\d"));
        // Two idle seconds must change the text, showing the countdown runs on the scheduler's
        // clock.
        idleFor(2);
        assertNotEquals(before, text(R.id.remaining_time));
    }

    @Test
    public void theHeartWaitsForTheDealAndAPullShowsAFavouriteMadeOnAnotherPage() throws Exception {
        login("zhangsan", "zhang123456");
        // first stays open as the page that must later notice the favourite.
        DealDetailActivity first = dealFromHome("103");
        Intent intent = new Intent(app(), DealDetailActivity.class).putExtra("net.teldemex.tg.intent.extra.DEALID", "103");
        // Only create is run, so the deal has not loaded when the heart is first clicked.
        screen = Robolectric.buildActivity(DealDetailActivity.class, intent).create().get();
        screen.findViewById(R.id.favorite).performClick(); // before the deal has come: nothing happens
        waitFor(() -> screen.findViewById(R.id.loadtips).getVisibility() == View.GONE);
        // The second click, made after loading, is the one that favourites the deal.
        screen.findViewById(R.id.favorite).performClick();
        waitFor(() -> ShadowToast.showedToast("收藏成功"));

        // A pull refresh on the first page reloads the deal, after which its heart must switch to
        // ic_favorite_on.
        first.scrollView.setRefreshing();
        ImageView heart = (ImageView) first.findViewById(R.id.favorite);
        waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_on);
    }

    @Test
    public void thePictureOpensTheAlbumPagedOverTheDealsImages() throws Exception {
        open("101");
        screen.findViewById(R.id.pic).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The controller is kept so the album can be recreated as on rotation.
        ActivityController<DealAlbumActivity_> shown = Robolectric.buildActivity(DealAlbumActivity_.class, next).setup();
        DealAlbumActivity_ album = shown.get();
        // The count reads current over total, 1/2 at first and 2/2 after paging to item 1.
        assertEquals("1/2", ((TextView) album.findViewById(R.id.count)).getText().toString());
        ((ViewPager) album.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("2/2", ((TextView) album.findViewById(R.id.count)).getText().toString());
        DealAlbumActivity_ turned = shown.recreate().get(); // rotated: it stays on the second image
        assertEquals(1, ((ViewPager) turned.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("2/2", ((TextView) turned.findViewById(R.id.count)).getText().toString());
    }

    @Test
    public void sharingOffersThePlatformsAndAQrCodeOfTheDeal() throws Exception {
        login("zhangsan", "zhang123456");
        open("101");
        screen.findViewById(R.id.share).performClick();
        // The latest dialog is the share sheet, whose item 0 is a platform.
        Dialog share = ShadowDialog.getLatestDialog();
        // A platform goes to the share stand-in, which sends nothing; the dialog closes.
        ((GridView) share.findViewById(R.id.share_grid)).performItemClick(null, 0, 0);
        assertFalse(share.isShowing());

        screen.findViewById(R.id.share).performClick();
        GridView platforms = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);
        // The last grid item is the QR option, which opens a further dialog holding the deal's QR
        // image.
        platforms.performItemClick(null, platforms.getAdapter().getCount() - 1, 0);
        Bitmap qr = ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.image)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The decoded text is the deal's mobile page link with view=101 and uid=1 for the
        // logged-in user.
        assertEquals("http://www.dealshop.example/m.php?view=101&uid=1", new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
    }
}
