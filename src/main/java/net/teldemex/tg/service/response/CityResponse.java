/*
 * Holds a CityDistrict model in data, beside the envelope fields.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.CityDistrict;

public class CityResponse extends BaseResponse {
    /** The contact settings. */
    public CityDistrict data;
}
