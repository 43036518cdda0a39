/*
 * Carries a single string in data besides the shared status fields.
 */
package net.teldemex.tg.service.response;

/** The answer to a plain action; data holds a message to show. */
public class ApiResponse2 extends BaseResponse {
    public String data;
}
