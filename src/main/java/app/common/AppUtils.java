/*
 * Helpers that check whether a package is installed, validate an 11-digit mobile number, and open
 * an app-store details page. openMarketOrWarn joins the first and last: it opens the app's page in
 * one specific store package when that store is installed, and otherwise shows a toast.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {
    public static boolean isPackageInstalled(Context context, String pkgName) {
        PackageManager pkgMgr = context.getPackageManager();
        List<PackageInfo> pkgList = pkgMgr.getInstalledPackages(0);
        List<String> pkgs = new ArrayList<String>();
        // Collects every installed package name, then looks for an exact match; a null list yields
        // false.
        if (pkgList != null) for (int i = 0; i < pkgList.size(); ++i) {
            PackageInfo info = pkgList.get(i);
            pkgs.add(info.packageName);
        }
        return pkgs.contains(pkgName);
    }

    public static boolean isValidPhone(String str){
        if (TextUtils.isEmpty(str))
            return false;
        if (str.trim().length() != 11)
            return false;
        // The pattern needs a leading 1, then a second digit from 0-5 or 7-9, then nine more
        // digits; for example, 13812345678 passes and 16812345678 fails.
        String mobilePattern = "[1][012345789]\\d{9}";
        return str.matches(mobilePattern);
    }

    public static void openAppMarket(Context context, String packageName, String marketName){
        try{
            if (TextUtils.isEmpty(packageName)){
                return;
            }

            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketName)){
                intent.setPackage(marketName);
            }

            // This flag is needed because the context may not be an Activity; any failure, such as
            // no app handling the market URI, is only printed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception exception){
            exception.printStackTrace();
        }
    }

    public static void openMarketOrWarn(Context context){
        if (AppUtils.isPackageInstalled(context, "com.xiaomi.market")){
            openAppMarket(context, "com.soldero", "com.xiaomi.market");
        } else {
            Toast.makeText(context, "应用市场检测失败，请直接下载apk", Toast.LENGTH_SHORT).show();
        }
    }
}
