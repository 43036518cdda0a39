/*
 * Adds one string field, data, to the envelope fields.
 */
package net.teldemex.tg.service.response;

/** The answer to a logout. */
public class LogoutResult extends BaseResponse {
    public String data;
}
