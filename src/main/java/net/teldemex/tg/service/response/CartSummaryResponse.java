/*
 * Adds the delivery choices as an ExpressList in expressData.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.ExpressList;

/** The delivery companies offered for an order. */
public class CartSummaryResponse extends BaseResponse {
    public ExpressList expressData;
}
