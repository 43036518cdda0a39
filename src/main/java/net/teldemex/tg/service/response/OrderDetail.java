/*
 * Despite its name it holds a RebatePage, in data.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.RebatePage;

/** A page of rebates. */
public class OrderDetail extends BaseResponse {
    public RebatePage data;
}
