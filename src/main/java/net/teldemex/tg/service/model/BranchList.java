/*
 * A Serializable page of sellers. Both lists start empty, so they can be iterated without a null
 * check until something replaces them.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A page of sellers (items) or of a seller's branches (sellers); a new page is empty. */
public class BranchList implements Serializable {
    public ArrayList<Seller> items = new ArrayList<Seller>();
    public ArrayList<Seller> sellers = new ArrayList<Seller>();
    public int currentPage;
    public int page;
    public int pageSize;
    public int pageCount;
}
