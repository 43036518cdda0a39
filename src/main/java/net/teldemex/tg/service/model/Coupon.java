/*
 * Holds a coupon as a plain record; times and counts are kept as strings, so callers convert them,
 * and items and deal stay null unless set.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A group-buy coupon. */
public class Coupon implements Serializable {
    public String code;
    public String number;
    public String password;
    public String orderId;
    /** Epoch seconds. */
    public String expireTime;
    public String count;
    /** "0" unused, "1" used, "2" and "3" other states. */
    public String status;
    public String usedTime;
    public ArrayList<CartItem> items;
    public Deal deal;
}
