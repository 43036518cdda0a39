/*
 * Holds the deal's name and quantity as text, plus the chosen options as CartItem entries.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** The deal a scanned coupon was bought for, with the options chosen. */
public class CheckedDeal implements Serializable {
    public String name;
    public String quantity;
    public ArrayList<CartItem> items;
}
