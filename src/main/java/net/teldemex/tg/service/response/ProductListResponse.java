/*
 * Holds the specials as a list of Topic entries in topics.
 */
package net.teldemex.tg.service.response;

import java.util.ArrayList;

import net.teldemex.tg.service.model.Topic;

/** The home page specials. */
public class ProductListResponse extends BaseResponse {
    public ArrayList<Topic> topics;
}
