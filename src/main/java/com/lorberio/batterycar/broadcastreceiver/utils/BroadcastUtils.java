/*
 * Helpers for push setup: a network check that delegates to NetWorkUtils and a regex check on tag
 * or alias strings.
 */
package com.lorberio.batterycar.broadcastreceiver.utils;

import android.content.Context;

import com.lorberio.batterycar.main.tools.NetWorkUtils;

import java.util.regex.Pattern;

/**
 * 推送相关的工具
 */
public class BroadcastUtils {

    /** tag与alias只能由字母、数字、下划线、汉字及 @!#$&*+=.| 组成 */
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\\w\\u4e00-\\u9fa5@!#$&*+=.|]+$");

    /**
     * 是否已连接网络
     */
    public static boolean isConnected(Context context) {
        return NetWorkUtils.isNetworkAvailable(context);
    }

    /**
     * tag或alias是否有效
     */
    public static boolean isValidTagAndAlias(String s) {
        // null fails, and matches() requires the whole string to fit, so an empty string or one
        // containing a space or hyphen is rejected.
        return s != null && TAG_ALIAS.matcher(s).matches();
    }
}
