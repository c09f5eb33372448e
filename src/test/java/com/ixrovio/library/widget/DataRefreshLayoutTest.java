/*
 * Puts an empty RecyclerView in a DataRefreshLayout sized 480 by 800, counts onRefresh and
 * onLoadMore calls, and feeds drag gestures through dispatchTouchEvent. A long pull down
 * refreshes, a pull up loads more unless load-more is off, a short pull does nothing, and
 * startRefresh calls onRefresh directly.
 */
package com.ixrovio.library.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Pulling the list down hands off to onRefresh, pulling it up to onLoadMore (unless load-more is
 * off), and startRefresh reloads through onRefresh too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataRefreshLayoutTest {
    private DataRefreshLayout layout;
    private int refreshes;
    private int loadMores;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        layout = new DataRefreshLayout(context);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // The list fills the layout; it has no adapter, so it is empty in both directions.
        layout.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setRefreshListener(new DataRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loadMores++;
            }
        });
        // Measure and layout give the views real bounds, which the dispatched touches need.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
    }

    /**
     * Trace for drag(100, 600): down at 100, ten moves to 150, 200 and so on up to 600 spaced 16
     * ms apart, then up at 600 at 200 ms; x stays 240, mid-width.
     */
    private void drag(float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 240, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, 240, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 240, toY, 0));
    }

    @Test
    public void pullDownRefreshesAndPullUpLoadsMore() {
        // A 500 px pull down calls onRefresh once and nothing else.
        drag(100, 600);
        assertEquals(1, refreshes);
        assertEquals(0, loadMores);
        // The refresh is finished before the pull up, which then must count as load-more only.
        layout.finishRefreshing();

        drag(700, 200);
        assertEquals(1, refreshes);
        assertEquals(1, loadMores);
    }

    @Test
    public void shortPullAndDisabledLoadMoreHandOffNothing() {
        // A 30 px pull gives no refresh; load-more is switched off only after it, so the later
        // pull up gives nothing too.
        drag(100, 130);
        layout.setEnableLoadmore(false);
        drag(700, 200);
        assertEquals(0, refreshes);
        assertEquals(0, loadMores);
    }

    @Test
    public void startRefreshReloadsThroughTheListener() {
        // The count is checked right away, so onRefresh is called during startRefresh itself.
        layout.startRefresh();
        assertEquals(1, refreshes);
        assertEquals(0, loadMores);
    }
}
