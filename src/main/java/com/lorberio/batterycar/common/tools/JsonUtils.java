/*
 * Parses JSON into a given class with one shared Gson instance.
 */
package com.lorberio.batterycar.common.tools;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Gson解析
 */
public class JsonUtils {

    private static final Gson sGson = new Gson();

    /**
     * 解析失败返回null
     */
    public static <T> T getObject(String json, Class<T> clazz) {
        try {
            // Gson returns null for null or empty input without throwing; malformed JSON is caught
            // below.
            return sGson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
