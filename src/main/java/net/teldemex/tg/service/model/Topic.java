/*
 * A plain record of six strings with no logic: type, id, title, url, time and icon.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/** A special on the home page: a link or a deal list. */
public class Topic implements Serializable {
    /** "link" or "product". */
    public String type;
    public String id;
    public String title;
    public String url;
    public String time;
    /** An absolute image URL. */
    public String icon;
}
