/*
 * Static helpers that read the installed app's version from the package manager, describe the
 * device from Build, hide the soft keyboard and set up an activity window for drawing behind the
 * status bar; isValid only delegates to AppUtils.isValidPhone.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Device and app facts (version, machine), the keyboard and the window, and the mobile number rule.
 */
public class PhoneUtils {

    /**
     * Lays the screen out under a transparent status bar and lets the keyboard resize it. Call
     * before setContentView.
     */
    public static void setupWindow(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag must be off, and the bar-background flag on, for the transparent
        // status bar color set below to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Content lays out from the top of the screen, under the status bar, and keeps that layout
        // steady as the system bars show or hide.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** Hides the soft keyboard shown for the window the view is in. */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view, or no input service, makes this a no-op.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Maker, model and Android release, e.g. "Google Pixel 7 Android 14". */
    public static String getMachineInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Gives an empty string, not null, when the package info cannot be read.
        return info == null ? "" : info.versionName;
    }

    /** The installed versionCode, 0 when the package info cannot be read. */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** The same mobile number rule as AppUtils.isValidPhone: 11 digits starting with 1. */
    public static boolean isValid(String mobile) {
        return AppUtils.isValidPhone(mobile);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask for only the basic package info, which holds the version name and code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Callers turn this null into an empty name or a version code of 0.
            return null;
        }
    }
}
