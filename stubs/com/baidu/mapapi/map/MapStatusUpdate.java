/* Stand-in for the Baidu map SDK's status change: how to get from the current status to the next. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    private final MapStatus status;
    private final LatLng target;
    private final float zoomBy;

    MapStatusUpdate(MapStatus status, LatLng target, float zoomBy) {
        this.status = status;
        this.target = target;
        this.zoomBy = zoomBy;
    }

    MapStatus applyTo(MapStatus current) {
        if (status != null) {
            return new MapStatus(status.target != null ? status.target : current.target, status.zoom);
        }
        // Zoom is not clamped here, unlike the real map's zoom range.
        return new MapStatus(target != null ? target : current.target, current.zoom + zoomBy);
    }
}
