/*
 * Draws an endless ripple. start creates a linear animator that runs from 0 to 1 every 2400 ms,
 * stores its value in mFraction and asks for a redraw. onDraw turns that fraction into three rings
 * that grow and fade. stop, which also runs on detach, cancels the animator and sets it to null;
 * onDraw checks for that null and then draws no rings.
 */
package com.ixrovio.dating.swipe.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.ixrovio.dating.swipe.R;
import com.ixrovio.library.utils.ViewUtils;

/**
 * Shown while a round of cards loads: rings spread from the centre behind the children, again and
 * again, from start() until stop().
 */
public class ScanningLayout extends FrameLayout {

    private static final int RING_COUNT = 3;
    private static final long DURATION = 2400;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mFraction;

    public ScanningLayout(Context context) {
        this(context, null);
    }

    public ScanningLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanningLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips onDraw unless this is cleared, and then no ring would ever appear.
        setWillNotDraw(false);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ViewUtils.getColor(R.color.colorAccent));
    }

    public void start() {
        // A second start while the animator is running keeps the current one instead of stacking
        // another.
        if (mAnimator != null && mAnimator.isRunning()) return;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mFraction = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAnimator == null) return;
        // Rings grow to half the shorter side so they stay inside the view; for example, 600x400
        // gives a radius of up to 200.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RING_COUNT; i++) {
            // each ring a third of the way behind the one before it
            float f = (mFraction + i / (float) RING_COUNT) % 1f;
            // With mFraction at 0.5 the phases are 0.5, 0.83 and 0.17. The ring at 0.17 gets alpha
            // 90*(1-0.17)=75 and a radius of 0.17*maxRadius, so rings fade as they widen. Calling
            // setAlpha after setColor replaces the colour's own alpha on each pass.
            mPaint.setAlpha((int) (90 * (1 - f)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * f, mPaint);
        }
    }
}
