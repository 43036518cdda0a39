/*
 * Shows the coupon returned by verification so it can be confirmed before it is consumed. onCreate
 * reads the Coupon extra. showCouponInfo then lists each item with its price and fills in the
 * title, unit price, count and total, colouring key values through highlightText. Confirm runs
 * CouponConsumeTask with the coupon's number and password. On success it opens
 * ConsumeCouponResultActivity and finishes with RESULT_OK; cancel finishes without setting a
 * result.
 */
package net.teldemex.tg.function.verify;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import java.math.BigDecimal;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.response.CategoryList;
import net.teldemex.tg.service.model.CartItem;
import net.teldemex.tg.service.model.Coupon;

public class VerifyCouponResultActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private TextView priceText;
    private TextView numText;
    private TextView amountText;
    private TextView couponNumText;
    private LinearLayout attrLayout;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * Read from the intent extra in onCreate before showCouponInfo uses it. VerifyCouponActivity
     * puts it there when it opens this screen.
     */
    private Coupon coupon;

    private ProgressDialog progressDialog;

    /**
     * One builder shared by all highlightText calls; each call clears it before building its line.
     */
    private SpannableStringBuilder spanBuilder;
    /**
     * Sum of the item prices, added to the deal total. showCouponInfo adds to it without resetting
     * it, so the total is right only when that method runs once per activity.
     */
    private double attrTotal = 0.0D;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.verify_super_confirm);
        showTitleRes(R.string.superconfirm_title);
        coupon = (Coupon) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_COUPON");

        initViews();
        showCouponInfo();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.deal_title);
        priceText = (TextView) findViewById(R.id.deal_price);
        numText = (TextView) findViewById(R.id.deal_num);
        amountText = (TextView) findViewById(R.id.amount);
        couponNumText = (TextView) findViewById(R.id.super_tip_coupon_num);

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        attrLayout = (LinearLayout) findViewById(R.id.ll_stuff_type);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
    }

    private void showCouponInfo() {
        // With no items the item list is not made visible and attrTotal stays 0.
        if (coupon.items.size() > 0) {
            attrLayout.setVisibility(View.VISIBLE);
            for (CartItem item : coupon.items) {
                View view = LayoutInflater.from(this).inflate(R.layout.tv_verify_dsp, null);
                TextView nameView = (TextView) view.findViewById(R.id.title);
                nameView.setText(item.name + ":   ");
                TextView priceView = (TextView) view.findViewById(R.id.attrs);
                priceView.setText("￥" + CommonUtils.formatPrice(String.valueOf(item.price)));
                attrTotal += item.price;
                attrLayout.addView(view);
            }
        }
        titleText.setText(coupon.deal.title);
        spanBuilder = new SpannableStringBuilder();

        highlightText(priceText,
                String.format(getResources().getString(R.string.super_confirm_price), CommonUtils.formatPrice(String.valueOf(coupon.deal.price))),
                CommonUtils.formatPrice(String.valueOf(coupon.deal.price)));
        // coupon.count is both the format argument and the highlight key, so the coloured part is
        // the count exactly as written into the sentence.
        highlightText(numText, String.format(getResources().getString(R.string.super_confirm_num), coupon.count), coupon.count);

        // The total is deal price times count plus the item total, computed with BigDecimals built
        // from the doubles' decimal strings. For example, price 10.5, count 2 and items of 3 and
        // 1.5 give 21 + 4.5 = 25.5.
        String amount = CommonUtils.formatPrice(String.valueOf(new BigDecimal(String.valueOf(coupon.deal.price)).multiply(
                new BigDecimal(String.valueOf(coupon.count))).add(new BigDecimal(String.valueOf(attrTotal)))
                .doubleValue()));
        highlightText(amountText, String.format(getResources().getString(R.string.super_confirm_amount), amount), amount);
        highlightText(couponNumText,
                String.format(getResources().getString(R.string.verify_superconfirm_tip1), coupon.count), coupon.count);
    }

    /**
     * Colours the key and the one character in front of it. For example, a key of length 4 at
     * index 5 colours 4 to 9. The key must appear after the first character of text.
     */
    private void highlightText(TextView target, String text, String key) {
        // Both the text and the spans from the previous call are removed, so only the current key
        // is coloured.
        spanBuilder.clear();
        spanBuilder.clearSpans();
        int index = text.indexOf(key);
        int start = index - 1;
        int end = start + key.length() + 1;
        spanBuilder.append(text);
        spanBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.verify_text_red)),
                start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        target.setText(spanBuilder);
    }

    @Override
    protected void handleAction(int actionId) {
        if (actionId == 4) {
            this.finish();
            return;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // The dialog cannot be dismissed and stays up until showResult cancels it after the
            // request.
            progressDialog.show();
            progressDialog.setMessage("正在消费，请稍候");
            new CouponConsumeTask(this, coupon.number, coupon.password).execute();
        } else if (v == cancelButton) {
            this.finish();
        }
        super.onClick(v);
    }

    /**
     * Consumes the coupon on a background thread and reports the result on the main thread.
     * consumeResponse is kept so showResult can read its data and errorCode.
     */
    class CouponConsumeTask extends AsyncTask<Void, Void, String> {

        private Context context;
        private String number;
        private String password;
        private CategoryList consumeResponse;

        public CouponConsumeTask(Context context, String number, String password) {
            this.context = context;
            this.number = number;
            this.password = password;
        }

        @Override
        protected String doInBackground(Void... params) {

            return consume(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected String consume(Void... params) {
            consumeResponse = ApiFacade.getInstance(context).consumeCoupon(number, password);
            return consumeResponse.message;
        }

        protected void showResult(String status) {
            VerifyCouponResultActivity.this.progressDialog.cancel();
            // Success needs both the "ok" message and non-null data. An "ok" with null data falls
            // into the error branch and shows the ErrorMessages text for its errorCode.
            if (status.equals("ok") && (consumeResponse.data != null)) {
                Intent intent = new Intent(context, ConsumeCouponResultActivity.class);
                VerifyCouponResultActivity.this.startActivity(intent);
                intent = new Intent(context, VerifyCouponActivity.class);
                // VerifyCouponActivity receives this result in onActivityResult, which clears its
                // fields. It does not read the intent passed here.
                VerifyCouponResultActivity.this.setResult(RESULT_OK, intent);
                VerifyCouponResultActivity.this.finish();
            } else {
                if (status.equals("server.netover")) {
                    CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
                } else {
                    ErrorMessages em = new ErrorMessages();
                    CommonUtils.showToast(context, em.getMessage(consumeResponse.errorCode), Toast.LENGTH_SHORT);

                }

            }

        }
    }

}
