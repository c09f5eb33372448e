/*
 * Draws a TextView's text itself, filled with a linear colour gradient instead of a solid colour.
 * Colours and orientation come from styled attributes in the constructor and can later be replaced
 * through setColorList and setVertical. onDraw rebuilds the gradient and recentres the text on
 * every pass, so such changes show on the next redraw.
 */
package com.ixrovio.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixrovio.library.R;

public class GradientTextView extends TextView {
    private Paint mPaint;
    private LinearGradient mLinearGradient;
    private int mViewWidth = 0;
    private int mViewHeight = 0;
    private Rect mTextBound = new Rect();
    private int[] mColorList;
    private int startColor = 0xFFFFFF40;
    private int endColor = 0xFFFF6027;
    private boolean isVertical;
    private boolean isAllCaps;

    public GradientTextView(Context context) {
        this(context, null);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView);
        // Each attribute falls back to the same literal as its field initializer, so an unset
        // attribute keeps the default.
        startColor = attributes.getColor(R.styleable.GradientTextView_gtv_startColor, 0xFFFFFF40);
        endColor = attributes.getColor(R.styleable.GradientTextView_gtv_endColor, 0xFFFF6027);
        isVertical = attributes.getBoolean(R.styleable.GradientTextView_gtv_isVertical, false);
        isAllCaps = attributes.getBoolean(R.styleable.GradientTextView_gtv_isAllCaps, false);
        // The TypedArray is handed back to the framework here, so every read must come before this
        // call.
        attributes.recycle();
        mColorList = new int[]{startColor, endColor};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the dimension along the chosen axis is refreshed and the other starts at 0, so the
        // gradient runs along one axis; a horizontal view 200 wide gets a gradient from x=0 to
        // x=200.
        if (isVertical) {
            mViewHeight = getMeasuredHeight();
        } else {
            mViewWidth = getMeasuredWidth();
        }
        // getPaint returns the TextView's own paint, so the shader set below stays on that paint
        // between draws.
        mPaint = getPaint();
        String mTipText;
        if (isAllCaps) {
            mTipText = getText().toString().toUpperCase();
        } else {
            mTipText = getText().toString();
        }
        // The bounds of the possibly uppercased text are measured for centring; super.onDraw is
        // not called, so this drawText is the only text output.
        mPaint.getTextBounds(mTipText, 0, mTipText.length(), mTextBound);
        // With null positions the colours are spread evenly between the end points, and CLAMP
        // repeats the edge colours beyond them.
        mLinearGradient = new LinearGradient(0, 0, mViewWidth, mViewHeight,
                mColorList, null, Shader.TileMode.CLAMP);
        mPaint.setShader(mLinearGradient);
        // Integer centring, e.g. view 300x60 and text bounds 100x20 give x = 150 - 50 = 100 and
        // baseline y = 30 + 10 = 40.
        canvas.drawText(mTipText,
                getMeasuredWidth() / 2 - mTextBound.width() / 2,
                getMeasuredHeight() / 2 + mTextBound.height() / 2, mPaint);
    }

    /**
     * Nothing is invalidated here; the new orientation takes effect on the next onDraw.
     */
    public void setVertical(boolean vertical) {
        isVertical = vertical;
    }

    public void setColorList(int[] colorList) {
        // A null list passes this check, while any array with fewer than two colours throws.
        if (colorList != null && colorList.length < 2)
            throw new RuntimeException("ColorList's length must be > 2");
        mColorList = colorList;
    }
}
