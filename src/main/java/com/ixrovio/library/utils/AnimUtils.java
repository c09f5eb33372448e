package com.ixrovio.library.utils;

import android.view.View;

/**
 * Small view animations.
 */
public class AnimUtils {

    private AnimUtils() {
    }

    /**
     * Slides a tab indicator to the x position targetX (in its parent) in duration ms.
     */
    public static void transIndicate(View indicator, int targetX, long duration) {
        indicator.animate().cancel();
        indicator.animate().x(targetX).setDuration(duration).start();
    }
}
