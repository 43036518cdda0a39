/*
 * A Serializable holder for the slide interval and the DealBanner slides; items has no default and
 * is null until set.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** The home page carousel. */
public class AdvertData implements Serializable {
    /** Seconds between slides. */
    public int interval;
    public ArrayList<DealBanner> items;
}
