/*
 * A Serializable option record with an empty constructor and one that fills every field.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/** One option of a stuff type (size, colour...), and the option chosen for an order. */
public class CartItem implements Serializable {
    /** "-1" for the "none chosen" entry. */
    public String id;
    public String code;
    public String name;
    /** Extra price of the option. */
    public Double price;
    /** True when the price is per unit bought. */
    public boolean perUnit;
    /** True when the price is per unit bought (the cart screens' name). */
    public boolean addPrice;

    public CartItem() {
    }

    public CartItem(String id, String code, String name, double price, boolean perUnit) {
        this.id = id;
        this.code = code;
        this.name = name;
        // The double is autoboxed into the Double field, so this constructor never leaves price
        // null; after the empty constructor it is null.
        this.price = price;
        this.perUnit = perUnit;
        // addPrice gets the same value, so both names agree on an item built here.
        this.addPrice = perUnit;
    }
}
