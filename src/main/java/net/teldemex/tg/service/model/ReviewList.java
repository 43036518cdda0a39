/*
 * Holds one page of AlbumItem entries: items starts empty, and page, pageSize, total and loaded
 * start at 0.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A page of a deal's comments. */
public class ReviewList implements Serializable {
    public ArrayList<AlbumItem> items = new ArrayList<AlbumItem>();
    public int page;
    public int pageSize;
    public int total;
    public int loaded;
}
