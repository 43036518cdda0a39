/*
 * ShopService.getCoupons reads this, with the CouponList page in data.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.CouponList;

/** A page of the member's coupons. */
public class CouponResponse2 extends BaseResponse {
    public CouponList data;
}
