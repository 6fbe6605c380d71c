/*
 * A service that does no work; onBind returns null.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the JPush client SDK's JCommonService, the service class an app extends so the SDK
 * can run in its process. The stand-in does no work and allows no binding.
 */
public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
