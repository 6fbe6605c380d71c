/*
 * Stores consent, coordinate type and the application context; initialize throws unless
 * setAgreePrivacy(true) ran first.
 */
package com.baidu.mapapi;

import android.content.Context;

import com.baidu.mapapi.common.BaiduMapSDKException;

/**
 * Stand-in for the Baidu map SDK's SDKInitializer (the SDK is not served). It only remembers what
 * the app set: privacy consent, whether initialize ran, and the coordinate type.
 */
public class SDKInitializer {
    public static boolean agreePrivacy;
    public static boolean initialized;
    public static Context context;
    public static CoordType coordType = CoordType.BD09LL;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    /** Like the SDK, refuses to start before privacy consent was given. */
    public static void initialize(Context appContext) throws BaiduMapSDKException {
        if (!agreePrivacy) {
            throw new BaiduMapSDKException("privacy not agreed: call setAgreePrivacy(context, true) first");
        }
        context = appContext.getApplicationContext();
        initialized = true;
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
