/*
 * A plain record of orderNo, orderId and price, all strings.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/** A wallet top-up order. */
public class RechargeOrder implements Serializable {
    public String orderNo;
    public String orderId;
    public String price;
}
