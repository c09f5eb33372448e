package com.ixrovio.library.utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

/**
 * Runs work on the main thread.
 */
public class RunOnMainThreadUtils {

    private RunOnMainThreadUtils() {
    }

    /**
     * Posts action to the main thread; an exception it throws is printed, not rethrown.
     */
    public static void runOnMainThread(final Action action) {
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    action.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
