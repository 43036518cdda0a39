/*
 * Holds a named group with an id and a one-level list of CategoryItem children.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A district with its streets. */
public class CategoryGroup implements Serializable {
    public String id;
    public String name;
    public ArrayList<CategoryItem> children;
}
