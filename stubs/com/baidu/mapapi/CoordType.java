/*
 * Two coordinate systems.
 */
package com.baidu.mapapi;

/** Stand-in for the Baidu map SDK's CoordType: the coordinate system the map reads. */
public enum CoordType {
    BD09LL,
    GCJ02
}
