/*
 * Holds paging data: deals and items start as empty lists, so they can be looped over before being
 * set, while list starts null and every counter starts at 0.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A page of deals: deal lists, search results and the favourites. */
public class CollectionList implements Serializable {
    public ArrayList<Deal> deals = new ArrayList<Deal>();
    public ArrayList<Deal> items = new ArrayList<Deal>();
    public ArrayList<Deal> list;
    public int page;
    public int currentPage;
    public int pageSize;
    public int pageCount;
    public int totalPages;
    public int count;
    public int total;
}
