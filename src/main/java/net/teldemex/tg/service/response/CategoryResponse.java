/*
 * Holds a list of SortItem entries in data, besides the envelope fields.
 */
package net.teldemex.tg.service.response;

import java.util.ArrayList;

import net.teldemex.tg.service.model.SortItem;

public class CategoryResponse extends BaseResponse {
    public ArrayList<SortItem> data;
}
