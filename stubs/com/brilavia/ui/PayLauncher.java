/* Stand-in for the 99bill (快钱) SDK's payment launcher: no payment service here; it answers cancelled (unpaid). */
package com.brilavia.ui;

import android.app.Activity;
import android.content.Intent;

import com.brilavia.entity.OrderInfo;
import com.brilavia.entity.PayParams;

/**
 * startPay/startFastPay pay nothing: they send the result straight back to the params' main
 * activity (through onNewIntent) with extras "orderId" and "payResult" ("0" cancelled, "1" paid,
 * "2" failed), "0" unless a test called {@link #standInOnlyAnswer(String)}.
 */
public class PayLauncher {
    private static final String CANCELLED = "0";

    private static volatile String answer = CANCELLED;

    public static void startPay(PayParams params) {
        Activity activity = params.getActivity();
        Intent intent = new Intent(activity, params.getMainActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("orderId", params.getOrderInfo().getOrderId());
        intent.putExtra("payResult", answer);
        activity.startActivity(intent);
    }

    public static void startFastPay(PayParams params) {
        startPay(params);
    }

    /** Asks for the bank list; with no payment service here the callback is never called. */
    public static void loadBankList(PayParams params, BankListCallback callback) {
        new PayProcessor(params, callback);
    }

    public static String buildOrderSignData(OrderInfo order) {
        return "merchantName=" + order.getMerchantName() + "&orderId=" + order.getOrderId()
                + "&orderTime=" + order.getOrderTime() + "&totalAmount=" + order.getTotalAmount()
                + "&productName=" + order.getProductName() + "&unitPrice=" + order.getUnitPrice()
                + "&quantity=" + order.getQuantity();
    }

    public static String buildQuerySignData(String payType, String inputCharset, String macKey) {
        return "payType=" + payType + "&inputCharset=" + inputCharset + "&macKey=" + macKey;
    }

    /**
     * Stand-in only, for tests: the next startPay()/startFastPay() calls answer with this
     * payResult ("1" for paid, "2" for failed) until {@link #standInOnlyReset()}.
     */
    public static void standInOnlyAnswer(String payResult) {
        answer = payResult;
    }

    /** Stand-in only, for tests: back to answering cancelled. */
    public static void standInOnlyReset() {
        answer = CANCELLED;
    }
}
