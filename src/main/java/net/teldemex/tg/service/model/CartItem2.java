/*
 * Holds one cart line as public fields with no logic of its own; being Serializable, it is written
 * out whole, so its StuffType list must hold serializable objects, which StuffType is.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A product line in the shopping cart. */
public class CartItem2 implements Serializable {
    public String id;
    public String productId;
    public String title;
    public String name;
    /** Image id. */
    public String image;
    public double price;
    /** Units in the cart. */
    public int amount;
    /** Units in the cart, as the cart list updates them. */
    public int quantity;
    public int count;
    public int minAmount;
    /** 0 means no limit. */
    public int maxAmount;
    public int stock;
    /** "stuff" for goods that are shipped. */
    public String type;
    public String unit;
    public double weight;
    public ArrayList<StuffType> stuffTypes;
}
