/*
 * Despite its name it holds a PrizeData page, in data.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.PrizeData;

/** A page of prize deals. */
public class ShippingResponse extends BaseResponse {
    public PrizeData data;
}
