package com.ixrovio.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * "Drawable-centred" TextView: a left compound drawable is drawn together with the text as one
 * block centred in the view, instead of sticking to the left edge.
 */
public class DCTextView extends TextView {

    public DCTextView(Context context) {
        super(context);
    }

    public DCTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // onDraw does the horizontal centring, so the text itself starts at the left.
        if (getCompoundDrawables()[0] != null) {
            setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
    }

    public DCTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            CharSequence text = getText();
            float textWidth = text == null ? 0 : getPaint().measureText(text.toString());
            float contentWidth = textWidth + getCompoundDrawablePadding() + left.getIntrinsicWidth();
            float free = getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth;
            if (free > 0) {
                canvas.save();
                canvas.translate(free / 2, 0);
                super.onDraw(canvas);
                canvas.restore();
                return;
            }
        }
        super.onDraw(canvas);
    }
}
