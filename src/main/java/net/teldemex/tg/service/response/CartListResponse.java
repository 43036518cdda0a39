/*
 * Adds the cart's contents, a CartData in cart, to the envelope.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.CartData;

/** A page of the shopping cart. */
public class CartListResponse extends BaseResponse {
    public CartData cart;
}
