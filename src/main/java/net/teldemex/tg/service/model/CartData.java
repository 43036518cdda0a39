/*
 * A Serializable page of cart entries with its paging numbers; items starts as an empty list.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A page of the shopping cart. */
public class CartData implements Serializable {
    public ArrayList<CartItem2> items = new ArrayList<CartItem2>();
    public int totalCount;
    public int pageSize;
    public int currentPage;
    public int pageCount;
}
