/*
 * Records the two consent switches in static fields only.
 */
package cn.jiguang.api.utils;

import android.content.Context;

/**
 * Stand-in for the JPush client SDK's JCollectionAuth (data collection consent and auto wakeup).
 * It only records the two switches.
 */
public class JCollectionAuth {
    public static boolean autoWakeup = true;
    public static boolean auth;

    public static void enableAutoWakeup(Context context, boolean enable) {
        autoWakeup = enable;
    }

    public static void setAuth(Context context, boolean granted) {
        auth = granted;
    }
}
