/*
 * A plain slide record of dealId, url, title and imageUrl strings, with no logic choosing between
 * them.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/** One carousel slide: opens a deal when dealId is set, else a web page. */
public class DealBanner implements Serializable {
    public String dealId;
    public String url;
    public String title;
    /** An absolute image URL. */
    public String imageUrl;
}
