/*
 * Holds a string in data and the coupon's CheckedDeal in deal.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.CheckedDeal;

/** The answer to a coupon check or consumption. */
public class CategoryList extends BaseResponse {
    public String data;
    public CheckedDeal deal;
}
