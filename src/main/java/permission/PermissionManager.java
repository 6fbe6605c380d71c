/*
 * Asks the system only for the permissions a request still lacks, then routes the later answer
 * back to the right callback by request code. request() checks each permission and calls onGranted
 * at once when none is missing. Otherwise it files the callback and the missing list under a fresh
 * code in two static maps. The static onRequestPermissionsResult, which the screen must forward
 * to, takes both out and reports either granted or the denied names. The maps belong to the class,
 * so a reply still finds its callback after the manager object is gone.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Android for the permissions not yet granted and tells the callback the outcome. The screen
 * hands the system's answer on through onRequestPermissionsResult (base.BaseActivity does).
 */
public class PermissionManager {

    /**
     * Keyed by request code; an entry is removed only when the answer for its code arrives.
     */
    private static final SparseArray<PermissionCallback> pending = new SparseArray<>();
    private static final SparseArray<List<String>> asked = new SparseArray<>();
    /**
     * Starts at 100 and only grows, so each request in the process gets its own code.
     */
    private static int nextRequestCode = 100;

    private final Activity activity;

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionManager with(Activity activity) {
        return new PermissionManager(activity);
    }

    public void request(PermissionRequest request, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : request.permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing to ask, the callback runs synchronously, before request() returns.
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        int requestCode = nextRequestCode++;
        pending.put(requestCode, callback);
        asked.put(requestCode, missing);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An unknown or already handled code is ignored, so a second delivery of the same answer
        // does nothing.
        PermissionCallback callback = pending.get(requestCode);
        if (callback == null) {
            return;
        }
        pending.remove(requestCode);
        List<String> denied = new ArrayList<>();
        if (permissions.length == 0) {
            // a cancelled or interrupted request answers with empty arrays: nothing was granted
            denied.addAll(asked.get(requestCode));
        }
        asked.remove(requestCode);
        // A permission with no matching grant result counts as denied: permissions {A, B} with
        // results {GRANTED} deny B only.
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted();
        } else {
            callback.onDenied(denied);
        }
    }
}
