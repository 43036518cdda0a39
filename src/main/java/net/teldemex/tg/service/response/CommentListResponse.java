/*
 * Holds the new top-up as a RechargeOrder in data.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.RechargeOrder;

/** A new wallet top-up order. */
public class CommentListResponse extends BaseResponse {
    public RechargeOrder data;
}
