/* Stand-in for the Baidu map SDK's marker: holds position, icon and z-index (nothing is drawn). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private final LatLng position;
    private BitmapDescriptor icon;
    private final int zIndex;

    Marker(LatLng position, BitmapDescriptor icon, int zIndex) {
        this.position = position;
        this.icon = icon;
        this.zIndex = zIndex;
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Stand-in only: the icon now set. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Stand-in only: where the marker stands. */
    public LatLng getPosition() {
        return position;
    }
}
