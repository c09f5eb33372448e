package com.ixrovio.library.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.constant.AppConstant;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Resource and view helpers. Every method reads its resources from the application context.
 */
public class ViewUtils {
    /**
     * Clicks closer together than this are dropped by isFastClick.
     */
    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * Starts one interval in the past, so the very first click is always accepted.
     */
    private static long sLastClickTime = -FAST_CLICK_INTERVAL;
    private static final Map<View, BadgeDrawable> sBadges = new WeakHashMap<>();

    private ViewUtils() {
    }

    /**
     * True when the previous accepted click was less than FAST_CLICK_INTERVAL ago. A rejected
     * click does not restart the interval.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - sLastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    private static Context getContext() {
        return BaseApp.getInstance();
    }

    private static Resources getResources() {
        return getContext().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Integer arguments at or above AppConstant.RES_START_ADDR are string resource ids and are
     * replaced by their text, so getString(R.string.tips_param_request, R.string.label_gender)
     * fills in the label. Other arguments are formatted as they are.
     */
    public static String getString(int resId, Object... args) {
        return getResources().getString(resId, resolveArgs(args));
    }

    public static String getQuantityString(int pluralsId, int quantity, Object... args) {
        return getResources().getQuantityString(pluralsId, quantity, resolveArgs(args));
    }

    private static Object[] resolveArgs(Object[] args) {
        if (args == null) {
            return null;
        }
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof Integer && (Integer) arg >= AppConstant.RES_START_ADDR) {
                arg = getString((Integer) arg);
            }
            resolved[i] = arg;
        }
        return resolved;
    }

    public static String[] getStringArray(int resId) {
        return getResources().getStringArray(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    public static boolean getBoolean(int resId) {
        return getResources().getBoolean(resId);
    }

    public static int getInteger(int resId) {
        return getResources().getInteger(resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int dip2px(float dp) {
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    public static <T extends View> T findViewById(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * android.resource://package/id, e.g. to load a drawable through an image URL.
     */
    public static Uri getUriForRes(int resId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(getContext().getPackageName())
                .appendPath(String.valueOf(resId))
                .build();
    }

    /**
     * Shows count in a red badge drawn over target, placed by gravity inside the target. A
     * negative offsetDp moves it that far right of the gravity point, e.g. onto the upper right of
     * an icon with TOP | CENTER_HORIZONTAL. Calling again on the same target updates its badge; a
     * count of 0 or less hides it.
     */
    public static void makeBadgeView(Context context, View target, int gravity, float offsetDp, int count) {
        if (target == null) {
            return;
        }
        BadgeDrawable badge = sBadges.get(target);
        if (badge == null) {
            badge = new BadgeDrawable(context.getResources().getDisplayMetrics().density);
            sBadges.put(target, badge);
            target.getOverlay().add(badge);
            final BadgeDrawable layoutBadge = badge;
            target.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    layoutBadge.place(v);
                }
            });
        }
        badge.mCount = count;
        badge.mGravity = gravity;
        badge.mOffsetX = (int) (-offsetDp * badge.mDensity);
        badge.place(target);
    }

    private static class BadgeDrawable extends Drawable {
        private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mDensity;
        private int mCount;
        private int mGravity;
        private int mOffsetX;

        BadgeDrawable(float density) {
            mDensity = density;
            mBgPaint.setColor(Color.RED);
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTextSize(10 * density);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        }

        private String getText() {
            return mCount > 99 ? "99+" : String.valueOf(mCount);
        }

        void place(View target) {
            int height = (int) (16 * mDensity);
            int width = Math.max(height, (int) (mTextPaint.measureText(getText()) + 8 * mDensity));
            Rect bounds = new Rect();
            Gravity.apply(mGravity, width, height, new Rect(0, 0, target.getWidth(), target.getHeight()),
                    mOffsetX, 0, bounds);
            setBounds(bounds);
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            if (mCount <= 0) {
                return;
            }
            Rect bounds = getBounds();
            float radius = bounds.height() / 2f;
            canvas.drawRoundRect(new RectF(bounds), radius, radius, mBgPaint);
            float baseline = bounds.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(getText(), bounds.exactCenterX(), baseline, mTextPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mBgPaint.setAlpha(alpha);
            mTextPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mBgPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
