/*
 * Gives the first row of each letter section a title band. getItemOffsets reserves itemHeight
 * pixels above that row, onDraw paints the band in that gap beneath the rows, and onDrawOver
 * paints the first visible row's letter again at the top of the list, over the rows. Each step
 * asks the adapter for letters by position and compares neighbouring rows to find where a section
 * starts. An adapter that is not a BaseAdapter yields no letters, so no titles are drawn.
 */
package com.ixrovio.library.sortedrecycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a section title (the sort letter) above the first row of each letter section, and keeps
 * the current section's title pinned to the top of the list. Letters come from the list's
 * adapter, a sortedrecycleview.BaseAdapter.
 */
public class TitleDecoration extends RecyclerView.ItemDecoration {
    private final TitleAttributes mAttributes;
    private final Paint mBackgroundPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * itemHeight and textPadding are read on every draw, so a later setItemHeight changes the band
     * height. The colours and text size are copied into the paints here and do not follow later
     * changes.
     */
    public TitleDecoration(TitleAttributes attributes) {
        mAttributes = attributes;
        mBackgroundPaint.setColor(attributes.backgroundColor);
        mTextPaint.setColor(attributes.textColor);
        mTextPaint.setTextSize(attributes.textSize);
    }

    private static String getSortLetters(RecyclerView parent, int position) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // There is also no letter for a view with no adapter position, such as one being removed.
        if (!(adapter instanceof BaseAdapter) || position == RecyclerView.NO_POSITION) return null;
        return ((BaseAdapter) adapter).getSortLetters(position);
    }

    private static boolean isFirstOfSection(RecyclerView parent, int position) {
        String letters = getSortLetters(parent, position);
        if (letters == null) return false;
        // A row starts a section when it is row 0 or its letter differs from the previous row's.
        // Positions past the end give null and so never start one.
        return position == 0 || !letters.equals(getSortLetters(parent, position - 1));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (isFirstOfSection(parent, position)) {
            outRect.set(0, mAttributes.itemHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (isFirstOfSection(parent, position)) {
                // Decoration offsets lie outside the margins, so the band ends where the child's
                // top margin begins.
                int bottom = child.getTop() - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin;
                drawTitle(c, parent, bottom - mAttributes.itemHeight, getSortLetters(parent, position));
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildCount() == 0) return;
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        String letters = getSortLetters(parent, position);
        if (letters == null) return;
        int top = parent.getPaddingTop();
        // The next section's title pushes the pinned one up.
        if (isFirstOfSection(parent, position + 1) && first.getBottom() < top + mAttributes.itemHeight) {
            // Example: itemHeight 30, no top padding, the first visible row's bottom at 20, and
            // the next row starting a new section. top becomes -10, so the band slides up and part
            // of it leaves the top edge.
            top = first.getBottom() - mAttributes.itemHeight;
        }
        drawTitle(c, parent, top, letters);
    }

    private void drawTitle(Canvas c, RecyclerView parent, int top, String letters) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        c.drawRect(left, top, right, top + mAttributes.itemHeight, mBackgroundPaint);
        // Same centring as in SideBarView: the baseline drops by half of descent plus ascent from
        // the band's middle.
        float baseline = top + mAttributes.itemHeight / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        c.drawText(letters, left + mAttributes.textPadding, baseline, mTextPaint);
    }

    /**
     * Look of the section titles. Sizes given in dp.
     */
    public static class TitleAttributes {
        private final float density;
        int backgroundColor = 0xFFEEEEEE;
        int textColor = 0xFF666666;
        int itemHeight;
        float textSize;
        int textPadding;

        public TitleAttributes(Context context) {
            // Kept so that setItemHeight can convert dp to pixels later; with density 2 the
            // defaults give a 60 px band and 32 px padding. The text size uses scaledDensity,
            // which also follows the user's font scale.
            density = context.getResources().getDisplayMetrics().density;
            itemHeight = (int) (30 * density);
            textSize = 14 * context.getResources().getDisplayMetrics().scaledDensity;
            textPadding = (int) (16 * density);
        }

        public TitleAttributes setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public TitleAttributes setTextColor(int color) {
            textColor = color;
            return this;
        }

        public TitleAttributes setItemHeight(int dp) {
            itemHeight = (int) (dp * density);
            return this;
        }
    }
}
