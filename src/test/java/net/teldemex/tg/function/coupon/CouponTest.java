/*
 * Opens a coupon from the user's coupon list and checks what CouponInfoActivity shows: the
 * formatted code, a QR image that ZXing decodes back to code and password, a link to the coupon's
 * order, and SendCouponNum, which builds a text message for a friend. The QR bitmap is read into
 * ARGB pixels, turned into luminance and then a binary image for QRCodeReader, so the image is
 * checked by its content rather than pixel by pixel. Sending first fails with a toast because no
 * app answers smsto:, and works once the package manager is given one.
 */
package net.teldemex.tg.function.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import cn.useche.www.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.order.OrderDetailActivity;
import net.teldemex.tg.service.model.Coupon;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** My coupons and a coupon's QR code, sent to a friend by text message. */
public class CouponTest extends AppTestCase {

    @Test
    public void aCouponShowsItsQrCodeAndIsTextedToAFriend() throws Exception {
        login("zhangsan", "zhang123456");
        MyCouponListActivity wallet = Robolectric.buildActivity(MyCouponListActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) wallet.findViewById(R.id.list)).getRefreshableView();
        // More than one item means the pull header plus at least one coupon; position 1 is the
        // first coupon.
        waitFor(() -> list.getAdapter().getCount() > 1);
        list.performItemClick(null, 1, 0);
        Intent shown = shadowOf(wallet).getNextStartedActivity();
        Coupon coupon = (Coupon) shown.getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_COUPON");
        CouponInfoActivity info = Robolectric.buildActivity(CouponInfoActivity.class, shown).setup().get();
        // The code on screen must equal CommonUtils.formatCouponCode of the raw code, the same
        // form the message body uses.
        assertEquals(CommonUtils.formatCouponCode(coupon.code), text(info, R.id.code));

        // The bitmap is read back row by row, with its width as the stride, into the int array
        // RGBLuminanceSource expects; the decoded text must be the code and password joined by #.
        Bitmap qr = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(coupon.code + "#" + coupon.password, new QRCodeReader().decode(image).getText());

        info.findViewById(R.id.detail).performClick();
        Intent order = shadowOf(info).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        // The order link carries the coupon's orderId as the ORDER string extra.
        assertEquals(coupon.orderId, order.getStringExtra("net.teldemex.tg.intent.extra.ORDER"));

        info.findViewById(R.id.text).performClick(); // 发送给好友
        SendCouponNum send = next(info, SendCouponNum.class);
        send.findViewById(R.id.btn).performClick();
        // While nothing resolves ACTION_SENDTO on smsto:, the button only shows the no-SMS-app
        // toast.
        assertEquals("未发现短信应用,请安装后重试", ShadowToast.getTextOfLatestToast());
        ResolveInfo sms = new ResolveInfo(); // a text message app on the phone
        sms.activityInfo = new ActivityInfo();
        sms.activityInfo.packageName = "com.example.sms";
        sms.activityInfo.name = "com.example.sms.Compose";
        // Registering a ResolveInfo for the exact intent the button resolves lets the second click
        // find an SMS app.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), sms);
        send.findViewById(R.id.btn).performClick();
        String body = shadowOf(send).getNextStartedActivity().getStringExtra("sms_body");
        // The body must hold the deal name, the formatted code and the password; body is the
        // failure message, so a mismatch prints the whole text.
        assertTrue(body, body.contains(coupon.deal.name + "。券号：" + CommonUtils.formatCouponCode(coupon.code) + " 密码：" + coupon.password));
    }
}
