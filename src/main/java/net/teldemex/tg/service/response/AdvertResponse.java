/*
 * Adds the carousel's AdvertData, in advert, to the shared envelope.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.AdvertData;

/** The home page carousel. */
public class AdvertResponse extends BaseResponse {
    public AdvertData advert;
}
