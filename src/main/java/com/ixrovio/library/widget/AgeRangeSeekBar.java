/*
 * Extends the Crystal range seek bar so that each time a thumb is set up, a registered listener
 * receives that thumb's rectangle and whether it is the left or the right one. The thumb-setup
 * overrides first run the base behaviour and then report the thumb's rect. The getter overrides
 * only pass through to the base class.
 */
package com.ixrovio.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ixrovio.library.rangeseekbar.widgets.CrystalRangeSeekbar;

/**
 * 年龄选择 ======================================
 * <pre>
 * @packge : com.ixrovio.library.widget
 * ======================================
 */
public class AgeRangeSeekBar extends CrystalRangeSeekbar {

    /**
     * Holds one listener at a time, and a later call replaces the earlier one. Passing null stops
     * the notifications.
     */
    public void setListener(OnSetupThumbListener listener) {
        mListener = listener;
    }

    private OnSetupThumbListener mListener;

    public AgeRangeSeekBar(Context context) {
        super(context);
    }

    public AgeRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AgeRangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void setupLeftThumb(Canvas canvas, Paint paint, RectF rect) {
        // The base setup runs first, so the rect read next comes after the base class has handled
        // this thumb. The listener gets the rect from getLeftThumbRect(), not the rect parameter.
        super.setupLeftThumb(canvas, paint, rect);
        RectF leftThumbRect = getLeftThumbRect();
        if (mListener != null) {
            mListener.onSetupThumb(leftThumbRect, true);
        }
    }

    @Override
    protected void setupRightThumb(Canvas canvas, Paint paint, RectF rect) {
        // Mirrors the left side, but the listener is called with isLeft set to false.
        super.setupRightThumb(canvas, paint, rect);
        RectF rightThumbRect = getRightThumbRect();
        if (mListener != null) {
            mListener.onSetupThumb(rightThumbRect, false);
        }
    }

    /**
     * 左 右 thumb 宽度
     *
     * @return width
     */
    @Override
    public float getThumbWidth() {
        return super.getThumbWidth();
    }

    /**
     * 获取左边的thumb 的rect对象
     *
     * @return rect
     */
    @Override
    public RectF getLeftThumbRect() {
        return super.getLeftThumbRect();
    }

    /**
     * 获取右边thumb 的 rect对象
     *
     * @return rect
     */
    @Override
    public RectF getRightThumbRect() {
        return super.getRightThumbRect();
    }

    /**
     * Called once for each thumb setup. isLeft is true for the left thumb and false for the right
     * thumb.
     */
    public interface OnSetupThumbListener {
        void onSetupThumb(RectF rectF, boolean isLeft);
    }
}
