/*
 * Stores the application context in a static field at startup, so code without a Context can reach
 * it.
 */
package com.lorberio.batterycar.common;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口，保存全局Context
 */
public class BatteryCarApplication extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getContext() {
        return mContext;
    }
}
