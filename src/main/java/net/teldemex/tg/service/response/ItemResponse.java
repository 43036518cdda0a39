/*
 * Holds the OrderListData page in data, beside the envelope fields.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.OrderListData;

/** A page of the member's orders. */
public class ItemResponse extends BaseResponse {
    public OrderListData data;
}
