/*
 * Lists the cities as model CityInfo entries in cities.
 */
package net.teldemex.tg.service.response;

import java.util.ArrayList;

import net.teldemex.tg.service.model.CityInfo;

public class CityListResult extends BaseResponse {
    public ArrayList<CityInfo> cities;
}
