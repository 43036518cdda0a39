/*
 * Adds one field to the BaseResponse envelope: url, the page's address.
 */
package net.teldemex.tg.service.response;

/** The YeePay payment page for an order. */
public class AddressResponse extends BaseResponse {
    public String url;
}
