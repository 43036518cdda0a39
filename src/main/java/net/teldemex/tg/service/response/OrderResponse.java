/*
 * OrderService.getComments reads this; the ReviewList page comes in data.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.ReviewList;

/** A page of a deal's comments. */
public class OrderResponse extends BaseResponse {
    public ReviewList data;
}
