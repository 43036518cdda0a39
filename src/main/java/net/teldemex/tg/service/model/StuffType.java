/*
 * Holds one option group with two CartItem lists, options and items, both null until set; required
 * and selected are separate flags, each defaulting to false.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** An option group of a deal (size, colour...). */
public class StuffType implements Serializable {
    public String id;
    public String name;
    /** When false a "none chosen" entry is offered. */
    public boolean required;
    /** When false a "none chosen" entry is offered (the cart screens' name). */
    public boolean selected;
    public ArrayList<CartItem> options;
    public ArrayList<CartItem> items;
}
