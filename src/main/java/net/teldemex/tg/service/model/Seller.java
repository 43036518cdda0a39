/*
 * A plain seller record with no logic: coordinates, distance and averagePrice are strings, score
 * is a boxed Float that can be null while rating is a primitive float defaulting to 0, and deals
 * and comments stay null until set.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A seller (shop) or one of its branches. */
public class Seller implements Serializable {
    public String id;
    public String name;
    public String address;
    /** One number, or several joined with commas. */
    public String phone;
    /** Image id. */
    public String image;
    /** Image ids. */
    public ArrayList<String> images;
    /** Image id. */
    public String photo;
    public String averagePrice;
    public Float score;
    public float rating;
    public int ratingCount;
    public String category;
    public String area;
    /** "0" or null for none. */
    public String discount;
    public String distance;
    public String payInfo;
    /** Set when the seller takes bill payments. */
    public String payConfig;
    public String deposit;
    public String latitude;
    public String longitude;
    public ArrayList<Deal> deals;
    public ArrayList<AlbumItem> comments;
}
