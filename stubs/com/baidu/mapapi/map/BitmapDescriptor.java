/*
 * An empty image handle.
 */
package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's BitmapDescriptor: an image the stand-in map never loads. */
public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
