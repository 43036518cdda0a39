/*
 * Holds a PrizeResult in data, the same model as OrderListResponse.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.PrizeResult;

/** The draw of a cloud-buy. */
public class PrizeResultResponse extends BaseResponse {
    public PrizeResult data;
}
