/*
 * Represents a delivery company compared by id alone, so a newly built list entry matches a stored
 * choice that has the same id.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/** A delivery company and its rates; weights in grams. */
public class Express implements Serializable {
    public String id;
    public String name;
    public String label;
    /**
     * The weight steps are boxed Integers and stay null when absent, while the prices default to
     * 0.
     */
    public Integer firstWeight;
    public double firstPrice;
    public Integer extraWeight;
    public double extraPrice;
    public Integer continueWeight;
    public double continuePrice;
    /** Set by the list for the chosen entry. */
    public boolean selected;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof Express && id != null && id.equals(((Express) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
