/*
 * Wraps the list of Express entries, which starts empty rather than null.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** The delivery companies offered for an order. */
public class ExpressList implements Serializable {
    public ArrayList<Express> expresses = new ArrayList<Express>();
}
