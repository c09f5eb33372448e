/*
 * Draws a bar, a highlighted span between two round thumbs, and the thumbs themselves, and turns
 * horizontal touches into values. The values are floats in selectedMinValue and selectedMaxValue.
 * valueToX and xToValue map between values and pixels over the padded width minus one thumb
 * diameter. The constructor, apply and dragging all snap values to steps and clamp them so the min
 * stays at least gap below the max. Dragging reports each change to the change listener, and
 * releasing reports to the final listener; the getters round the floats to whole numbers.
 */
package com.ixrovio.library.rangeseekbar.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ixrovio.library.R;
import com.ixrovio.library.rangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.ixrovio.library.rangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

/**
 * Seek bar with two thumbs selecting a range of whole numbers between app:min_value and
 * app:max_value. The thumbs stay at least gap apart; values move in app:steps (default 1).
 * Start values set in code take effect on apply().
 */
public class CrystalRangeSeekbar extends View {

    /**
     * Range ends read from XML. The constructor raises the max to the min when it is smaller, so
     * the range is never negative.
     */
    private float absoluteMinValue;
    private float absoluteMaxValue;
    /**
     * Requested start values. They move the thumbs only through applyStartValues, which runs at
     * construction and in apply.
     */
    private float minStartValue;
    private float maxStartValue;
    /**
     * A value of 0 or less turns snapping off; see round.
     */
    private float steps;
    /**
     * applyStartValues clamps this to the range from 0 to the full span.
     */
    private float gap;

    /**
     * After applyStartValues these lie within the range and at least gap apart, already snapped to
     * steps.
     */
    private float selectedMinValue;
    private float selectedMaxValue;

    private final int barColor;
    private final int barHighlightColor;
    private final int leftThumbColor;
    private final int rightThumbColor;
    private final float thumbDiameter;
    private final float barHeight;

    /**
     * One Paint is shared by all four draw steps, and each step sets its own color before drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF leftThumbRect = new RectF();
    private final RectF rightThumbRect = new RectF();
    /**
     * Reused for both the plain bar and the highlight; each step sets it completely before
     * drawing.
     */
    private final RectF barRect = new RectF();

    /** The thumb being dragged: 1 left, 2 right, 0 none. */
    private int pressedThumb;

    private OnRangeSeekbarChangeListener onRangeSeekbarChangeListener;
    private OnRangeSeekbarFinalValueListener onRangeSeekbarFinalValueListener;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue accent = new TypedValue();
        // The default highlight and thumb color is the theme's colorAccent when it resolves to a
        // color int, and a fixed fallback color otherwise.
        int accentColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? accent.data : 0xFFFF4081;
        float density = getResources().getDisplayMetrics().density;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CrystalRangeSeekbar);
        absoluteMinValue = ta.getFloat(R.styleable.CrystalRangeSeekbar_min_value, 0);
        // Example: min 18 and max 10 in XML give a max of 18, which is a zero range.
        absoluteMaxValue = Math.max(absoluteMinValue, ta.getFloat(R.styleable.CrystalRangeSeekbar_max_value, 100));
        minStartValue = ta.getFloat(R.styleable.CrystalRangeSeekbar_min_start_value, absoluteMinValue);
        maxStartValue = ta.getFloat(R.styleable.CrystalRangeSeekbar_max_start_value, absoluteMaxValue);
        steps = ta.getFloat(R.styleable.CrystalRangeSeekbar_steps, 1);
        gap = ta.getFloat(R.styleable.CrystalRangeSeekbar_gap, 0);
        barColor = ta.getColor(R.styleable.CrystalRangeSeekbar_bar_color, 0xFFDDDDDD);
        barHighlightColor = ta.getColor(R.styleable.CrystalRangeSeekbar_bar_highlight_color, accentColor);
        leftThumbColor = ta.getColor(R.styleable.CrystalRangeSeekbar_left_thumb_color, accentColor);
        rightThumbColor = ta.getColor(R.styleable.CrystalRangeSeekbar_right_thumb_color, accentColor);
        // Defaults of 24dp for the thumb and 3dp for the bar, converted to pixels with the screen
        // density.
        thumbDiameter = ta.getDimension(R.styleable.CrystalRangeSeekbar_thumb_diameter, 24 * density);
        barHeight = ta.getDimension(R.styleable.CrystalRangeSeekbar_bar_height, 3 * density);
        ta.recycle();

        // Start values take effect here once. No listener is set yet, so nothing is reported.
        applyStartValues();
    }

    /**
     * These setters only store the value and return this for chaining; the thumbs do not move
     * until apply.
     */
    public CrystalRangeSeekbar setMinStartValue(float minStartValue) {
        this.minStartValue = minStartValue;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float maxStartValue) {
        this.maxStartValue = maxStartValue;
        return this;
    }

    /**
     * A new gap is used by drags immediately, but it is clamped to the range only in
     * applyStartValues.
     */
    public CrystalRangeSeekbar setGap(float gap) {
        this.gap = gap;
        return this;
    }

    /**
     * Moves the thumbs to the start values and reports the new range.
     */
    public void apply() {
        applyStartValues();
        invalidate();
        notifyValueChanged();
    }

    private void applyStartValues() {
        // Keeping gap between 0 and the span leaves both clamps below with a non-empty interval.
        gap = Math.max(0, Math.min(gap, absoluteMaxValue - absoluteMinValue));
        // The min is snapped and clamped first, leaving room for the gap below the top; the max is
        // then clamped against that final min. Example: range 18..80, gap 5, steps 1, starts 79
        // and 70: the min becomes 75 and the max is raised to 80.
        selectedMinValue = clamp(round(minStartValue), absoluteMinValue, absoluteMaxValue - gap);
        selectedMaxValue = clamp(round(maxStartValue), selectedMinValue + gap, absoluteMaxValue);
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        onRangeSeekbarChangeListener = listener;
        // Reports the current range right away, so a new listener sees the start values without
        // waiting for a drag.
        notifyValueChanged();
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        onRangeSeekbarFinalValueListener = listener;
    }

    public Number getSelectedMinValue() {
        // Math.round of a float gives an int, boxed as Integer, with halves rounding up.
        return Math.round(selectedMinValue);
    }

    public Number getSelectedMaxValue() {
        return Math.round(selectedMaxValue);
    }

    private void notifyValueChanged() {
        if (onRangeSeekbarChangeListener != null) {
            onRangeSeekbarChangeListener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    private float round(float value) {
        if (steps <= 0) return value;
        // Snaps to a grid that starts at absoluteMinValue, not at 0. Example: min 18, steps 5,
        // value 26: (26-18)/5 = 1.6 rounds to 2, giving 28. The result can pass the max when the
        // span is not a multiple of steps, so callers clamp afterwards.
        return absoluteMinValue + Math.round((value - absoluteMinValue) / steps) * steps;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    protected float getThumbWidth() {
        return thumbDiameter;
    }

    protected RectF getLeftThumbRect() {
        return leftThumbRect;
    }

    protected RectF getRightThumbRect() {
        return rightThumbRect;
    }

    /** Left edge of a thumb showing value; the thumbs move within the padded width. */
    private float valueToX(float value) {
        // The value range maps onto this length for the thumb's left edge, so at the max the
        // thumb's right edge meets the right padding. Example: width 300, no padding, thumb 24,
        // range 0..100: value 50 gives x = 276 × 0.5 = 138.
        float usable = getWidth() - getPaddingLeft() - getPaddingRight() - thumbDiameter;
        float range = absoluteMaxValue - absoluteMinValue;
        float fraction = range > 0 ? (value - absoluteMinValue) / range : 0;
        return getPaddingLeft() + usable * fraction;
    }

    private float xToValue(float x) {
        float usable = getWidth() - getPaddingLeft() - getPaddingRight() - thumbDiameter;
        // Inverse of valueToX, treating the finger as the thumb's center, hence the half-diameter
        // offset. Touches past either end clamp to that end, and a view too narrow for a thumb
        // maps every touch to the minimum.
        float fraction = usable > 0 ? (x - getPaddingLeft() - thumbDiameter / 2) / usable : 0;
        return round(absoluteMinValue + (absoluteMaxValue - absoluteMinValue) * clamp(fraction, 0, 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits one thumb plus vertical padding; the width follows the parent's spec.
        int height = (int) Math.ceil(thumbDiameter) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The thumbs are centered in the padded height. The thumb rects are recomputed on each
        // frame, so subclasses reading them get the positions from the last draw.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - thumbDiameter) / 2;
        float centerY = top + thumbDiameter / 2;
        float leftX = valueToX(selectedMinValue);
        float rightX = valueToX(selectedMaxValue);
        leftThumbRect.set(leftX, top, leftX + thumbDiameter, top + thumbDiameter);
        rightThumbRect.set(rightX, top, rightX + thumbDiameter, top + thumbDiameter);

        // The order matters: the highlight draws over the bar, and the thumbs draw over both.
        setupBar(canvas, paint, centerY);
        setupHighlightBar(canvas, paint, centerY);
        setupLeftThumb(canvas, paint, leftThumbRect);
        setupRightThumb(canvas, paint, rightThumbRect);
    }

    protected void setupBar(Canvas canvas, Paint paint, float centerY) {
        // The bar runs between the thumb centers at the two extremes, so its rounded ends sit
        // under the thumbs.
        barRect.set(getPaddingLeft() + thumbDiameter / 2, centerY - barHeight / 2,
                getWidth() - getPaddingRight() - thumbDiameter / 2, centerY + barHeight / 2);
        paint.setColor(barColor);
        canvas.drawRoundRect(barRect, barHeight / 2, barHeight / 2, paint);
    }

    protected void setupHighlightBar(Canvas canvas, Paint paint, float centerY) {
        // Spans the two thumb centers, using the rects set earlier in onDraw.
        barRect.set(leftThumbRect.centerX(), centerY - barHeight / 2,
                rightThumbRect.centerX(), centerY + barHeight / 2);
        paint.setColor(barHighlightColor);
        canvas.drawRect(barRect, paint);
    }

    protected void setupLeftThumb(Canvas canvas, Paint paint, RectF rect) {
        paint.setColor(leftThumbColor);
        canvas.drawOval(rect, paint);
    }

    protected void setupRightThumb(Canvas canvas, Paint paint, RectF rect) {
        paint.setColor(rightThumbColor);
        canvas.drawOval(rect, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false, so the touch is not consumed.
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // The nearer thumb follows the finger; on a tie the one that still has room.
                float toLeft = Math.abs(x - valueToX(selectedMinValue) - thumbDiameter / 2);
                float toRight = Math.abs(x - valueToX(selectedMaxValue) - thumbDiameter / 2);
                // A tie happens when the thumbs overlap. The left thumb is then taken if the right
                // one is already at the max, or if the left one can still move down and the finger
                // is left of its center; otherwise the right thumb is taken. Example: with both
                // thumbs at the max, a press there moves the left thumb, so the range can open
                // downward.
                if (toLeft < toRight || (toLeft == toRight && (selectedMaxValue >= absoluteMaxValue
                        || (selectedMinValue > absoluteMinValue && x < valueToX(selectedMinValue) + thumbDiameter / 2)))) {
                    pressedThumb = 1;
                } else {
                    pressedThumb = 2;
                }
                // Stops scrolling parents from taking over the drag while a thumb is held; this is
                // released on up or cancel.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                trackTouch(x);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                trackTouch(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up applies the final finger position, while cancel keeps the last tracked one.
                // The final listener fires in both cases, even when nothing moved.
                if (pressedThumb != 0 && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    trackTouch(x);
                }
                pressedThumb = 0;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                if (onRangeSeekbarFinalValueListener != null) {
                    onRangeSeekbarFinalValueListener.finalValue(getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void trackTouch(float x) {
        float value = xToValue(x);
        float oldMin = selectedMinValue, oldMax = selectedMaxValue;
        if (pressedThumb == 1) {
            // Only the pressed thumb moves, clamped against the other so they stay gap apart.
            // Example: max 60, gap 5, and the finger at 70 on the left thumb give a min of 55.
            selectedMinValue = clamp(value, absoluteMinValue, selectedMaxValue - gap);
        } else if (pressedThumb == 2) {
            selectedMaxValue = clamp(value, selectedMinValue + gap, absoluteMaxValue);
        }
        // Redraws and notifies only on a real change, so finger moves within one step repeat no
        // callbacks.
        if (oldMin != selectedMinValue || oldMax != selectedMaxValue) {
            invalidate();
            notifyValueChanged();
        }
    }
}
