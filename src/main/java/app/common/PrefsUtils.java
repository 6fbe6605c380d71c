/*
 * Reads and writes values in one private SharedPreferences file named by prefsName, and decodes
 * the stored login user from JSON. Other classes share state through this file, such as the token
 * read under "user_token".
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldero.beans.LoginBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class PrefsUtils {
    public static String prefsName = "soldero";

    /**
     * Returns null when nothing, or an empty string, is stored under the key; otherwise Gson
     * parses the saved JSON into a DataBean, and malformed JSON surfaces as a Gson exception.
     */
    public static LoginBean.DataBean getCurrentUser(Context context) {
        LoginBean.DataBean currentUser = null;
        String currentUserString = getString(context, "user_user_all_bean");
        if (currentUserString != null && !"".equals(currentUserString)) {
            Gson gson = new Gson();
            currentUser = gson.fromJson(currentUserString, new TypeToken<LoginBean.DataBean>() {
            }.getType());
        }

        return currentUser;
    }

    // default: false
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences settings = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defValue);
    }

    // default: null
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    /**
     * Changing prefsName points every reader and writer at a different file, so values saved
     * earlier become invisible.
     */
    public static String getString(Context context, String key, String defValue) {
        SharedPreferences settings = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        return settings.getString(key, defValue);
    }

    // save string
    public static boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor settings = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE).edit();
        settings.putString(key, value);
        // commit writes synchronously and returns whether the value reached storage, unlike apply.
        return settings.commit();
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor settings = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE).edit();
        settings.putBoolean(key, value);
        return settings.commit();
    }

}
