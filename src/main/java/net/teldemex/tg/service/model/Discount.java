/*
 * A plain discount record; amount is a double and available a flag, with no logic of its own.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/** A discount or promotion on a deal. */
public class Discount implements Serializable {
    public String text;
    public String title;
    public boolean available;
    public double amount;
    /** "10": the amount is not multiplied by the quantity. */
    public String type;
}
