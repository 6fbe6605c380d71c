/*
 * Holds either a status or a box; toMapStatus uses the status first, otherwise centres on the box,
 * otherwise keeps the current status.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Stand-in for the Baidu map SDK's MapStatusUpdate: either a whole new status or a box to fit
 * (made by {@link MapStatusUpdateFactory}).
 */
public final class MapStatusUpdate {
    public final MapStatus mapStatus;
    public final LatLngBounds bounds;

    MapStatusUpdate(MapStatus mapStatus, LatLngBounds bounds) {
        this.mapStatus = mapStatus;
        this.bounds = bounds;
    }

    /** The status after this update: fitting a box centres the camera on the box. */
    MapStatus toMapStatus(MapStatus current) {
        if (mapStatus != null) {
            return mapStatus;
        }
        if (bounds != null) {
            return new MapStatus(new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
                    (bounds.northeast.longitude + bounds.southwest.longitude) / 2), bounds);
        }
        return current;
    }
}
