/*
 * Despite its name it holds a PrizeResult, in data.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.PrizeResult;

/** The draw of a prize deal. */
public class OrderListResponse extends BaseResponse {
    public PrizeResult data;
}
