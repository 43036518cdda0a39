/*
 * Holds an InviteInfo model in data, beside the envelope fields.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.InviteInfo;

/** The rebate rates. */
public class InviteInfoResponse extends BaseResponse {
    public InviteInfo data;
}
