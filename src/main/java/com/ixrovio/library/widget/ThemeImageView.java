package com.ixrovio.library.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixrovio.library.R;

/**
 * ImageView whose drawable is tinted with one fixed colour (the theme's navigation colour unless
 * setFixedColor says otherwise). The tint stays when the drawable changes.
 */
public class ThemeImageView extends ImageView {

    public ThemeImageView(Context context) {
        this(context, null);
    }

    public ThemeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFixedColor(context.getResources().getColor(R.color.color_nav_activity));
    }

    public void setFixedColor(int color) {
        // A colour filter belongs to the view, so it applies to every drawable set later.
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
