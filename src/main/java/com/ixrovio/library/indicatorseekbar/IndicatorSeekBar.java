/*
 * Draws a horizontal track with optional tick dots, a round thumb, and above it an inflated
 * indicator view. The indicator is never added as a child, so this view measures, lays out and
 * draws it by hand. Every progress value, whether from attributes, setProgress or touch, passes
 * through adjust before updateProgress stores it, tells the listener and requests a new measure
 * and draw. thumbX and progressAt are inverse mappings over the same track, which is recomputed
 * from the current width and padding each time.
 */
package com.ixrovio.library.indicatorseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.ixrovio.library.R;

/**
 * Seek bar with an indicator view that rides above the thumb. The indicator's content comes from
 * app:isb_indicator_content_layout (by default a single TextView, R.id.tvProgress) and is filled
 * by the caller. With app:isb_ticks_count of 2 or more the progress snaps to the ticks.
 */
public class IndicatorSeekBar extends View {

    private float mMin;
    private float mMax;
    private float mProgress;
    /**
     * Below 2 there is no snapping and no tick dots.
     */
    private int mTicksCount;

    /**
     * Inflated without a parent, so it is placed only by the translate in onDraw.
     */
    private final View mIndicatorContentView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mThumbColor;
    private final int mTrackBackgroundColor;
    private final int mTrackProgressColor;
    /**
     * Fixed pixel sizes from dp: at density 2 the radius is 20px, the track 6px and the gap 8px.
     */
    private final float mThumbRadius;
    private final float mTrackHeight;
    private final float mIndicatorGap;

    private OnSeekChangeListener mListener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue accent = new TypedValue();
        // The theme accent is used only when it resolves to a plain colour value; otherwise the
        // fixed default colour applies.
        int accentColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? accent.data : 0xFFFF4081;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar);
        mMin = ta.getFloat(R.styleable.IndicatorSeekBar_isb_min, 0);
        // max is never below min. For example, min 50 with max 20 gives max 50, an empty range,
        // for which adjust and thumbX skip their divisions.
        mMax = Math.max(mMin, ta.getFloat(R.styleable.IndicatorSeekBar_isb_max, 100));
        mTicksCount = ta.getInt(R.styleable.IndicatorSeekBar_isb_ticks_count, 0);
        int indicatorLayout = ta.getResourceId(R.styleable.IndicatorSeekBar_isb_indicator_content_layout,
                R.layout.layout_indicator_seek_bar);
        mThumbColor = ta.getColor(R.styleable.IndicatorSeekBar_isb_thumb_color, accentColor);
        mTrackProgressColor = ta.getColor(R.styleable.IndicatorSeekBar_isb_track_progress_color, accentColor);
        mTrackBackgroundColor = ta.getColor(R.styleable.IndicatorSeekBar_isb_track_background_color, 0xFFDDDDDD);
        // Runs after min, max and ticks are read, because adjust depends on all three.
        mProgress = adjust(ta.getFloat(R.styleable.IndicatorSeekBar_isb_progress, mMin));
        ta.recycle();

        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = 10 * density;
        mTrackHeight = 3 * density;
        mIndicatorGap = 4 * density;
        mIndicatorContentView = LayoutInflater.from(context).inflate(indicatorLayout, null, false);
    }

    public View getIndicatorContentView() {
        return mIndicatorContentView;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        mListener = listener;
    }

    public int getProgress() {
        // Math.round rounds halves up: 2.5 gives 3 and -2.5 gives -2.
        return Math.round(mProgress);
    }

    public void setProgress(float progress) {
        // Reports fromUser false to the listener, and nothing at all when the adjusted value
        // equals the current one.
        updateProgress(adjust(progress), false);
    }

    /**
     * Clamps into [min, max] and snaps to the nearest tick when there are ticks.
     */
    private float adjust(float progress) {
        progress = Math.max(mMin, Math.min(mMax, progress));
        if (mTicksCount >= 2 && mMax > mMin) {
            // Example: min 0, max 100, 5 ticks gives step 25. Progress 60 is 2.4 steps and becomes
            // 50; progress 63 is 2.52 steps and becomes 75.
            float step = (mMax - mMin) / (mTicksCount - 1);
            progress = mMin + Math.round((progress - mMin) / step) * step;
        }
        return progress;
    }

    private void updateProgress(float progress, boolean fromUser) {
        // Exact comparison works because values are snapped. Drags within one tick therefore do
        // not call the listener again.
        if (progress == mProgress) return;
        mProgress = progress;
        if (mListener != null) {
            SeekParams params = new SeekParams(this);
            params.progress = getProgress();
            params.progressFloat = mProgress;
            params.fromUser = fromUser;
            mListener.onSeeking(params);
        }
        // The listener usually changes the indicator's text: measure and draw it again.
        requestLayout();
        invalidate();
    }

    private int measureIndicator() {
        // UNSPECIFIED lets the indicator take its natural size, unconstrained by this view's
        // width.
        mIndicatorContentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return mIndicatorContentView.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the indicator plus the gap plus the thumb diameter. For example, a 40px
        // indicator at density 2 gives 40 + 8 + 40 = 88px plus padding, which resolveSize then
        // fits to the parent's spec.
        int height = getPaddingTop() + measureIndicator() + (int) (mIndicatorGap + mThumbRadius * 2)
                + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float trackLeft() {
        // Insetting both ends by the thumb radius keeps the thumb circle inside the padding at min
        // and at max.
        return getPaddingLeft() + mThumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    private float thumbX() {
        // An empty range gives fraction 0, so the thumb sits at the left end.
        float fraction = mMax > mMin ? (mProgress - mMin) / (mMax - mMin) : 0;
        return trackLeft() + (trackRight() - trackLeft()) * fraction;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Measured and laid out on every draw because the listener may have changed the
        // indicator's contents. It is laid out at the origin and moved by translate.
        int indicatorHeight = measureIndicator();
        int indicatorWidth = mIndicatorContentView.getMeasuredWidth();
        mIndicatorContentView.layout(0, 0, indicatorWidth, indicatorHeight);

        float thumbX = thumbX();
        float centerY = getPaddingTop() + indicatorHeight + mIndicatorGap + mThumbRadius;

        mPaint.setStrokeWidth(mTrackHeight);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(mTrackBackgroundColor);
        canvas.drawLine(trackLeft(), centerY, trackRight(), centerY, mPaint);
        if (mTicksCount >= 2) {
            // Dot i sits at trackLeft + step * i. Dots at or left of the thumb take the progress
            // colour; the progress line and the thumb are drawn over them.
            float step = (trackRight() - trackLeft()) / (mTicksCount - 1);
            for (int i = 0; i < mTicksCount; i++) {
                mPaint.setColor(trackLeft() + step * i <= thumbX ? mTrackProgressColor : mTrackBackgroundColor);
                canvas.drawCircle(trackLeft() + step * i, centerY, mTrackHeight * 1.5f, mPaint);
            }
        }
        mPaint.setColor(mTrackProgressColor);
        canvas.drawLine(trackLeft(), centerY, thumbX, centerY, mPaint);
        mPaint.setColor(mThumbColor);
        canvas.drawCircle(thumbX, centerY, mThumbRadius, mPaint);

        // The indicator is centred over the thumb but kept inside the view.
        float left = Math.max(0, Math.min(getWidth() - indicatorWidth, thumbX - indicatorWidth / 2f));
        // save and restore undo the translate for anything drawn later.
        canvas.save();
        canvas.translate(left, getPaddingTop());
        mIndicatorContentView.draw(canvas);
        canvas.restore();
    }

    private float progressAt(float x) {
        float width = trackRight() - trackLeft();
        // The fraction leaves 0..1 when the finger is past either end of the track; adjust clamps
        // it back. A zero-width track gives min.
        float fraction = width > 0 ? (x - trackLeft()) / width : 0;
        return adjust(mMin + (mMax - mMin) * fraction);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag until the finger lifts or the
                // gesture is cancelled.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) mListener.onStartTrackingTouch(this);
                updateProgress(progressAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(progressAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                // On CANCEL the progress stays at the last MOVE value.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    updateProgress(progressAt(event.getX()), true);
                }
                if (mListener != null) mListener.onStopTrackingTouch(this);
                return true;
        }
        // Other actions, such as extra pointers, go to View's default handling.
        return super.onTouchEvent(event);
    }
}
