/*
 * Holds an InviteFriendPage in data, beside the envelope fields.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.InviteFriendPage;

/** A page of invited friends. */
public class InviteListResponse extends BaseResponse {
    public InviteFriendPage data;
}
