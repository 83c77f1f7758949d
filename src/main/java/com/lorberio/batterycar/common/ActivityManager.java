/*
 * Keeps a lazily created singleton list of activities: onCreate adds one, onDestroy removes it,
 * and finishActivities finishes every listed one and empties the list.
 */
package com.lorberio.batterycar.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity栈管理
 */
public class ActivityManager {

    private static ActivityManager sInstance;

    private final List<Activity> mActivities = new ArrayList<>();

    /**
     * synchronized so two threads cannot each create their own instance.
     */
    public static synchronized ActivityManager instance() {
        if (sInstance == null) {
            sInstance = new ActivityManager();
        }
        return sInstance;
    }

    /**
     * 界面创建时入栈
     */
    public void onCreate(Activity activity) {
        // The contains check keeps an activity from being listed twice if onCreate is called
        // again.
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    /**
     * 界面销毁时出栈
     */
    public void onDestroy(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * 关闭栈中所有界面并清空
     */
    public void finishActivities() {
        // Iterates over a copy, so removals from the list during the loop cannot throw
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared at once rather than waiting for each onDestroy, since finish only requests
        // closing.
        mActivities.clear();
    }
}
