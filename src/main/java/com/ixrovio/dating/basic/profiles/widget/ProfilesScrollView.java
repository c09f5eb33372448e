/*
 * A NestedScrollView that reports every scroll change to an optional listener. It also declines to
 * intercept a drag whose horizontal travel from the touch-down point exceeds its vertical travel,
 * which leaves sideways gestures to child views.
 */
package com.ixrovio.dating.basic.profiles.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

/**
 * 为了解决，滑动和ViewPage滑动的冲突
 */
public class ProfilesScrollView extends NestedScrollView {
    /**
     * Where the current gesture went down, used to measure each move against it.
     */
    private float mDownPosX = 0;
    private float mDownPosY = 0;
    private OnTransparentListener mListener;

    public ProfilesScrollView(@NonNull Context context) {
        super(context);
    }

    public ProfilesScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfilesScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnTransparentListener {
        void onScrollChanged(NestedScrollView scrollView, int l, int t, int oldl, int oldt);
    }

    public void setListener(OnTransparentListener listener) {
        this.mListener = listener;
    }

    /**
     * The base scroll handling runs first, then the listener, if set, gets this view and the new
     * and old offsets.
     */
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            this.mListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final float x = e.getX();
        final float y = e.getY();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownPosX = x;
                mDownPosY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at (100, 200) and a move to (140, 210) give disX 40 and disY 10,
                // so the event is not intercepted and the child keeps it. Ties and mostly vertical
                // moves fall through to the default handling.
                final float disX = Math.abs(x - mDownPosX);
                final float disY = Math.abs(y - mDownPosY);
                if (disX > disY) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(e);
    }
}
