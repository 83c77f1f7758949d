// Stand-in for the Baidu map SDK (renderer and map services): broadcast actions only.
package com.baidu.mapapi;

public class SDKInitializer {
    public static final String SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR = "permission check error";
    public static final String SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR = "network error";
}
