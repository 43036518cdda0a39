/*
 * Not the model CityInfo of the same simple name: this one holds a VersionInfo in data.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.VersionInfo;

/** The answer to the version check. */
public class CityInfo extends BaseResponse {
    public VersionInfo data;
}
