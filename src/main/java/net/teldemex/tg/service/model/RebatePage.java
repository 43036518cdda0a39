/*
 * Holds one page of rebates: items starts empty, and the three paging counters start at 0.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A page of rebates. */
public class RebatePage implements Serializable {
    public ArrayList<RebateInfo> items = new ArrayList<RebateInfo>();
    public int currentPage;
    public int pageSize;
    public int totalPages;
}
