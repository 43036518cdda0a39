/*
 * Every field is a plain string read from the top level of the reply, not from a data object.
 * signMsg and signType hold the signature parts.
 */
package net.teldemex.tg.service.response;

/** The order fields the 99bill payment plugin needs. */
public class CommentResponse extends BaseResponse {
    public String amount;
    public String orderName;
    public String orderDesc;
    public String orderTime;
    public String merchantNo;
    public String merchantId;
    public String extra;
    public String email;
    public String mobile;
    public String signMsg;
    public String signType;
}
