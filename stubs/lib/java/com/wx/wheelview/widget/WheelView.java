/*
 * Stand-in for the WheelView library (com.wx.wheelview), which no package registry serves here.
 * Written for this project from its callers: only what they use.
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

/**
 * A vertical picker wheel: wheelSize rows are visible and the middle row is the picked item. It
 * scrolls by drag and fling, always comes to rest on a whole row, and can loop around. The picked
 * position is reported when the wheel comes to rest on a new row and on setSelection.
 */
public class WheelView<T> extends View {

    /**
     * Only Holo exists in this stub, while the library also offers Common and None; a null skin
     * here draws no border lines.
     */
    public enum Skin {
        /**
         * Two lines in holoBorderColor around the middle row.
         */
        Holo
    }

    public static class WheelViewStyle {
        public int backgroundColor = Color.TRANSPARENT;
        public int textColor = Color.GRAY;
        public int selectedTextColor = Color.BLACK;
        public int holoBorderColor = Color.BLACK;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    private ArrayWheelAdapter<T> mAdapter;
    private int mWheelSize = 3;
    private Skin mSkin;
    private boolean mLoop;
    private boolean mWheelClickable;
    private OnWheelItemSelectedListener<T> mListener;
    private WheelViewStyle mStyle = new WheelViewStyle();

    private final int mItemHeight;
    private final float mTextSize;
    private final float mSelectedTextSize;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();

    /**
     * Scroll position in px: item i sits in the middle row when mOffset == i * mItemHeight.
     */
    private float mOffset;
    private int mReported = -1;

    private final OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private float mDownY, mLastY;
    private boolean mDragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                getResources().getDisplayMetrics());
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        mSelectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                getResources().getDisplayMetrics());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        mAdapter = adapter;
        invalidate();
    }

    /**
     * Number of visible rows.
     */
    public void setWheelSize(int wheelSize) {
        // Any size is accepted in this stub, while the library throws a WheelViewException for an
        // even wheel size.
        mWheelSize = wheelSize;
        requestLayout();
    }

    /**
     * Needs the adapter set first. The wheel goes back to the first item.
     */
    public void setWheelData(List<T> data) {
        mAdapter.setData(data);
        mScroller.forceFinished(true);
        mOffset = 0;
        mReported = -1;
        invalidate();
    }

    public void setSkin(Skin skin) {
        mSkin = skin;
        invalidate();
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
        invalidate();
    }

    /**
     * true lets a tap on another row scroll that row into the middle.
     */
    public void setWheelClickable(boolean clickable) {
        mWheelClickable = clickable;
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        mListener = listener;
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style;
        invalidate();
    }

    /**
     * Puts the item at position in the middle row at once and reports it.
     */
    public void setSelection(int position) {
        mScroller.forceFinished(true);
        mOffset = position * mItemHeight;
        clampOffset();
        invalidate();
        reportSelection();
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    private int positionAt(int row) {
        int count = getCount();
        if (mLoop) return ((row % count) + count) % count;
        return Math.max(0, Math.min(row, count - 1));
    }

    private void reportSelection() {
        if (getCount() == 0) return;
        int position = positionAt(Math.round(mOffset / mItemHeight));
        if (position == mReported) return;
        mReported = position;
        if (mListener != null) mListener.onItemSelected(position, mAdapter.getItem(position));
    }

    private void clampOffset() {
        if (mLoop || getCount() == 0) return;
        mOffset = Math.max(0, Math.min(mOffset, (getCount() - 1) * mItemHeight));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(mItemHeight * mWheelSize + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mStyle.backgroundColor);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        int count = getCount();

        if (count > 0) {
            int first = (int) Math.floor((mOffset - centerY) / mItemHeight) - 1;
            int last = (int) Math.ceil((mOffset + centerY) / mItemHeight) + 1;
            for (int row = first; row <= last; row++) {
                if (!mLoop && (row < 0 || row >= count)) continue;
                float y = centerY + row * mItemHeight - mOffset;
                boolean middle = Math.abs(y - centerY) < mItemHeight / 2f;
                mTextPaint.setColor(middle ? mStyle.selectedTextColor : mStyle.textColor);
                mTextPaint.setTextSize(middle ? mSelectedTextSize : mTextSize);
                float baseline = y - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
                canvas.drawText(mAdapter.getItemText(positionAt(row)), centerX, baseline, mTextPaint);
            }
        }

        if (mSkin == Skin.Holo) {
            mLinePaint.setColor(mStyle.holoBorderColor);
            float top = centerY - mItemHeight / 2f;
            float bottom = centerY + mItemHeight / 2f;
            canvas.drawLine(0, top, getWidth(), top, mLinePaint);
            canvas.drawLine(0, bottom, getWidth(), bottom, mLinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCount() == 0) return false;
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mDownY = mLastY = event.getY();
                mDragged = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragged && Math.abs(event.getY() - mDownY) > mTouchSlop) mDragged = true;
                if (mDragged) {
                    mOffset -= event.getY() - mLastY;
                    clampOffset();
                    invalidate();
                }
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float velocity = mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        int min = mLoop ? Integer.MIN_VALUE / 2 : 0;
                        int max = mLoop ? Integer.MAX_VALUE / 2 : (getCount() - 1) * mItemHeight;
                        mScroller.fling(0, Math.round(mOffset), 0, (int) -velocity, 0, 0, min, max);
                        postInvalidateOnAnimation();
                    } else {
                        settle();
                    }
                } else if (mWheelClickable) {
                    int rows = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
                    float target = (Math.round(mOffset / mItemHeight) + rows) * (float) mItemHeight;
                    if (!mLoop) target = Math.max(0, Math.min(target, (getCount() - 1) * mItemHeight));
                    mScroller.startScroll(0, Math.round(mOffset), 0, Math.round(target - mOffset), 250);
                    postInvalidateOnAnimation();
                } else {
                    settle();
                }
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                settle();
                return true;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Scrolls to the nearest whole row, or reports the row when already there.
     */
    private void settle() {
        float target = Math.round(mOffset / mItemHeight) * (float) mItemHeight;
        int distance = Math.round(target - mOffset);
        if (distance == 0) {
            mOffset = target;
            invalidate();
            reportSelection();
        } else {
            mScroller.startScroll(0, Math.round(mOffset), 0, distance, 200);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        if (!mScroller.computeScrollOffset()) return;
        mOffset = mScroller.getCurrY();
        clampOffset();
        if (mScroller.isFinished()) {
            settle();
        } else {
            postInvalidateOnAnimation();
        }
    }
}
