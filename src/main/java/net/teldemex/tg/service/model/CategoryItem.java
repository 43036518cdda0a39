/*
 * A flat entry of a CategoryGroup, holding just an id and a name.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

public class CategoryItem implements Serializable {
    public String id;
    public String name;
}
