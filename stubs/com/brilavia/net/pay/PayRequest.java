/* Stand-in for the 99bill (快钱) SDK's order request: holds the fields set on it; it is never sent. */
package com.brilavia.net.pay;

public class PayRequest {
    private String requestType;
    private String orderId;
    private String totalAmount;
    private String merchantName;
    private String productName;
    private String unitPrice;
    private String quantity;
    private String orderTime;
    private String orderSign;
    private String querySign;

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setOrderSign(String orderSign) {
        this.orderSign = orderSign;
    }

    public void setQuerySign(String querySign) {
        this.querySign = querySign;
    }
}
