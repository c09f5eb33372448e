/*
 * Stand-in for the BoomMenu library (com.nightonke.boommenu), which no package registry serves
 * here. Written for this project from its callers: only what they use.
 */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One button of the opened menu: an image and a text in a row.
 */
public class BoomButton extends LinearLayout {
    protected final ImageView mImageView;
    protected final TextView mTextView;

    protected BoomButton(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(android.view.Gravity.CENTER_VERTICAL);
        mImageView = new ImageView(context);
        mTextView = new TextView(context);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        int margin = (int) (12 * getResources().getDisplayMetrics().density);
        LayoutParams imageParams = new LayoutParams(size, size);
        imageParams.setMargins(margin, 0, margin, 0);
        addView(mImageView, imageParams);
        addView(mTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public TextView getTextView() {
        return mTextView;
    }
}
