/*
 * Every field is a string read straight from the reply. The pay string has four candidate fields,
 * and the WeChat pay request has seven, from appId through sign.
 */
package net.teldemex.tg.service.response;

/** What a payment plugin needs to pay an order. */
public class PaymentResponse2 extends BaseResponse {
    /** The pay string or URL, under the names the screens read. */
    public String payData;
    public String payload;
    public String payUrl;
    public String data;
    /** WeChat pay request fields. */
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
