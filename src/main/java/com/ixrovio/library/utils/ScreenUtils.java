package com.ixrovio.library.utils;

import android.app.Activity;
import android.view.View;

/**
 * Screen sizes and keyboard closing for screens.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth() {
        return ViewUtils.getScreenWidth();
    }

    public static int getScreenHeight() {
        return ViewUtils.getScreenHeight();
    }

    public static int dip2px(float dp) {
        return ViewUtils.dip2px(dp);
    }

    public static void hideSoftKeyboardIfShow(Activity activity) {
        InputMethodUtils.hideSoftKeyboardIfShow(activity);
    }

    /**
     * Closes the keyboard of the activity's window even when no view has the focus.
     */
    public static void closeInputMethod(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodUtils.hideSoftKeyboard(view != null ? view : activity.getWindow().getDecorView());
    }
}
