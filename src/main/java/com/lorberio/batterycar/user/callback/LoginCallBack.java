package com.lorberio.batterycar.user.callback;

/**
 * token过期后自动登录的回调
 */
public interface LoginCallBack {

    /** 重新登录成功 */
    void success();

    /** 重新登录失败 */
    void error();
}
