/*
 * Holds one page of orders: orders starts empty, list starts null, the paging counters start at 0,
 * and pageInfo is free text.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A page of the member's orders. */
public class OrderListData implements Serializable {
    public ArrayList<Order> orders = new ArrayList<Order>();
    public ArrayList<Order> list;
    public int page;
    public int currentPage;
    public int pageCount;
    public int totalPages;
    public int pageSize;
    public int totalCount;
    public String pageInfo;
}
