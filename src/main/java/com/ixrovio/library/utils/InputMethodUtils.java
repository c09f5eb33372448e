package com.ixrovio.library.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard show/hide.
 */
public class InputMethodUtils {

    private InputMethodUtils() {
    }

    private static InputMethodManager getImm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Opens the keyboard for the focused view of an activity; for any other context (e.g. a
     * dialog's), for whatever window has the focus.
     */
    public static void showSoftKeyboard(Context context) {
        View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        if (focus != null) {
            getImm(context).showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        } else {
            getImm(context).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void hideSoftKeyboard(View view) {
        getImm(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftKeyboardIfShow(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            hideSoftKeyboard(focus);
        }
    }

    public static void hideSoftKeyboardIfShow(Dialog dialog) {
        View focus = dialog.getCurrentFocus();
        if (focus != null) {
            hideSoftKeyboard(focus);
        }
    }

    /**
     * True when something (the keyboard) covers more than a quarter of the window's bottom.
     */
    public static boolean isImeShow(Activity activity) {
        View root = activity.getWindow().getDecorView().getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        return root.getHeight() - visible.bottom > root.getHeight() / 4;
    }
}
