/*
 * Keeps one offset, mOffset, that moves the content child, the header (one trigger height above
 * it) and the footer (one below) together. applyOffset sets it directly while dragging, and
 * animateOffset animates it. onInterceptTouchEvent takes the gesture from the child once the
 * finger passes the touch slop while the child is at its top (pull down) or its end (pull up).
 * onTouchEvent then turns finger travel into offset at DRAG_RATE; on release it starts a refresh
 * or a load-more, or settles back. mRefreshing and mLoadingMore record what the listener was asked
 * for and decide where the offset rests until the finish calls.
 */
package com.ixrovio.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrovio.library.R;

/**
 * Pull-to-refresh and load-more around one scrolling child (a RecyclerView). Pulling down at the
 * top past the header's height hands off to OnRefreshListener.onRefresh, pulling up at the end
 * hands off to onLoadMore. The header (or footer) stays out until finishRefreshing or
 * finishLoadmore. A running refresh does not lock the gestures: callers do not finish on errors.
 */
public class DataRefreshLayout extends FrameLayout {

    /** The content follows the finger at this fraction of the drag. */
    private static final float DRAG_RATE = 0.5f;

    private final TextView mHeaderView;
    private final TextView mFooterView;
    /**
     * Pull distance that triggers an action, and also the height of header and footer: 56 dp, so
     * 112 px at density 2.
     */
    private final int mTriggerDistance;
    private final int mTouchSlop;

    private OnRefreshListener mListener;
    private boolean mEnableLoadmore = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;

    private float mDownY;
    private float mDragStartOffset;
    private boolean mDragging;
    /** Current pull: positive pulls the header down, negative pulls the footer up. */
    private float mOffset;

    public DataRefreshLayout(Context context) {
        this(context, null);
    }

    public DataRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Must be set before makeIndicator below, which sizes both indicators with it.
        mTriggerDistance = (int) (56 * getResources().getDisplayMetrics().density);

        mHeaderView = makeIndicator(context, Gravity.TOP);
        mHeaderView.setText(R.string.label_pull_refresh);
        mFooterView = makeIndicator(context, Gravity.BOTTOM);
        mFooterView.setText(R.string.label_loading);
        addView(mHeaderView);
        addView(mFooterView);
        // Offset 0 moves the header one trigger height up and the footer one down, so both start
        // just outside the view.
        applyOffset(0);
    }

    private TextView makeIndicator(Context context, int gravity) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFF999999);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mTriggerDistance, gravity));
        return view;
    }

    public void setRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    /**
     * Shows the refreshing header and asks the listener to reload.
     */
    public void startRefresh() {
        beginRefresh();
    }

    public void finishRefreshing() {
        // Also ends a load-more still pending when the refresh began.
        mRefreshing = false;
        mLoadingMore = false;
        mHeaderView.setText(R.string.label_pull_refresh);
        animateOffset(0);
    }

    public void finishLoadmore() {
        mLoadingMore = false;
        // While refreshing, the offset is held at the header's height, so ending a load-more
        // leaves it there.
        if (!mRefreshing) animateOffset(0);
    }

    private void beginRefresh() {
        // Clearing mLoadingMore means a load-more in flight no longer holds the footer out.
        mRefreshing = true;
        mLoadingMore = false;
        mHeaderView.setText(R.string.label_is_refreshing);
        // An offset equal to the header's height shows the whole header.
        animateOffset(mTriggerDistance);
        if (mListener != null) mListener.onRefresh();
    }

    private void beginLoadMore() {
        mLoadingMore = true;
        animateOffset(-mTriggerDistance);
        if (mListener != null) mListener.onLoadMore();
    }

    /**
     * The content is the first child that is neither indicator. The indicators are added in the
     * constructor, before any XML child.
     */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView) return child;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getTarget();
        if (target == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // A pull down needs a child that cannot scroll further up. A pull up also needs
                // load-more enabled and none running.
                if (dy > mTouchSlop && !target.canScrollVertically(-1)) {
                    mDragging = true;
                } else if (dy < -mTouchSlop && mEnableLoadmore && !mLoadingMore
                        && !target.canScrollVertically(1)) {
                    mDragging = true;
                }
                // Moving mDownY to this point makes the offset grow from here, so the slop travel
                // does not make the content jump.
                if (mDragging) startDrag(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // Returning true takes the rest of the gesture from the child, which receives a cancel.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch: watch it for a pull.
                mDownY = ev.getY();
                // Returning true asks for the following moves; without a content child there is
                // nothing to pull.
                return getTarget() != null;
            case MotionEvent.ACTION_MOVE: {
                if (!mDragging) {
                    // Still inside the slop: keep watching without moving anything.
                    if (Math.abs(ev.getY() - mDownY) <= mTouchSlop) return true;
                    mDragging = true;
                    startDrag(ev.getY());
                }
                // Example: with the header held at 112 px during a refresh, a 60 px downward move
                // gives 112 + 60 × 0.5 = 142.
                float pull = mDragStartOffset + (ev.getY() - mDownY) * DRAG_RATE;
                // Upward pulls are clamped to 0 when load-more is off or already running.
                if (pull < 0 && !(mEnableLoadmore && !mLoadingMore)) pull = 0;
                applyOffset(pull);
                // Labels change only while no refresh runs, so the refreshing text stays during a
                // drag.
                if (pull > 0 && !mRefreshing) {
                    mHeaderView.setText(pull >= mTriggerDistance
                            ? R.string.label_release_refresh : R.string.label_pull_refresh);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean wasDragging = mDragging;
                mDragging = false;
                if (!wasDragging) return false;
                // Only ACTION_UP triggers; a cancel settles like a short pull.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOffset >= mTriggerDistance) {
                    beginRefresh();
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                        && mOffset <= -mTriggerDistance) {
                    beginLoadMore();
                } else {
                    // A short pull settles where the running action holds the offset, or at 0.
                    animateOffset(mRefreshing ? mTriggerDistance : mLoadingMore ? -mTriggerDistance : 0);
                }
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void startDrag(float y) {
        mDownY = y;
        // The drag continues from the current offset, so a header that is already out does not
        // snap back to 0.
        mDragStartOffset = mOffset;
    }

    private void animateOffset(float to) {
        View target = getTarget();
        if (target == null) {
            applyOffset(to);
            return;
        }
        // mOffset takes the end value at once, before the animation finishes.
        mOffset = to;
        long duration = 200;
        // Header and footer animate with the content over the same 200 ms, keeping one trigger
        // height between them and it.
        target.animate().translationY(to).setDuration(duration).start();
        mHeaderView.animate().translationY(to - mTriggerDistance).setDuration(duration).start();
        mFooterView.animate().translationY(to + mTriggerDistance).setDuration(duration).start();
    }

    private void applyOffset(float offset) {
        mOffset = offset;
        View target = getTarget();
        if (target != null) {
            // Cancelling running animations stops them from overwriting the translation set
            // directly here.
            target.animate().cancel();
            target.setTranslationY(offset);
        }
        mHeaderView.animate().cancel();
        mFooterView.animate().cancel();
        mHeaderView.setTranslationY(offset - mTriggerDistance);
        mFooterView.setTranslationY(offset + mTriggerDistance);
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
