/*
 * Process-wide singleton that tracks live activities so all of them can be finished at once.
 * addActivity drops finishing entries and skips duplicates, and finishAllActivity finishes the
 * rest and empties the stack.
 */
package com.garretia.qdg_bulk.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 栈管理
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 入栈；已在栈中的不重复添加，已结束的出栈
     */
    public void addActivity(Activity activity) {
        // Walks from the top down so that removing by index does not shift entries still to be
        // checked.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            if (activityStack.get(i).isFinishing()) {
                activityStack.remove(i);
            }
        }
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * 结束栈中全部未结束的Activity
     */
    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared after the loop and not during it, because removing while iterating throws
        // ConcurrentModificationException.
        activityStack.clear();
    }
}
