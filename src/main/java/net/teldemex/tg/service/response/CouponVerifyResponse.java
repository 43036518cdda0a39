/*
 * ShopService.verifyCoupon reads this; the Coupon comes in coupon.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.Coupon;

/** The coupon a number and password name. */
public class CouponVerifyResponse extends BaseResponse {
    public Coupon coupon;
}
