package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A page of sellers or branches. */
public class BranchList implements Serializable {
    public ArrayList<Seller> items;
    public ArrayList<Seller> sellers;
    public int currentPage;
    public int page;
    public int pageSize;
    public int pageCount;
}
