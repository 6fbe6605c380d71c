package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's OverlayOptions: what an overlay is built from. */
public abstract class OverlayOptions {
}
