/*
 * Keeps added overlays in order and the last map status; it draws nothing, and animateMapStatus
 * applies the status at once.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays added, in order, and the last map
 * status animated to. Nothing is drawn.
 */
public class BaiduMap {
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus mapStatus;

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = new Overlay(this, options);
        overlays.add(overlay);
        return overlay;
    }

    /** The overlays on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    public void clear() {
        overlays.clear();
    }

    /** The stand-in has no animation: the status is set at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.toMapStatus(mapStatus);
    }

    /** The last map status animated to; null before any. */
    public MapStatus getMapStatus() {
        return mapStatus;
    }

    void remove(Overlay overlay) {
        overlays.remove(overlay);
    }
}
