/* Stand-in for the Baidu map SDK's info window: holds what it was made with (nothing is drawn). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    private final LatLng position;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    /**
     * Keeps only the position; the image, offset and click listener are dropped.
     */
    public InfoWindow(BitmapDescriptor view, LatLng position, int yOffset,
                      OnInfoWindowClickListener listener) {
        this.position = position;
    }

    /** Stand-in only: where the window stands. */
    public LatLng getPosition() {
        return position;
    }
}
