/*
 * Shows one coupon passed in through the intent: its title, formatted code and password, expiry
 * date, and a QR code encoding the code and password joined by "#". onCreate stores the coupon
 * before bindViews, which fills the views only when the coupon is non-null. The detail area opens
 * OrderDetailActivity with the coupon's order id. Action code 5 forwards the same coupon to
 * SendCouponNum, and action code 4 closes the screen.
 */
package net.teldemex.tg.function.coupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.useche.www.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.order.OrderDetailActivity;
import net.teldemex.tg.service.model.Coupon;

public class CouponInfoActivity extends BaseActivity {

    private TextView titleView, passwordView, codeView, timeView;
    private ImageView qrCodeView;
    /**
     * Set to the activity itself in the constructor so the anonymous listener can start activities
     * with it.
     */
    private Context context;
    private Coupon coupon;
    public CouponInfoActivity() {
        this.context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.listitem_coupon_code);
        setupRightButton("发送给好友");
        showTitleRes(R.string.coupon);
        // This extra key is the same one MyCouponListActivity and SendCouponNum use; a missing
        // extra leaves coupon null.
        coupon = (Coupon)this.getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_COUPON");
        bindViews();
    }

    private void bindViews() {
        passwordView = (TextView) findViewById(R.id.coupon_password);
        codeView = (TextView) findViewById(R.id.code);
        titleView = (TextView)findViewById(R.id.title);
        timeView = (TextView)findViewById(R.id.time);
        qrCodeView = (ImageView)findViewById(R.id.qrcode);
        findViewById(R.id.detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,OrderDetailActivity.class);
                // The coupon field is read at click time, so the listener uses whatever coupon
                // onCreate stored.
                intent.putExtra("net.teldemex.tg.intent.extra.ORDER",coupon.orderId);
                context.startActivity(intent);
            }
        });

        if (coupon != null) {
            passwordView.setText(CommonUtils.formatCouponCode(coupon.password));
            codeView.setText(CommonUtils.formatCouponCode(coupon.code));
            titleView.setText(coupon.deal.title);
            // Example: code 123 and password 456 encode the text 123#456. If encoding fails,
            // createQrCode returns null and the view receives a null bitmap.
            qrCodeView.setImageBitmap(createQrCode(coupon.code + "#" + coupon.password));
            // The expiry time is given in seconds
            timeView.setText("有效期至:"+CommonUtils.formatDate(Long.parseLong(coupon.expireTime)*1000));
        }
    }


    @Override
    protected void handleAction(int what) {
        // The two action codes are checked independently; any other code does nothing.
        if(what==4){
            this.finish();
        }
        if (what==5){
            Intent intent =new Intent(this,SendCouponNum.class);
            intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_COUPON",coupon);
            startActivity(intent);
        }
    }

    /**
     * Renders showText as a square black-and-white QR bitmap 140 dp on each side and returns null
     * when ZXing throws WriterException.
     */
    private Bitmap createQrCode(String showText) {
        Bitmap codeBitmap = null;
        float scale = this.getResources().getDisplayMetrics().density;
        // Converts 140 dp to pixels with rounding: at density 2.0, 140*2+0.5 = 280.5, which is
        // truncated to 280.
        int qrCodeWidth = (int) (140 *scale + 0.5f), qrCodeHeight = (int) (140 * scale + 0.5f);
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // A zero margin drops the blank border around the code, and level H uses ZXing's
            // highest error correction.
            hints.put(EncodeHintType.MARGIN, 0);
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(showText, BarcodeFormat.QR_CODE, qrCodeWidth,
                    qrCodeHeight, hints);
            int black = Color.BLACK, white = Color.WHITE;
            // Row-major buffer: pixel (x, y) is stored at index y*width + x, which matches the
            // stride passed to setPixels.
            int[] pixels = new int[qrCodeWidth * qrCodeHeight];
            for (int y = 0; y < qrCodeHeight; y++) {
                for (int x = 0; x < qrCodeWidth; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * qrCodeWidth + x] = black;
                    } else {
                        pixels[y * qrCodeWidth + x] = white;
                    }
                }
            }
            codeBitmap = Bitmap.createBitmap(qrCodeWidth, qrCodeHeight, Bitmap.Config.ARGB_8888);
            codeBitmap.setPixels(pixels, 0, qrCodeWidth, 0, 0, qrCodeWidth, qrCodeHeight);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return codeBitmap;
    }
}
