/*
 * Starts the xUtils framework and an automatic update check when the process is created. It also
 * offers setup methods for the Baidu map SDK and JPush that onCreate does not call, so they run
 * only when a caller invokes them. The privacy flag lives in preferences, and isPrivacyReady
 * copies it into a static field.
 */
package com.soldero;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import app.common.PhoneUtils;
import app.common.PrefsUtils;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.common.BaiduMapSDKException;

import org.xutils.x;

import update.UpdateManager;

import error.UpdateError;

import callback.UpdateCallback;

public class FrameApplication extends Application {

    /**
     * Process-wide copy of the stored privacy flag; it is false until isPrivacyReady runs in this
     * process.
     */
    public static boolean privacyReady;
    public static boolean needRefresh;
    public static boolean needRefreshMyInfo;

    /**
     * Reads the "isPrivacyReady" preference, stores it in privacyReady and returns that same
     * value, so each call also refreshes the static copy.
     */
    public static boolean isPrivacyReady(Activity activity) {
        return privacyReady = PrefsUtils.getBoolean(activity, "isPrivacyReady");
    }

    public void initMapSdk() {
        // Privacy agreement is recorded before initialize is called; the coordinate type is then
        // set to BD09LL latitude/longitude.
        SDKInitializer.setAgreePrivacy(this, true);
        try {
            //初始化百度地图SDK
            SDKInitializer.initialize(this);
            SDKInitializer.setCoordType(CoordType.BD09LL);
        } catch (BaiduMapSDKException e) {
        }
    }

    public void initJPush(Activity activity) {

        // Automatic wake-up is turned off before init, and collection authorization is granted
        // only after init has run.
        JCollectionAuth.enableAutoWakeup(activity, false);
        JPushInterface.setDebugMode(true);

        //初始化
        JPushInterface.init(this);
        JCollectionAuth.setAuth(activity, true);

    }

    public final void checkUpdate() {
        // Builds an auto-mode check that runs only on Wi-Fi, sends the version code and package
        // name as request parameters, keeps the default ignore behaviour off and allows background
        // download.
        UpdateManager
                .newBuilder()
                .setWifiOnly(true)
                .setGet(false)
                .setAutoMode(true)
                .setIgnoreDefault(false)
                .addParam("versionCode", PhoneUtils.getVersionCode(this))
                .addParam("appKey", getPackageName())
                .setUpdateCallback(new UpdateCallback() {
                    @Override
                    public void onError(UpdateError error) {
                        // "no newer version" is not reported as an error
                        if (error.getCode() != UpdateError.CHECK_NO_NEW_VERSION) {
                            Log.e("mylog", "下载更新出错" + error.toString());
                        }
                    }
                })
                .setSupportBackgroundUpdate(true)
                .update(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // xUtils is initialized with the application context before anything uses x; its debug
        // output is then switched off.
        x.Ext.init(this);
        x.Ext.setDebug(false);

        // The update check runs on every process start, before any activity is shown.
        checkUpdate();
    }
}
