/*
 * Holds a deal with no logic beyond identity: many overlapping fields sit side by side, such as
 * price, nowPrice, originalPrice and marketPrice, the several sold counts and the several image
 * fields, and callers choose which one they read. Boxed fields such as timeRemain, isCountdown,
 * rating and ratingCount stay null when unset, unlike the primitives, which default to 0 or false.
 * Two deals are equal when their non-null ids match.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A deal (product): list rows, the detail page, and the product joined into orders. */
public class Deal implements Serializable {
    public String id;
    public String productId;
    public String title;
    public String subTitle;
    public String name;
    public String brand;
    public String content;
    public String description;
    /** HTML. */
    public String intro;
    public String needKnow;
    /** "stuff", "prize" or other. */
    public String type;
    public String flag;
    public String source;
    public String status;
    public double price;
    public double nowPrice;
    public double originalPrice;
    public double marketPrice;
    public double rebateMoney;
    public double cashback;
    public double weight;
    /** "" means the weight is in kilograms. */
    public String weightUnit;
    /**
     * Boxed, so null (not set) stays distinct from false.
     */
    public Boolean favorite;
    public int surplus;
    public int sells;
    public int sold;
    public int soldCount;
    public int sales;
    public int remaining;
    /** "1" shows the remaining count. */
    public String showRemaining;
    /** Seconds left. */
    public Long timeRemain;
    public Integer isCountdown;
    /** Epoch seconds. */
    public long beginTime;
    /** Epoch seconds. */
    public long endTime;
    /** "1" for a time-limited deal. */
    public String timeLimited;
    public int limitLevel;
    public int vipLevel;
    public int minNum;
    public int maxNum;
    public int initNum;
    public String yungou;
    public String cloudBuyId;
    public String coins;
    public String buttonText;
    public String branchName;
    public String distance;
    /** Image id. */
    public String image;
    /** Image id. */
    public String imagePath;
    public String imageUrl;
    /** Image ids. */
    public ArrayList<String> imageUrls;
    public ArrayList<Tag> tags;
    public ArrayList<Discount> discountList;
    public ArrayList<PackageItem> packageItems;
    public ArrayList<StuffType> stuffTypes;
    public Double rating;
    public Integer ratingCount;
    /** The average comment score, shown above the comment list. */
    public float score;
    public String sellerId;
    public String sellerName;
    public String sellerImage;
    public String sellerScore;
    public String sellerDealCount;
    public String sellerCommentCount;
    public String sellerAddress;
    public String sellerPhone;

    public Deal() {
    }

    /** A deal that only carries an album: a seller's name, pictures and address. */
    public Deal(String name, ArrayList<String> images, String address) {
        this.title = name;
        this.imageUrls = images;
        this.description = address;
    }

    /**
     * Checks identity first, then non-null id equality; the instanceof test rejects null and
     * accepts subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof Deal && id != null && id.equals(((Deal) o).id);
    }

    /**
     * Agrees with equals: the same id gives the same hash, and every deal without an id hashes to
     * 0.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
