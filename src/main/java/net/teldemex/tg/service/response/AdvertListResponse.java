/*
 * Carries the order's OrderInfo in two fields, orderInfo and data.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.OrderInfo;

/** The payment methods for an order. */
public class AdvertListResponse extends BaseResponse {
    public OrderInfo orderInfo;
    public OrderInfo data;
}
