/* Stand-in for the 99bill (快钱) SDK's payment parameters: holds the values passed in. */
package com.brilavia.entity;

import android.app.Activity;
import android.view.View;

public class PayParams {
    private final Activity activity;
    private final Class<?> mainActivityClass;
    private final View anchorView;
    private final String packageName;
    private final String activityName;
    private final String partnerId;
    private final String partnerKey;
    private final String partnerUserId;
    private final String bankId;
    private final String payType;
    private final String reserved;
    private final String remark;
    private final String payUrl;
    private final OrderInfo orderInfo;

    /**
     * @param mainActivityClass the activity the payment result goes back to (extras "orderId",
     *        "payResult" through onNewIntent)
     * @param reserved always null in the callers
     */
    public PayParams(Activity activity, Class<?> mainActivityClass, View anchorView,
            String packageName, String activityName, String partnerId, String partnerKey,
            String partnerUserId, String bankId, String payType, String reserved, String remark,
            String payUrl, OrderInfo orderInfo) {
        this.activity = activity;
        this.mainActivityClass = mainActivityClass;
        this.anchorView = anchorView;
        this.packageName = packageName;
        this.activityName = activityName;
        this.partnerId = partnerId;
        this.partnerKey = partnerKey;
        this.partnerUserId = partnerUserId;
        this.bankId = bankId;
        this.payType = payType;
        this.reserved = reserved;
        this.remark = remark;
        this.payUrl = payUrl;
        this.orderInfo = orderInfo;
    }

    public Activity getActivity() {
        return activity;
    }

    public Class<?> getMainActivityClass() {
        return mainActivityClass;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPartnerKey() {
        return partnerKey;
    }

    public String getPayType() {
        return payType;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    /** The MAC key is the partner key. */
    public String getMacKey() {
        return partnerKey;
    }

    public String getInputCharset() {
        return "UTF-8";
    }

    /** No return pages here: null. */
    public String getPageUrl() {
        return null;
    }

    /** No return pages here: null. */
    public String getBgUrl() {
        return null;
    }

    /** No return pages here: null. */
    public String getErrorPageUrl() {
        return null;
    }
}
