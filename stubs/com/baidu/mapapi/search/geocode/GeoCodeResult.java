/* Stand-in for the Baidu search SDK's geocoding result: a holder of address and point. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    private String address;
    private LatLng location;

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }

    /** Stand-in only. */
    public void setAddress(String address) {
        this.address = address;
    }

    /** Stand-in only. */
    public void setLocation(LatLng location) {
        this.location = location;
    }
}
