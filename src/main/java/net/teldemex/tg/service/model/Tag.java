/*
 * A plain record of two strings, label and text.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/** A label shown on a deal. */
public class Tag implements Serializable {
    public String label;
    public String text;
}
