/*
 * Holds one page of prizes: list starts empty, hasNext starts false, and the counters start at 0.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A page of prize deals. */
public class PrizeData implements Serializable {
    public ArrayList<Prize> list = new ArrayList<Prize>();
    public int page;
    public int pageCount;
    public boolean hasNext;
    public int pageSize;
    public int total;
}
