package com.ixrovio.library.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Stack of the open PluginManagerActivity screens, newest last. LifeCycleHandler drops destroyed
 * ones.
 */
public class ExitApplication {

    public static Stack<Activity> activityStack = new Stack<>();

    private static volatile ExitApplication mInstance;

    private ExitApplication() {
    }

    public static ExitApplication getInstance() {
        if (mInstance == null) {
            synchronized (ExitApplication.class) {
                if (mInstance == null) {
                    mInstance = new ExitApplication();
                }
            }
        }
        return mInstance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * The most recently added activity, or null when none is open.
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * Finishes every open activity and empties the stack. The process keeps running, so a caller
     * can open the sign-in screen right after.
     */
    public void exit() {
        List<Activity> activities = new ArrayList<>(activityStack);
        activityStack.clear();
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
