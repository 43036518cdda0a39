/*
 * Despite its name it carries one string, data, beside the envelope.
 */
package net.teldemex.tg.service.response;

/** The answer to a registration. */
public class ProductInfo extends BaseResponse {
    public String data;
}
