/*
 * Holds a PrizeCode in prize, beside the envelope fields.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.PrizeCode;

/** The lottery code for a prize deal. */
public class ProductResponse extends BaseResponse {
    public PrizeCode prize;
}
