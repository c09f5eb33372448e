/*
 * Stand-in for the SimpleCropView library (com.isseiaoki.simplecropview), which no package
 * registry serves here. Written for this project from its callers: only what they use.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop frame of the mode's aspect ratio over it. The
 * frame starts as the largest centred frame that fits the image and can be dragged. The frame is
 * kept in bitmap pixels, so getCroppedBitmap works before the view is laid out.
 */
public class CropImageView extends View {

    /**
     * The shape of the crop. The circle modes crop a square; CIRCLE also masks the result to a
     * circle, while CIRCLE_SQUARE only shows the circle as a guide.
     */
    public enum CropMode {
        SQUARE(1, 1), CIRCLE_SQUARE(1, 1), CIRCLE(1, 1), RATIO_4_3(4, 3);

        private final int ratioX;
        private final int ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    private Bitmap mBitmap;
    private CropMode mCropMode = CropMode.SQUARE;

    // crop frame in bitmap pixels
    private final RectF mCropRect = new RectF();
    // where the bitmap is drawn, in view pixels
    private final RectF mImageRect = new RectF();
    private float mScale = 1f;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mOverlayPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mOverlayPath = new Path();

    private boolean mDragging;
    private float mLastX, mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mOverlayPaint.setColor(0xAA000000);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        resetCropRect();
    }

    public void setCropMode(CropMode cropMode) {
        mCropMode = cropMode;
        resetCropRect();
    }

    /**
     * The part of the bitmap inside the frame, at the bitmap's own resolution, or null when no
     * bitmap is set.
     */
    public Bitmap getCroppedBitmap() {
        if (mBitmap == null) return null;

        Rect src = new Rect(Math.round(mCropRect.left), Math.round(mCropRect.top),
                Math.round(mCropRect.right), Math.round(mCropRect.bottom));
        // whole ratio units, so rounding cannot break the ratio
        int unit = Math.min(Math.min(src.width(), mBitmap.getWidth() - src.left) / mCropMode.ratioX,
                Math.min(src.height(), mBitmap.getHeight() - src.top) / mCropMode.ratioY);
        int width = unit * mCropMode.ratioX;
        int height = unit * mCropMode.ratioY;
        Bitmap cropped = Bitmap.createBitmap(mBitmap, src.left, src.top, width, height);
        if (mCropMode != CropMode.CIRCLE) return cropped;

        Bitmap circle = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, width, height), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        return circle;
    }

    /**
     * The largest frame of the mode's ratio that fits the bitmap, centred.
     */
    private void resetCropRect() {
        if (mBitmap != null) {
            float bw = mBitmap.getWidth();
            float bh = mBitmap.getHeight();
            float unit = Math.min(bw / mCropMode.ratioX, bh / mCropMode.ratioY);
            float w = (float) Math.floor(unit * mCropMode.ratioX);
            float h = (float) Math.floor(unit * mCropMode.ratioY);
            mCropRect.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        }
        layoutImage();
        invalidate();
    }

    private void layoutImage() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float availW = getWidth() - getPaddingLeft() - getPaddingRight();
        float availH = getHeight() - getPaddingTop() - getPaddingBottom();
        mScale = Math.min(availW / mBitmap.getWidth(), availH / mBitmap.getHeight());
        float w = mBitmap.getWidth() * mScale;
        float h = mBitmap.getHeight() * mScale;
        float left = getPaddingLeft() + (availW - w) / 2;
        float top = getPaddingTop() + (availH - h) / 2;
        mImageRect.set(left, top, left + w, top + h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    private RectF frameOnView() {
        return new RectF(mImageRect.left + mCropRect.left * mScale,
                mImageRect.top + mCropRect.top * mScale,
                mImageRect.left + mCropRect.right * mScale,
                mImageRect.top + mCropRect.bottom * mScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) return;

        canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);

        RectF frame = frameOnView();
        mOverlayPath.reset();
        mOverlayPath.setFillType(Path.FillType.EVEN_ODD);
        mOverlayPath.addRect(mImageRect, Path.Direction.CW);
        if (mCropMode == CropMode.SQUARE || mCropMode == CropMode.RATIO_4_3) {
            mOverlayPath.addRect(frame, Path.Direction.CW);
            canvas.drawPath(mOverlayPath, mOverlayPaint);
            canvas.drawRect(frame, mFramePaint);
        } else {
            mOverlayPath.addOval(frame, Path.Direction.CW);
            canvas.drawPath(mOverlayPath, mOverlayPaint);
            canvas.drawOval(frame, mFramePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || mScale <= 0) return false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = frameOnView().contains(event.getX(), event.getY());
                mLastX = event.getX();
                mLastY = event.getY();
                if (mDragging) getParent().requestDisallowInterceptTouchEvent(true);
                return mDragging;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) return false;
                moveFrame((event.getX() - mLastX) / mScale, (event.getY() - mLastY) / mScale);
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = mDragging;
                mDragging = false;
                return wasDragging;
        }
        return false;
    }

    /**
     * Moves the frame by (dx, dy) bitmap pixels, keeping it inside the bitmap.
     */
    private void moveFrame(float dx, float dy) {
        dx = Math.max(-mCropRect.left, Math.min(dx, mBitmap.getWidth() - mCropRect.right));
        dy = Math.max(-mCropRect.top, Math.min(dy, mBitmap.getHeight() - mCropRect.bottom));
        mCropRect.offset(dx, dy);
        invalidate();
    }
}
