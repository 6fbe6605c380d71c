/*
 * Holds its options; remove drops it from its map's list.
 */
package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's Overlay: one item added to a {@link BaiduMap}. */
public class Overlay {
    private final BaiduMap map;
    private final OverlayOptions options;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    /** The options the overlay was added with (MarkerOptions, PolylineOptions). */
    public OverlayOptions getOptions() {
        return options;
    }

    public void remove() {
        map.remove(this);
    }
}
