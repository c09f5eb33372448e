package com.ixrovio.library.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities to tell whether the app is in the background, and removes destroyed
 * activities from ExitApplication's stack.
 */
public class LifeCycleHandler implements Application.ActivityLifecycleCallbacks {

    private static int sStartedCount = 0;

    /**
     * True while no activity of the app is started.
     */
    public static boolean isApplicationBroughtToBackground() {
        return sStartedCount <= 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        sStartedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        sStartedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ExitApplication.activityStack.remove(activity);
    }
}
