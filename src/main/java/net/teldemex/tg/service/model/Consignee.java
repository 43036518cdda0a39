/*
 * Represents a delivery address whose identity is its id: equals and hashCode read only id, so an
 * edited copy with the same id still matches the stored one in lists and sets.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/** A delivery address. */
public class Consignee implements Serializable {
    public String id;
    public String name;
    public String phone;
    public String address;
    public String zipcode;
    public String area;
    public String region;
    /** Province, city and district, joined with commas. */
    public String regionCodes;
    public boolean isDefault;
    /** Set by the address list for the chosen entry. */
    public boolean selected;

    /**
     * An address with a null id is equal only to itself, because the identity check runs before
     * the id test.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof Consignee && id != null && id.equals(((Consignee) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
