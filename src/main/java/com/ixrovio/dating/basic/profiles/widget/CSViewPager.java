package com.ixrovio.dating.basic.profiles.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that keeps its parent from intercepting touches while the gesture runs mostly
 * sideways, and hands vertical drags back to the parent.
 */
public class CSViewPager extends ViewPager {
    int lastX = -1;
    int lastY = -1;

    public CSViewPager(Context context) {
        super(context);
    }

    public CSViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The parent is blocked on ACTION_DOWN first, so it cannot claim the gesture
                // before any movement is measured.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Offsets are measured from the previous event, not from the down point, so each
                // move decides the direction afresh.
                int offsetX = Math.abs(x - lastX);
                int offsetY = Math.abs(y - lastY);
                // Ties go to the pager. For example, a move of 5 px across and 5 px down keeps the
                // parent blocked.
                if (offsetX >= offsetY){
                    getParent().requestDisallowInterceptTouchEvent(true);
                }else{
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                lastX = x;
                lastY = y;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
