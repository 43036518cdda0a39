/*
 * Adds a single string field, data, to the BaseResponse envelope.
 */
package net.teldemex.tg.service.response;

public class ConfigResponse extends BaseResponse {
    /** The session token. */
    public String data;
}
