/*
 * Turns coordinate text into a double.
 */
package common;

import android.text.TextUtils;

/**
 * Reads the coordinates the server sends as text.
 */
public class LocationUtils {

    /** A latitude or longitude in decimal degrees; null or blank text gives 0. */
    public static double parseCoordinate(String text) {
        if (TextUtils.isEmpty(text) || text.trim().isEmpty()) {
            return 0;
        }
        // Surrounding spaces are trimmed; text that is not a number makes Double.parseDouble throw
        // NumberFormatException.
        return Double.parseDouble(text.trim());
    }
}
