/*
 * A plain id, title and image record; YungouItem extends it unchanged.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/** A prize deal. */
public class Prize implements Serializable {
    public String id;
    public String title;
    /** Image id. */
    public String image;
}
