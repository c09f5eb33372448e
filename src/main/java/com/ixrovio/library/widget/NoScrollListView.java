/*
 * A ListView that measures itself tall enough for all its rows, meant for nesting inside another
 * scrolling container. Only the height spec is changed; width measuring is left to ListView.
 */
package com.ixrovio.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoScrollListView extends ListView {
    public NoScrollListView(Context context) {
        super(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the list take the full height of its items instead of scrolling
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The shift keeps the size inside MeasureSpec's 30-bit size field, since the top two bits
        // encode the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
