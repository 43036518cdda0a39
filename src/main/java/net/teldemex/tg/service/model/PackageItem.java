/*
 * A plain record whose name, number and price are all strings.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/** One line of a package deal. */
public class PackageItem implements Serializable {
    public String name;
    public String number;
    public String price;
}
