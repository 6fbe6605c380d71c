/*
 * Opens the system installer on an apk file by sending a view intent that carries the file's uri
 * and the package-archive MIME type.
 */
package apk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands a downloaded apk to the system package installer.
 */
public class ApkInstaller {
    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * Starts the installer on the file. The context may be the application, so the installer
     * starts in a new task.
     */
    public static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), APK_MIME_TYPE);
        // NEW_TASK lets a non-activity context start the installer, and the grant flag lets the
        // installer read the uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
