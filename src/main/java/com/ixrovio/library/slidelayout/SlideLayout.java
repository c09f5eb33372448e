/*
 * Reveals the menu by scrolling the whole view: the content fills the row and the later children
 * sit past its right edge. The row's size comes from the content, and the menu is stretched to the
 * row's height. Children get touches until a mostly horizontal drag passes the slop. The row then
 * takes the gesture and follows the finger within the menu width. On release it animates open or
 * closed, decided by fling speed or the halfway point.
 */
package com.ixrovio.library.slidelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * List row that slides left to reveal action buttons. The first child is the content (as wide as
 * the row); the following children are the menu, laid out to its right. A horizontal drag opens
 * or closes the menu; a touch on the content of an open row closes it, and a touch that closed
 * another open row (OnStateChangeListener.closeAll) is swallowed instead of clicking.
 */
public class SlideLayout extends ViewGroup {
    /**
     * Length in milliseconds of every animated open or close, whatever the distance.
     */
    private static final int DURATION = 250;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;

    /**
     * When false, drags never start, but a tap on an open row's content still closes it and open()
     * and close() still work.
     */
    private boolean mEnable = true;
    private boolean mIsOpen;
    private float mDownX, mDownY, mLastX;
    private boolean mMoving;
    /** The current touch closed a row and is swallowed to its end. */
    private boolean mConsumed;

    private OnStateChangeListener mListener;

    public SlideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // Four times the system minimum, so only a clearly quick release overrides the halfway
        // rule.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    /**
     * Sets the state as a list binds a row: the listener is not told.
     */
    public void setOpen(boolean open, boolean withAnim) {
        mIsOpen = open;
        // Before the first measure the menu width is still 0, so onLayout later scrolls a row
        // bound as open to its real menu width.
        smoothTo(open ? getMenuWidth() : 0, withAnim);
    }

    public void open() {
        setState(true);
        smoothTo(getMenuWidth(), true);
    }

    public void close() {
        setState(false);
        smoothTo(0, true);
    }

    private void setState(boolean open) {
        // Unchanged states return early so the listener hears only real transitions, yet open()
        // and close() still animate, e.g. to settle a half-dragged row.
        if (mIsOpen == open) return;
        mIsOpen = open;
        if (mListener != null) mListener.onChange(this, open);
    }

    private void smoothTo(int x, boolean withAnim) {
        // Stopping a running animation first makes the new one start from the current scroll; e.g.
        // closing from 120 scrolls by -120 over 250 ms.
        mScroller.forceFinished(true);
        if (withAnim) {
            mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, DURATION);
            postInvalidateOnAnimation();
        } else {
            scrollTo(x, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    private int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // Margins count: two 80-pixel buttons with 4-pixel side margins give 176. Measured
            // widths are used, so this is 0 before the first measure.
            width += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
        MarginLayoutParams contentLp = (MarginLayoutParams) content.getLayoutParams();
        // Only the content, its margins and the padding size the row, so the menu never widens it.
        int width = resolveSize(content.getMeasuredWidth() + contentLp.leftMargin + contentLp.rightMargin
                + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(content.getMeasuredHeight() + contentLp.topMargin + contentLp.bottomMargin
                + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        // The menu is as tall as the row.
        int menuHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // AT_MOST the row width caps each menu child, so even a match_parent button is no
            // wider than the row less its margins.
            int childWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    lp.leftMargin + lp.rightMargin, lp.width);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(
                    Math.max(0, menuHeight - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childLeft = left + lp.leftMargin;
            int childTop = getPaddingTop() + lp.topMargin;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());
            left = childLeft + child.getMeasuredWidth() + lp.rightMargin;
            // The menu never starts left of the inner right edge, so narrow content still leaves
            // it hidden; e.g. width 400 and content 300 put it at 400.
            if (i == 0) left = Math.max(left, getWidth() - getPaddingRight());
        }
        // Keep a row bound as open showing its menu once the menu has a size.
        if (mScroller.isFinished()) scrollTo(mIsOpen ? getMenuWidth() : 0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mMoving = false;
                mConsumed = false;
                // Intercepting the down routes the gesture to onTouchEvent, where mConsumed
                // swallows it so no child gets a click.
                if (mListener != null && mListener.closeAll(this)) {
                    mConsumed = true;
                    return true;
                }
                // Event x ignores scrolling, so the visible content spans 0 to width minus scroll;
                // e.g. width 400 and scroll 120 make x below 280 content, while touches on the
                // menu reach the buttons.
                if (mIsOpen && ev.getX() < getWidth() - getScrollX()) {
                    // A tap on the content of an open row only closes it.
                    mConsumed = true;
                    close();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                return startMovingIfDragged(ev);
        }
        return false;
    }

    private boolean startMovingIfDragged(MotionEvent ev) {
        if (!mMoving && mEnable) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            // The drag must pass the touch slop and be more horizontal than vertical, so vertical
            // list scrolling passes through.
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                mMoving = true;
                mLastX = ev.getX();
                mScroller.forceFinished(true);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return mMoving;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
        int action = ev.getActionMasked();
        if (mConsumed) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mConsumed = false;
                recycleVelocityTracker();
            }
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                // Claiming the down keeps the gesture when no child took it, so a drag on empty
                // space still reaches the move case.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startMovingIfDragged(ev)) {
                    // A leftward move raises the scroll; e.g. menu 160, scroll 100 and 80 pixels
                    // left give 180, clamped to 160.
                    int scroll = (int) (getScrollX() + mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(getMenuWidth(), scroll)), 0);
                    mLastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMoving) {
                    mMoving = false;
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    boolean open;
                    // Velocity is in pixels per second; a fast leftward fling opens and a fast
                    // rightward one closes.
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        open = velocity < 0;
                    } else {
                        // Integer halving: for a 160-pixel menu, scroll 81 opens and 80 closes.
                        open = getScrollX() > getMenuWidth() / 2;
                    }
                    if (open) open();
                    else close();
                }
                recycleVelocityTracker();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Measure and layout cast every child's params to MarginLayoutParams, so these overrides keep
     * all of them that type.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public interface OnStateChangeListener {
        /**
         * Fired only by open() and close() when the state really changes, not by setOpen or during
         * a drag.
         */
        void onChange(SlideLayout layout, boolean isOpen);

        /**
         * Called when a touch starts on this row.
         *
         * @return true when another open row was closed; the touch is then swallowed
         */
        boolean closeAll(SlideLayout layout);
    }
}
