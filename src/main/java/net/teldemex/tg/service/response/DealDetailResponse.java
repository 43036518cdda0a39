/*
 * OrderService.getDealDetail reads this; the Deal comes in deal.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.Deal;

/** A deal with its details. */
public class DealDetailResponse extends BaseResponse {
    public Deal deal;
}
