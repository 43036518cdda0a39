/*
 * Holds a YungouPage in data, beside the envelope fields.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.YungouPage;

/** A page of the member's cloud-buys. */
public class YungouListResponse extends BaseResponse {
    public YungouPage data;
}
