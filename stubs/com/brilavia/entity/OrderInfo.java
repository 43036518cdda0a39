/* Stand-in for the 99bill (快钱) SDK's order: holds the order fields set on it. */
package com.brilavia.entity;

public class OrderInfo {
    private String merchantName;
    private String productName;
    private String unitPrice;
    private String quantity;
    private String totalAmount;
    private String orderTime;
    private String orderId;
    private String orderSign;
    private String querySign;
    private String extra;
    private String orderDesc;
    private String email;
    private String mobile;

    public OrderInfo() {
    }

    public OrderInfo(String merchantName, String productName, String unitPrice, String quantity,
            String totalAmount, String orderTime, String orderId, String orderSign, String querySign,
            String extra) {
        this.merchantName = merchantName;
        this.productName = productName;
        this.unitPrice = unitPrice;
        this.quantity = quantity;
        this.totalAmount = totalAmount;
        this.orderTime = orderTime;
        this.orderId = orderId;
        this.orderSign = orderSign;
        this.querySign = querySign;
        this.extra = extra;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderSign() {
        return orderSign;
    }

    public void setOrderSign(String orderSign) {
        this.orderSign = orderSign;
    }

    public String getQuerySign() {
        return querySign;
    }

    public void setQuerySign(String querySign) {
        this.querySign = querySign;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
