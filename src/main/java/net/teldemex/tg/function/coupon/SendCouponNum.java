/*
 * Shows a coupon passed in through the intent, with its deal title, formatted code, raw password
 * and the seller's name, address and phone, and lets the user send these details by SMS. The
 * coupon extra is required, because bindViews reads its fields directly. The SMS body repeats the
 * same fields after the app name.
 */
package net.teldemex.tg.function.coupon;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.useche.www.R;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.model.Coupon;

public class SendCouponNum extends  BaseActivity{

    private Coupon coupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.fragment_send_coupon);
        showTitleRes(R.string.share_deal_button_share);
        coupon = (Coupon)this.getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_COUPON");
        bindViews();
    }

    private void bindViews() {
        ((TextView)findViewById(R.id.name)).setText(coupon.deal.title);
        ((TextView)findViewById(R.id.code)).setText(CommonUtils.formatCouponCode(coupon.code));
        ((TextView)findViewById(R.id.coupon_password)).setText(coupon.password);
        ((TextView)findViewById(R.id.address)).setText("店名："+coupon.deal.sellerName+"\n地址："+coupon.deal.sellerAddress+"\n电话："+coupon.deal.sellerPhone);
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens an SMS app with the coupon details prefilled
                Uri smsToUri = Uri.parse("smsto:");
                // ACTION_SENDTO with an empty smsto: URI leaves the recipient for the user to
                // choose; the text goes in the sms_body extra.
                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", "【"+getString(R.string.app_name)+"】"+ coupon.deal.name+"。券号："+CommonUtils.formatCouponCode(coupon.code)+" 密码："+coupon.password+"。店名："+coupon.deal.sellerName+"地址："+coupon.deal.sellerAddress+"电话："+coupon.deal.sellerPhone+"。订单详情请查看：http://www.coupon-shop.example/");
                // resolveActivity returns null when no installed app handles the intent, so a
                // toast is shown instead of starting an activity.
                if(intent.resolveActivity(getPackageManager())!=null){
                    startActivity(intent);
                }else{
                    CommonUtils.showToast(SendCouponNum.this,"未发现短信应用,请安装后重试");
                }
            }
        });
    }

    @Override
    protected void handleAction(int what) {
        // Only action code 4 closes the screen; other codes are ignored.
        if(what==4)
            this.finish();
    }
}
