/*
 * Reads and writes login state as string and boolean values in one private SharedPreferences file,
 * reached through the application context. Each getter opens the preferences fresh, and each
 * setter saves with apply, which updates the in-memory value at once and writes to disk
 * asynchronously. A missing string reads as empty, and remember reads as false.
 */
package com.lorberio.batterycar.common.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorberio.batterycar.common.BatteryCarApplication;

/**
 * 登录信息，保存在SharedPreferences中，重启应用后仍然有效
 */
public class UserInfoConfig {

    private static final String FILE = "user_info";

    private static final String USER_TOKEN = "user_token";
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String PASSWORD = "password";
    private static final String REMEMBER = "remember";
    private static final String USER_CAR = "user_car";
    private static final String IS_OWNER = "is_owner";

    private static SharedPreferences sp() {
        // Relies on BatteryCarApplication.onCreate having run; before that getContext returns null
        // and this call throws.
        return BatteryCarApplication.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        // Defaults to an empty string, so callers test for emptiness rather than null.
        return sp().getString(key, "");
    }

    private static void put(String key, String value) {
        // apply reports no failure, but later reads see the new value immediately.
        sp().edit().putString(key, value).apply();
    }

    public static String getUSER_TOKEN() {
        return get(USER_TOKEN);
    }

    public static void setUSER_TOKEN(String token) {
        put(USER_TOKEN, token);
    }

    public static String getUSER_ID() {
        return get(USER_ID);
    }

    public static void setUSER_ID(String id) {
        put(USER_ID, id);
    }

    public static String getUSER_NAME() {
        return get(USER_NAME);
    }

    public static void setUSER_NAME(String name) {
        put(USER_NAME, name);
    }

    public static String getPassword() {
        return get(PASSWORD);
    }

    public static void setPassword(String password) {
        put(PASSWORD, password);
    }

    public static boolean getRemember() {
        return sp().getBoolean(REMEMBER, false);
    }

    public static void setRemember(boolean remember) {
        // Uses apply like the string setters, so a following getRemember already returns the new
        // value.
        sp().edit().putBoolean(REMEMBER, remember).apply();
    }

    /** 绑定车辆的识别码 */
    public static String getUSER_CAR() {
        return get(USER_CAR);
    }

    public static void setUSER_CAR(String car) {
        put(USER_CAR, car);
    }

    /** "1" 为车主 */
    public static String getIS_OWNER() {
        return get(IS_OWNER);
    }

    public static void setIS_OWNER(String owner) {
        put(IS_OWNER, owner);
    }
}
