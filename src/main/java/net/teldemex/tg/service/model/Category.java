/*
 * Builds a tree of categories, since each category may hold child categories; two categories count
 * as the same when their ids match.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {
    public String id;
    public String name;
    public ArrayList<Category> children;
    public String iconUrl;
    public String count;

    public Category() {
    }

    public Category(String id, String name, ArrayList<Category> children) {
        this.id = id;
        this.name = name;
        this.children = children;
    }

    /**
     * Compares ids only, so two instances built separately with the same id match; hashCode below
     * keys on the same id, so equal categories share a hash bucket.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Category && id != null && id.equals(((Category) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
