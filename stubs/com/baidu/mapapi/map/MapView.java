package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu map SDK's MapView: a plain view that draws nothing. It holds one
 * {@link BaiduMap} (which keeps the overlays and map status it is given) and records the
 * lifecycle calls forwarded to it.
 */
public class MapView extends FrameLayout {
    public static final int CREATED = 0;
    public static final int RESUMED = 1;
    public static final int PAUSED = 2;
    public static final int DESTROYED = 3;

    private final BaiduMap map = new BaiduMap();
    private int lifecycleState = CREATED;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        lifecycleState = RESUMED;
    }

    public void onPause() {
        lifecycleState = PAUSED;
    }

    public void onDestroy() {
        lifecycleState = DESTROYED;
    }

    /** One of CREATED, RESUMED, PAUSED, DESTROYED: the last lifecycle call received. */
    public int getLifecycleState() {
        return lifecycleState;
    }
}
