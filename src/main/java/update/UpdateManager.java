/*
 * Runs one update check. update() sends a GET or POST built from the collected params to the
 * latest-version endpoint. onVersionReply compares the server's version code with the installed
 * one and downloads the apk for ApkInstaller only when both autoMode and supportBackgroundUpdate
 * are on. The setters must be called before update(), because the fields are read when the request
 * is built and again when the reply arrives. Failures and the no-newer-version case reach the
 * optional UpdateCallback as an UpdateError; a newer version without automatic update,
 * cancellations and a successful download report nothing.
 */
package update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soldero.beans.UpdateBean;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import apk.ApkInstaller;
import app.common.ApiUrls;
import app.common.AuthRequestParams;
import app.common.JsonUtils;
import app.common.PhoneUtils;
import callback.UpdateCallback;
import error.UpdateError;

/**
 * The start-up update check: asks ApiUrls.appLatestVersionUrl for the latest version and, when it
 * is newer than the installed one and automatic background update is on, downloads the apk with
 * xUtils and hands it to the system installer. Built with newBuilder(), the setters, then
 * update(context).
 */
public class UpdateManager {
    private boolean wifiOnly;
    /**
     * GET is the default; POST is used only after setGet(false).
     */
    private boolean get = true;
    private boolean autoMode;
    private boolean ignoreDefault;
    private boolean supportBackgroundUpdate;
    /**
     * LinkedHashMap sends the params in the order they were added; adding a key again replaces the
     * value but keeps its first position.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private UpdateCallback updateCallback;

    public static UpdateManager newBuilder() {
        return new UpdateManager();
    }

    /** Download only on Wi-Fi. */
    public UpdateManager setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }

    /** true: the check is a GET with the params in the query; false: a POST with them in the body. */
    public UpdateManager setGet(boolean get) {
        this.get = get;
        return this;
    }

    /** Download and install a newer version without asking. */
    public UpdateManager setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
        return this;
    }

    /** true leaves out the default request header (the login token AuthRequestParams adds). */
    public UpdateManager setIgnoreDefault(boolean ignoreDefault) {
        this.ignoreDefault = ignoreDefault;
        return this;
    }

    public UpdateManager addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public UpdateManager setUpdateCallback(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
        return this;
    }

    /** Let the download run in the background (no screen needed). */
    public UpdateManager setSupportBackgroundUpdate(boolean supportBackgroundUpdate) {
        this.supportBackgroundUpdate = supportBackgroundUpdate;
        return this;
    }

    public void update(final Context context) {
        // Per the setter's note, only the AuthRequestParams branch adds the login token header;
        // both kinds are then handled alike as RequestParams.
        RequestParams request = ignoreDefault
                ? new RequestParams(ApiUrls.appLatestVersionUrl)
                : new AuthRequestParams(ApiUrls.appLatestVersionUrl);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // The same flag chooses where the params go here and which verb is sent below, so the
            // two always match.
            if (get) {
                request.addQueryStringParameter(param.getKey(), param.getValue());
            } else {
                request.addBodyParameter(param.getKey(), param.getValue());
            }
        }
        Callback.CommonCallback<String> onReply = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                onVersionReply(context, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // ex.toString() puts the exception class as well as its message into the reported
                // text.
                report(UpdateError.CHECK_FAILED, ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        };
        if (get) {
            x.http().get(request, onReply);
        } else {
            x.http().post(request, onReply);
        }
    }

    private void onVersionReply(Context context, String result) {
        // A reply that does not parse throws here; xUtils hands that to onError (CHECK_FAILED).
        UpdateBean bean = JsonUtils.fromJson(result, UpdateBean.class);
        // Either a null bean or a non-zero code stops here; the message is the server's msg, or
        // "empty reply" for null.
        if (bean == null || bean.getCode() != 0) {
            report(UpdateError.CHECK_BAD_REPLY, bean == null ? "empty reply" : bean.getMsg());
            return;
        }
        UpdateBean.DataBean data = bean.getData();
        // A missing data block or an empty version code counts as 0, so latest 0 against an
        // installed 5 reports no new version; a non-numeric code makes parseInt throw out of this
        // method.
        int latest = data == null || data.getVersionCode() == null || data.getVersionCode().isEmpty()
                ? 0 : Integer.parseInt(data.getVersionCode().trim());
        int installed = PhoneUtils.getVersionCode(context);
        // An equal version is not newer: latest 12 with installed 12 reports CHECK_NO_NEW_VERSION.
        if (latest <= installed) {
            report(UpdateError.CHECK_NO_NEW_VERSION, "latest " + latest + ", installed " + installed);
            return;
        }
        // Without automatic background update a newer version is left to the screens' own check.
        if (!autoMode || !supportBackgroundUpdate) {
            return;
        }
        // The Wi-Fi gate comes after the auto checks, so CHECK_NOT_WIFI is reported only when a
        // download would otherwise start.
        if (wifiOnly && !isWifi(context)) {
            report(UpdateError.CHECK_NOT_WIFI, "version " + latest + " waits for Wi-Fi");
            return;
        }
        // data cannot be null here, because a null data gives latest 0 and has already returned
        // above.
        download(context, data.getDownload(), latest);
    }

    private void download(final Context context, String url, int versionCode) {
        // App-specific external storage is preferred; getExternalFilesDir returns null when it is
        // unavailable, so the internal files dir is the fallback.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        RequestParams request = new RequestParams(url);
        // The file name carries the version code, for example update-13.apk; with auto-rename off,
        // a repeat download of the same version targets the same path.
        request.setSaveFilePath(new File(dir, "update-" + versionCode + ".apk").getAbsolutePath());
        request.setAutoRename(false);
        x.http().get(request, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File apk) {
                // Installing is left to ApkInstaller; no callback is told of a successful
                // download.
                ApkInstaller.install(context, apk);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                report(UpdateError.DOWNLOAD_FAILED, ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * True only for an active, connected network of Wi-Fi type; a missing ConnectivityManager or
     * no active network gives false.
     */
    private static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Without a callback, every error is dropped.
     */
    private void report(int code, String message) {
        if (updateCallback != null) {
            updateCallback.onError(new UpdateError(code, message));
        }
    }
}
