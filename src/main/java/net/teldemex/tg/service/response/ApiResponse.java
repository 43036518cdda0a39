/*
 * Holds a CollectionList page in data, with its own result and errorMessage strings beside the
 * BaseResponse ones.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.CollectionList;

/** A page of deals. */
public class ApiResponse extends BaseResponse {
    /** The status, as the favourites list reads it. */
    public String result;
    /** "" on success. */
    public String errorMessage;
    public CollectionList data;
}
