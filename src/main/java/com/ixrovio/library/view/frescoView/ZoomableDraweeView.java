/*
 * Keeps one Matrix that the pinch, drag and double-tap listeners change and that onDraw applies to
 * the canvas before the drawee draws. Each change except the double-tap reset goes through
 * limitTranslation, which clamps the shift so the scaled image still covers the view and then
 * redraws. onTouchEvent passes every event to the drawee, then to the optional tap detector, the
 * scale detector and the gesture detector, in that order. canScrollHorizontally reads the same
 * matrix to tell a parent pager whether a horizontal drag still has image to pan.
 */
package com.ixrovio.library.view.frescoView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Drawee view with pinch zoom, pan and double-tap zoom. While zoomed it reports that it can
 * scroll horizontally until an edge is reached, so a parent ViewPager only pages from the edges.
 */
public class ZoomableDraweeView extends SimpleDraweeView {
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix mTransform = new Matrix();
    /**
     * Scratch buffer for Matrix.getValues, shared by getScale, limitTranslation and
     * canScrollHorizontally; each of them reads the matrix again before using it.
     */
    private final float[] mValues = new float[9];
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private GestureDetector mTapDetector;

    public ZoomableDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init();
    }

    public ZoomableDraweeView(Context context) {
        super(context);
        init();
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Keep the scale within [1, MAX_SCALE].
                factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, factor));
                // Example: at scale 2.5 with a detector factor of 1.5, the clamp above gives min(3
                // / 2.5, 1.5) = 1.2, ending at scale 3. Scaling about the focus point keeps the
                // spot under the fingers in place.
                mTransform.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                limitTranslation();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At scale 1 or during a pinch the drag is ignored, so panning and pinching never
                // both move the matrix for one event.
                if (getScale() <= 1f || mScaleDetector.isInProgress()) return false;
                mTransform.postTranslate(-distanceX, -distanceY);
                limitTranslation();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles: any zoom resets to identity, which needs no clamping because
                // it covers the view exactly; otherwise it zooms 2x about the tap point.
                if (getScale() > 1f) {
                    mTransform.reset();
                } else {
                    mTransform.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                    limitTranslation();
                }
                invalidate();
                return true;
            }
        });
    }

    /**
     * The listener gets this view's taps (single tap, double tap ...), besides the zooming.
     */
    public void setTapListener(GestureDetector.SimpleOnGestureListener tapListener) {
        // A null listener removes tap handling; each call builds a new detector.
        mTapDetector = tapListener == null ? null : new GestureDetector(getContext(), tapListener);
    }

    /**
     * Only the X scale is read: every postScale here scales x and y by the same factor, so it
     * stands for both.
     */
    private float getScale() {
        mTransform.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * Keeps the zoomed view covering its bounds: no empty space at any edge.
     */
    private void limitTranslation() {
        mTransform.getValues(mValues);
        float scale = mValues[Matrix.MSCALE_X];
        // minX is the most negative shift that still covers the right edge. Width 1000 at scale 2
        // gives 1000 - 2000 = -1000, so tx is kept in [-1000, 0].
        float minX = getWidth() - getWidth() * scale;
        float minY = getHeight() - getHeight() * scale;
        float tx = Math.max(minX, Math.min(0, mValues[Matrix.MTRANS_X]));
        float ty = Math.max(minY, Math.min(0, mValues[Matrix.MTRANS_Y]));
        // Translating by the difference moves the matrix onto the clamped values without changing
        // its scale.
        mTransform.postTranslate(tx - mValues[Matrix.MTRANS_X], ty - mValues[Matrix.MTRANS_Y]);
        invalidate();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // At scale 1 there is nothing to pan, so the pager may page in either direction.
        if (getScale() <= 1f) return false;
        mTransform.getValues(mValues);
        float tx = mValues[Matrix.MTRANS_X];
        // For direction < 0 (left) the left edge must be shifted off screen. Otherwise the right
        // edge must still lie beyond the view. Shifts within half a pixel of an edge count as at
        // the edge.
        return direction < 0 ? tx < -0.5f : tx > getWidth() - getWidth() * mValues[Matrix.MSCALE_X] + 0.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restoreToCount confine the zoom matrix to this draw call.
        int count = canvas.save();
        canvas.concat(mTransform);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Lets the drawee's own handling (tap to retry) see the event as well.
        super.onTouchEvent(event);
        if (mTapDetector != null) mTapDetector.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Consuming every event keeps the rest of the gesture, including second pointers, coming
        // to this view.
        return true;
    }
}
