/*
 * A response class despite its name; its one field is the string data.
 */
package net.teldemex.tg.service.response;

/** The payment state of a top-up; data is "TRADE_OK" once paid. */
public class CouponInfo extends BaseResponse {
    public String data;
}
