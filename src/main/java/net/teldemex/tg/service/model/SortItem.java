/*
 * Pairs a sort parameter key with its display label, both as strings.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class SortItem implements Serializable {
    /** The key sent as the sort parameter. */
    public String name;
    /** The label shown. */
    public String sort;
}
