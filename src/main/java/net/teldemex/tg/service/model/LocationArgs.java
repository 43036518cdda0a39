/*
 * Holds a coordinate pair and an address, all strings; the no-argument constructor leaves them
 * null, and the other sets all three in the order longitude, latitude, address.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/** A map position handed to the deal list. */
public class LocationArgs implements Serializable {
    public String longitude;
    public String latitude;
    public String address;

    public LocationArgs() {
    }

    public LocationArgs(String longitude, String latitude, String address) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
    }
}
