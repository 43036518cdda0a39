/*
 * Holds the Seller model in data, beside the envelope fields.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.Seller;

/** A seller. */
public class CouponResponse extends BaseResponse {
    public Seller data;
}
