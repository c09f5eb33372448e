package com.ixrovio.library.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrovio.library.R;
import com.ixrovio.library.app.BaseApp;

/**
 * Short toasts in the app's toast panel. Callable from any thread: the toast is always shown on
 * the main thread.
 */
public class ToastUtils {
    /**
     * Default level, for tips and errors.
     */
    public static final int TOAST_LEVEL_ERROR = 0;
    public static final int TOAST_LEVEL_SUCCESS = 1;

    /**
     * How long a textToastOnce toast blocks the next one, the length of a short toast.
     */
    private static final long ONCE_INTERVAL = 2000;
    private static long sOnceShownAt = -ONCE_INTERVAL;

    private ToastUtils() {
    }

    public static void textToast(String msg) {
        show(msg, TOAST_LEVEL_ERROR);
    }

    public static void textToast(int resId) {
        show(ViewUtils.getString(resId), TOAST_LEVEL_ERROR);
    }

    public static void textToast(int resId, int level) {
        show(ViewUtils.getString(resId), level);
    }

    /**
     * Dropped while an earlier textToastOnce toast is still on screen.
     */
    public static void textToastOnce(int resId) {
        long now = SystemClock.elapsedRealtime();
        if (now - sOnceShownAt < ONCE_INTERVAL) {
            return;
        }
        sOnceShownAt = now;
        textToast(resId);
    }

    private static void show(final String msg, final int level) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showOnMain(msg, level);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showOnMain(msg, level);
                }
            });
        }
    }

    private static void showOnMain(String msg, int level) {
        Context context = BaseApp.getInstance();
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        TextView tvMsg = new TextView(context);
        tvMsg.setText(msg);
        tvMsg.setBackgroundResource(R.drawable.bg_theme_toast_panel);
        tvMsg.setTextColor(ViewUtils.getColor(level == TOAST_LEVEL_SUCCESS
                ? R.color.color_toast_right : R.color.color_toast_error));
        int padding = ViewUtils.dip2px(12);
        tvMsg.setPadding(padding, padding / 2, padding, padding / 2);
        toast.setView(tvMsg);
        toast.setGravity(ViewUtils.getInteger(R.integer.app_toast_gravity), 0, toast.getYOffset());
        toast.show();
    }
}
