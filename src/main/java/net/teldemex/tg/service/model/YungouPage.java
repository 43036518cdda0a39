/*
 * Holds one page of YungouItem entries: items starts empty, and count and page start at 0.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A page of the member's cloud-buys. */
public class YungouPage implements Serializable {
    public ArrayList<YungouItem> items = new ArrayList<YungouItem>();
    public int count;
    public int page;
}
