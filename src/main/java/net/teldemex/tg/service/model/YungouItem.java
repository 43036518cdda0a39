package net.teldemex.tg.service.model;

import java.io.Serializable;

/** A cloud-buy the member joined. */
public class YungouItem implements Serializable {
    public String id;
    public String title;
    /** Image id. */
    public String image;
}
