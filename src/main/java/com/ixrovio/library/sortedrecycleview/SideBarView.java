/*
 * Draws 27 index letters ("#" then A to Z) in equal rows that fill the height inside the padding,
 * with the letter under the finger in bold black. A touch or drag maps the finger's y to a row.
 * The listener hears the letter only when that row changes, and lifting or cancelling the touch
 * clears the highlight.
 */
package com.ixrovio.library.sortedrecycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index ("#", A-Z). Touching or dragging over it reports the letter under the
 * finger each time it changes.
 */
public class SideBarView extends View {
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row being touched, or -1 when no finger is down; it drives both the highlight and the check
     * for a changed letter.
     */
    private int mChoose = -1;
    private OnLetterChangeListener mListener;

    public SideBarView(Context context) {
        this(context, null);
    }

    public SideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
        // The text takes 80% of a row but never more than 12sp, so a tall view does not draw
        // oversized letters.
        mPaint.setTextSize(Math.min(itemHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.BLACK : Color.GRAY);
            mPaint.setFakeBoldText(i == mChoose);
            // Centres the glyphs on the row: ascent is negative, so subtracting half of descent
            // plus ascent moves the baseline down from the row's middle.
            float baseline = getPaddingTop() + itemHeight * i + itemHeight / 2
                    - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(LETTERS[i], x, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
        // Example: 540 px of content gives 20 px rows, so y = 45 is row 2, "B". Rows out of range,
        // and the -1 used when the view has no height, are clamped to 0..26, so a drag above the
        // top keeps "#" and one below the bottom keeps "Z".
        int index = itemHeight > 0 ? (int) ((event.getY() - getPaddingTop()) / itemHeight) : -1;
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != mChoose) {
                    mChoose = index;
                    if (mListener != null) mListener.onLetterChange(LETTERS[index]);
                    invalidate();
                }
                // Returning true on ACTION_DOWN is what makes the view receive the moves that
                // follow.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnLetterChangeListener {
        void onLetterChange(String letter);
    }
}
