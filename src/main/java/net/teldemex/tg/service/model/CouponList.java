/*
 * Holds one page of coupons: coupons starts empty, list starts null, and the three page counters
 * start at 0.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A page of the member's coupons. */
public class CouponList implements Serializable {
    public ArrayList<Coupon> coupons = new ArrayList<Coupon>();
    public ArrayList<Coupon> list;
    public int currentPage;
    public int pageSize;
    public int totalPages;
}
