/*
 * Thin Gson wrappers that convert objects to JSON and back; each call builds a fresh Gson with
 * default settings, so no configuration is shared.
 */
package app.common;

import com.google.gson.Gson;

public class JsonUtils {
    /**
     * 将对象转换成json
     */
    public static String toJson(Object object){
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    /**
     * 将json转换成bean对象
     */
    public static <T> T fromJson(String json,Class<T> cls){
        Gson gson = new Gson();
        return gson.fromJson(json, cls);
    }

}
