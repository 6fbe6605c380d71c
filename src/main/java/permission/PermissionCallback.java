/*
 * Receives the outcome of one PermissionManager.request: all granted, or the refused permission
 * names.
 */
package permission;

import java.util.List;

/**
 * Told whether all the permissions asked for were granted, or which were refused.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied(List<String> denied);
}
