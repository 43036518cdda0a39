/* Stand-in for the Baidu search SDK's reverse-geocoding result: a holder of address and point. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * AddressComponent here keeps only city, district and street, while Baidu's also gives province
 * and streetNumber.
 */
public class ReverseGeoCodeResult extends SearchResult {
    private String address;
    private LatLng location;
    private AddressComponent addressDetail;

    public static class AddressComponent {
        public String city;
        public String district;
        public String street;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    /** Stand-in only. */
    public void setAddress(String address) {
        this.address = address;
    }

    /** Stand-in only. */
    public void setLocation(LatLng location) {
        this.location = location;
    }

    /** Stand-in only. */
    public void setAddressDetail(AddressComponent addressDetail) {
        this.addressDetail = addressDetail;
    }
}
