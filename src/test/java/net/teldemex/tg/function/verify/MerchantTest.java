/*
 * Covers the merchant's side of coupons: checking a number and password on VerifyCouponActivity,
 * confirming use on VerifyCouponResultActivity, scanning a "number#password" QR text on
 * CouponQRScanning, and the merchant web pages opened from the "mine" tab. Each test first logs in
 * as the shop account. verify and scan drive the screens, toast waits for a message, and page
 * reads the URL of the next GeneralWebView. Answers arrive asynchronously, so results are always
 * polled with waitFor.
 */
package net.teldemex.tg.function.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.useche.www.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.GeneralWebView;
import net.teldemex.tg.MainTabActivityb;
import net.teldemex.tg.MyActivity_;
import net.teldemex.tg.qrcode.CouponQRScanning;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The merchant's coupon check by number and by QR code, and its web pages. */
public class MerchantTest extends AppTestCase {

    /**
     * Builds a fresh check screen for each call and submits it. The screen is returned so a caller
     * can follow what it starts, and the result is left for the caller to wait on.
     */
    private VerifyCouponActivity verify(String number, String password) {
        VerifyCouponActivity screen = Robolectric.buildActivity(VerifyCouponActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.coupon_code)).setText(number);
        ((TextView) screen.findViewById(R.id.coupon_password)).setText(password);
        screen.findViewById(R.id.btn_digit_verify).performClick();
        return screen;
    }

    private void toast(String text) throws InterruptedException {
        // Only the latest toast is compared, so a message already replaced by a later one does not
        // count.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** What the scan screen says about a decoded text, in its closing dialog. */
    private String scan(String decoded) throws InterruptedException {
        // A phone on silent: the scanner loads no beep sound. The camera stand-in decodes nothing:
        // the test hands the decoded text to the screen.
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        CouponQRScanning scanner = Robolectric.buildActivity(CouponQRScanning.class).setup().get();
        scanner.handleDecode(new Result(decoded, null, null, BarcodeFormat.QR_CODE), null);
        // Waits for the latest dialog to have a btn1 view, which marks the closing dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn1) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing btn1 must finish the scanner. The message is then read from the same dialog
        // object.
        dialog.findViewById(R.id.btn1).performClick();
        assertTrue(scanner.isFinishing());
        return ((TextView) dialog.findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void aCouponIsCheckedThenUsedOnce() throws Exception {
        login("shop", "shop123456");
        VerifyCouponActivity screen = verify("901000000001", "100001");
        // A valid coupon opens the confirm screen for a result. Robolectric does not launch it, so
        // the test builds it from the captured intent.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent check = shadowOf(screen).getNextStartedActivityForResult().intent;
        VerifyCouponResultActivity confirm = Robolectric.buildActivity(VerifyCouponResultActivity.class, check).setup().get();
        assertEquals("川味火锅双人餐，超值优惠", text(confirm.getWindow().getDecorView(), R.id.deal_title));
        assertEquals("总价：￥98", text(confirm.getWindow().getDecorView(), R.id.amount));
        // Confirming finishes the screen with RESULT_OK and starts ConsumeCouponResultActivity.
        confirm.findViewById(R.id.btn_confirm).performClick();
        waitFor(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertEquals(ConsumeCouponResultActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());

        // The coupon used just now is refused. Only the prefix is checked, because the time of use
        // is the moment of the confirmation above.
        verify("901000000001", "100001");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("                 团购券已使用\n使用时间:20"));
    }

    @Test
    public void aUsedAnExpiredAndAnUnknownCouponAreRefused() throws Exception {
        login("shop", "shop123456");
        // This coupon's data already holds a fixed time of use, so the whole message can be
        // compared.
        verify("901000000003", "100003");
        toast("                 团购券已使用\n使用时间:2024-06-01 12:30");
        verify("904000000001", "400001");
        toast("团购券已过期");
        // A known number with a wrong password gets the same message as an unknown number.
        verify("901000000003", "999999");
        toast("团购券不存在或密码错误");
        verify("903000000001", "300001"); // another seller's
        toast("该团购券不属于本店");
    }

    @Test
    public void aScannedCouponIsUsedOnce() throws Exception {
        login("shop", "shop123456");
        // The scanned text joins number and password with '#'. Success lists the deal title and
        // the quantity, and a second scan of the same code is refused as used.
        assertEquals("验证成功\n川味火锅双人餐\n1份\n", scan("901000000002#100002"));
        assertEquals("扫描失败\n团购券已使用", scan("901000000002#100002"));
        assertEquals("扫描失败\n你所扫描的二维码非本站二维码,请用其他扫描软件扫描", scan("http://example.com/"));
    }

    @Test
    public void theMerchantsPagesOpenFromTheHub() throws Exception {
        login("shop", "shop123456");
        MainTabActivityb main = Robolectric.buildActivity(MainTabActivityb.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.main_tabs)).check(R.id.tab_mine);
        MyActivity_ mine = (MyActivity_) main.getLocalActivityManager().getActivity("mine");
        // The seller group of the hub is shown only because a shop account is logged in.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.group_my_seller).getVisibility());
        // The token of this login is read once; both page addresses must carry it.
        String token = app().getToken();
        mine.findViewById(R.id.seller_receipt).performClick();
        assertEquals("https://www.shop.example/index.php?mod=wap&code=proceeds&appcode=YOUR_APP_CODE&token=" + token, page(main));
        mine.findViewById(R.id.seller_features).performClick();
        assertEquals("https://www.shop.example/m.php?mod=seller&code=h5_seller_ckticket&appcode=YOUR_APP_CODE&token=" + token, page(main));
    }

    /**
     * Takes the next GeneralWebView started from the main screen and returns the URL its WebView
     * loaded last.
     */
    private String page(Activity main) {
        GeneralWebView web = next(main, GeneralWebView.class);
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
