/*
 * Keeps JPush state in static fields: init creates a random 19-character id once, and
 * setAliasAndTags calls its callback at once with 0.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the JPush client SDK's JPushInterface (the SDK is not served). Nothing is pushed;
 * each call records its state in static fields, and setAliasAndTags answers its callback at once
 * with success (0).
 */
public class JPushInterface {
    public static boolean debugMode;
    public static boolean initialized;
    public static String registrationId = "";
    public static String alias;
    public static Set<String> tags;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Starts the stand-in: a registration id is handed out on the first init. */
    public static void init(Context context) {
        initialized = true;
        if (registrationId.isEmpty()) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
        }
    }

    /** The id given by init, or "" before init. */
    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
                                       TagAliasCallback callback) {
        alias = newAlias;
        tags = newTags;
        if (callback != null) {
            callback.gotResult(0, newAlias, newTags);
        }
    }
}
