/*
 * Holds a TradeStatus in two fields, orderStatus and statusInfo, beside the envelope.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.TradeStatus;

/** The payment state of an order. */
public class OrderStatusResponse extends BaseResponse {
    public TradeStatus orderStatus;
    public TradeStatus statusInfo;
}
