/*
 * Holds a model CityInfo in data, beside the envelope fields.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.CityInfo;

public class HomeData extends BaseResponse {
    /** The chosen city's districts. */
    public CityInfo data;
}
