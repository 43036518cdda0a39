/*
 * Holds an Order in two fields, data and order.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.Order;

/** An order. */
public class ApiResult extends BaseResponse {
    public Order data;
    public Order order;
}
