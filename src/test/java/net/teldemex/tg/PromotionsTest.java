/*
 * Robolectric tests of the promotion screens reached from the "Mine" hub. They cover lottery
 * entries and their draws, cloud-buy entries and the winner, the red-envelope shake driven through
 * a shadowed accelerometer, the invitation page with its QR code and paged friend and rebate
 * lists, and the score-mall web view. Most tests log a member in and build a standalone hub, click
 * a tile, and take the screen it started with the inherited next helper. List screens are read
 * only after their data_load view is gone. Some tests first change server data, by binding a
 * phone, placing orders or registering members, and then check that the screens show it.
 */
package net.teldemex.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.useche.www.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collections;

import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.game.shake.ShakeRedActivity;
import net.teldemex.tg.function.order.ConfirmOrderActivity;
import net.teldemex.tg.function.order.SubmitOrderActivity;
import net.teldemex.tg.function.share.RebateDetailActivity;
import net.teldemex.tg.function.share.ShareInvitationActivity;
import net.teldemex.tg.function.yungou.MyYungouActivity;
import net.teldemex.tg.function.yungou.YungouResultActivity;
import net.teldemex.tg.service.model.RebatePage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Lottery and cloud-buy entries, the red-envelope shake, invitations and the score mall. */
public class PromotionsTest extends AppTestCase {

    /** Opens the screen a tile of the "Mine" hub starts. */
    private <T extends Activity> T fromHub(int tile, Class<T> screen) {
        // The hub is built standalone here, not inside the tab screen, so the screens it starts
        // are read from its own shadow.
        MyActivity_ mine = Robolectric.buildActivity(MyActivity_.class).setup().get();
        mine.findViewById(tile).performClick();
        return next(mine, screen);
    }

    private static ListView pullList(Activity screen) {
        // These list screens all keep their rows in a pull-to-refresh list under order_list; the
        // shadow clicks rows of the inner ListView.
        return ((PullToRefreshListView) screen.findViewById(R.id.order_list)).getRefreshableView();
    }

    /** The result, the winner's name, number and phone once the draw has loaded. */
    private void assertDraw(Activity draw, String shown) throws InterruptedException {
        loaded(draw);
        // The four texts are joined with single spaces in result, name, number, phone order.
        assertEquals(shown, String.join(" ", text(draw, R.id.lottery_result), text(draw, R.id.name),
                text(draw, R.id.number), text(draw, R.id.phone)));
    }

    private void loaded(Activity screen) throws InterruptedException {
        // data_load going GONE is the sign that a screen's request has finished.
        waitFor(() -> screen.findViewById(R.id.data_load).getVisibility() == View.GONE);
    }

    @Test
    public void aLotteryEntryShowsItsDraw() throws Exception {
        login("zhangsan", "zhang123456");
        PrizeListActivity entries = fromHub(R.id.lottery, PrizeListActivity.class);
        loaded(entries);
        shadowOf(pullList(entries)).clickFirstItemContainingText("欢唱KTV三小时");
        LotteryResult draw = next(entries, LotteryResult.class);
        // The winner's name keeps only its first letter, the entry number has eight digits, and
        // the phone keeps its first three and last four digits.
        assertDraw(draw, "恭喜您，你中奖了！ z******* 10000023 138****0001");

        CommonUtils.showPrizeDialog(draw, "抽奖成功", "欢唱KTV三小时", "10000077", 2); // as a prize deal's order does
        // The dialog starts the entry screen from the draw screen, so that is where the next
        // screen is taken from.
        PrizeResultActivity entered = next(draw, PrizeResultActivity.class);
        assertEquals("10000077", text(entered, R.id.lottery_no));
        entered.findViewById(R.id.check_lottery).performClick();
        // The entry screen's check button leads back to the lottery list.
        next(entered, PrizeListActivity.class);
    }

    @Test
    public void anEnteredPrizeDealShowsInTheLotteryList() throws Exception {
        login("zhangsan", "zhang123456");
        ApiFacade.getInstance(app()).bindOrderPhone("13500000009");
        login("zhangsan", "zhang123456"); // the member with the prize phone
        SubmitOrderActivity form = orderFromHome("303");
        // The prize deal costs nothing, so submitting is possible once the subtotal reads 0元.
        waitFor(() -> "0元".equals(text(form, R.id.subtotal)));
        form.findViewById(R.id.submit).performClick();
        // Submitting works in the background, so the test waits until some screen has been
        // started.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        PrizeResultActivity entered = next(form, PrizeResultActivity.class);
        // A new entry gets an eight-digit lottery number.
        assertTrue(text(entered, R.id.lottery_no).matches("\\d{8}"));
        entered.findViewById(R.id.check_lottery).performClick();
        PrizeListActivity entries = next(entered, PrizeListActivity.class);
        loaded(entries);
        shadowOf(pullList(entries)).clickFirstItemContainingText("0元抽平板电脑");
        next(entries, LotteryResult.class);
    }

    @Test
    public void aMemberWithoutEntriesSeesAnEmptyPage() throws Exception {
        login("shop", "shop123456");
        PrizeListActivity entries = fromHub(R.id.lottery, PrizeListActivity.class);
        loaded(entries);
        // With no entries, the empty view replaces the list and shows its notice.
        assertEquals(View.VISIBLE, entries.findViewById(R.id.empty).getVisibility());
        assertEquals("您还没有抽奖单", text(entries, R.id.notice));
    }

    @Test
    public void aPullThatFindsNoEntriesEmptiesTheList() throws Exception {
        login("zhangsan", "zhang123456");
        PrizeListActivity entries = fromHub(R.id.lottery, PrizeListActivity.class);
        loaded(entries);
        login("shop", "shop123456"); // another member on the same phone, who has none
        ((PullToRefreshListView) entries.findViewById(R.id.order_list)).setRefreshing();
        waitFor(() -> entries.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // -1 means no row with that title is left.
        assertEquals(-1, shadowOf(pullList(entries)).findIndexOfItemContainingText("欢唱KTV三小时"));
    }

    @Test
    public void aCloudBuyShowsWhoWonIt() throws Exception {
        login("zhangsan", "zhang123456");
        MyYungouActivity buys = fromHub(R.id.yungou_container, MyYungouActivity.class);
        loaded(buys);
        shadowOf(pullList(buys)).clickFirstItemContainingText("川味火锅双人餐，超值优惠");
        YungouResultActivity draw = next(buys, YungouResultActivity.class);
        // A losing entry still shows the masked winner, this time with the loss message.
        assertDraw(draw, "您未中奖~_~,谢谢参与 s*** 10000009 139****0003");
    }

    @Test
    public void aCloudBuyBoughtGivesItsNumberAndJoinsTheList() throws Exception {
        login("zhaoliu", "zhaoliu123456");
        SubmitOrderActivity buy = orderFromHome("102");
        // Deal 102 costs 158元, and the order can be submitted only after the subtotal has loaded.
        waitFor(() -> "158元".equals(text(buy, R.id.subtotal)));
        buy.findViewById(R.id.submit).performClick();
        waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
        ConfirmOrderActivity pay = next(buy, ConfirmOrderActivity.class);
        // The payment options arrive in the background, so the balance option is clicked only once
        // the list has children.
        waitFor(() -> ((ViewGroup) pay.findViewById(R.id.payment_list)).getChildCount() > 0);
        // Pays from the member's balance rather than an outside payment method.
        pay.findViewById(R.id.use_self_container).performClick();
        pay.findViewById(R.id.pay).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(pay::isFinishing);
        PayResultActivity paid = next(pay, PayResultActivity.class);
        waitFor(() -> "购买成功".equals(text(paid, R.id.result)));
        // A cloud buy hands out an eight-digit number right away.
        assertTrue(text(paid, R.id.yungou_number).matches("\\d{8}"));

        // A fresh hub reloads the cloud-buy list, which must now contain the deal just bought.
        MyYungouActivity buys = fromHub(R.id.yungou_container, MyYungouActivity.class);
        loaded(buys);
        shadowOf(pullList(buys)).clickFirstItemContainingText("海鲜自助晚餐，超值优惠");
        next(buys, YungouResultActivity.class);
    }

    /** Two readings that differ enough for the detector to call it a shake, each 100 ms after the last one it
     * read (it reads the wall clock and drops readings closer than 70 ms). */
    private void shakePhone(SensorManager sensors, Sensor accelerometer) throws InterruptedException {
        Thread.sleep(100);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
        Thread.sleep(100);
        // Against the first reading this one jumps by 200 and 150 on the first two axes, which is
        // the difference that counts as a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {200, 150, 9.8f}).build());
        // Lets the looper run the shake handling that the readings started.
        idleFor(2);
    }

    @Test
    public void aShakeGivesOneRedEnvelopeADay() throws Exception {
        login("zhangsan", "zhang123456");
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added before the shake screen opens, because the screen registers its
        // listener when it is shown.
        shadowOf(sensors).addSensor(accelerometer);
        ShakeRedActivity shake = fromHub(R.id.group_shank_container, ShakeRedActivity.class);

        shakePhone(sensors, accelerometer);
        // The amount is shown with two decimals and is credited to the balance.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(shadowOf(ShadowAlertDialog
                .getLatestAlertDialog()).getMessage()).matches("恭喜您摇到\\d+\\.\\d\\d元红包，已存入账户余额"));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(1); // OK listens again
        shakePhone(sensors, accelerometer);
        // A second shake on the same day is refused with a toast instead of a dialog.
        waitFor(() -> ShadowToast.showedToast("今天已经摇过了，明天再来吧"));
    }

    @Test
    public void theShakeScreenListensOnlyWhileItIsShown() throws Exception {
        login("zhangsan", "zhang123456");
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MyActivity_ mine = Robolectric.buildActivity(MyActivity_.class).setup().get();
        mine.findViewById(R.id.group_shank_container).performClick();
        // Kept as a controller so the lifecycle can be stepped by hand.
        ActivityController<ShakeRedActivity> shake = Robolectric.buildActivity(ShakeRedActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup();
        shake.pause().stop();
        // Once paused and stopped, the screen has no sensor listener left.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        shake.restart().start().resume();
        // Resuming registers the listener again.
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void invitedFriendsShowTheirRebates() throws Exception {
        login("zhangsan", "zhang123456");
        MyActivity_ mine = Robolectric.buildActivity(MyActivity_.class).setup().get();
        mine.findViewById(R.id.text).performClick(); // the title bar's "邀请好友"
        ShareInvitationActivity invite = next(mine, ShareInvitationActivity.class);
        ListView list = invite.findViewById(R.id.list);
        // The list and the rules load separately, so the test waits for both. The count of 4 is
        // three header rows plus zhangsan's one friend.
        waitFor(() -> list.getCount() == 4 && text(invite, R.id.invite_rule_tv2).contains("提取2%"));

        Bitmap qr = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The pixels are decoded with ZXing. PURE_BARCODE is set because the image holds nothing
        // but the code, and the code must hold the share link.
        assertEquals("http://www.share.example/?u=1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText());

        // Turns the adapter's rows into child views, so getChildAt can reach them.
        shadowOf(list).populateItems();
        // Child 3 is the first friend, after the three headers.
        View friend = list.getChildAt(3);
        // A friend's phone keeps its first seven digits and masks the last four.
        assertEquals("1390000****", text(friend, R.id.invite_friend_phone));
        assertEquals("商家", text(friend, R.id.invite_friend_role));
        assertEquals("11.00元", text(friend, R.id.invite_friend_money));
        // Position and id are both 3, the same friend row.
        list.performItemClick(friend, 3, 3);
        RebateDetailActivity rebates = next(invite, RebateDetailActivity.class);
        ListView rows = rebates.findViewById(R.id.list);
        // The rebate screen shows three rows for this friend.
        waitFor(() -> rows.getCount() == 3);
        shadowOf(rows).populateItems();
        assertEquals("商家", text(rows.getChildAt(0), R.id.invite_friend_role));
        assertEquals("200.00元", text(rows.getChildAt(1), R.id.cost_money));
        // With the 2% rule checked above, 200.00元 spent gives 200 × 2% = 4.00元 of rebate.
        assertEquals("4.00元", text(rows.getChildAt(1), R.id.rebate_money));
        assertEquals("7.00元", text(rows.getChildAt(2), R.id.rebate_money));
    }

    @Test
    public void theFriendsAndRebatesPageToTheirLastPage() throws Exception {
        login("shop", "shop123456"); // zhaoliu, with three rebates, and four friends who register now
        for (String phone : new String[] {"13300000011", "13300000012", "13300000013", "13300000014"}) {
            // Each new member registers with 13900000003 as the last argument, which is what puts
            // them on shop's friend list below.
            ApiFacade.getInstance(app()).register(phone, phone + "@example.com", "pass123456", "u" + phone, "13900000003");
        }
        MyActivity_ mine = Robolectric.buildActivity(MyActivity_.class).setup().get();
        mine.findViewById(R.id.text).performClick();
        ShareInvitationActivity invite = next(mine, ShareInvitationActivity.class);
        ListView list = invite.findViewById(R.id.list);
        waitFor(() -> list.getCount() > 3); // the three headers, the first page and a "more" row
        // Selecting the last row scrolls to the bottom, which asks for the second page.
        list.setSelection(list.getCount() - 1); // to the bottom, for the second page
        // 8 is three headers plus all five friends (zhaoliu and the four new ones), with no "more"
        // row left.
        waitFor(() -> list.getCount() == 8);

        // Position 3 is the first friend; a null view is enough for the click.
        list.performItemClick(null, 3, 3); // zhaoliu
        RebateDetailActivity rebates = next(invite, RebateDetailActivity.class);
        ListView rows = rebates.findViewById(R.id.list);
        // The rebate screen's first page is in once the list holds four rows.
        waitFor(() -> rows.getCount() == 4);
        idleFor(1); // laid out with the last row in view: no page after the last is asked for
        // A real pause between two idles gives any page request triggered by the layout time to
        // run and post back.
        Thread.sleep(300);
        idleFor(1);
        // pageData is private, so it is read by reflection; a page still at 1 shows that no second
        // page was fetched.
        assertEquals(1, ((RebatePage) ReflectionHelpers.getField(rebates, "pageData")).currentPage);
    }

    @Test
    public void theScoreMallOpensWithTheSession() throws Exception {
        login("zhangsan", "zhang123456");
        GeneralWebView mall = fromHub(R.id.group_scoremall_container, GeneralWebView.class);
        // The mall loads a fixed URL that ends with the current session id as its token parameter.
        assertEquals("https://www.shop.example/index.php?mod=creditmall&code=goods&op=list&3g=1&appcode=YOUR_APP_CODE&token="
                + ApiFacade.getInstance(app()).getSessionId(), shadowOf((WebView) mall.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
