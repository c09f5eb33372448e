/*
 * Measures and places children in rows, and a row wraps when the next child, margins included,
 * would pass the inner width. onMeasure and onLayout run the same row-breaking pass. onMeasure
 * sizes the view from the widest row and the sum of the row heights. onLayout groups the children
 * into mLines and then places each row, shifted by its share of the free space according to
 * mGravity. GONE children are skipped in both passes and take no room, and every child must carry
 * MarginLayoutParams, which the generateLayoutParams overrides supply.
 */
package com.ixrovio.library.third.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovio.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out in rows, wrapping to a new row when the next child does not fit. Each
 * row is aligned by app:tag_gravity (left, center or right). Children keep their XML margins.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Values of app:tag_gravity; onLayout shifts rows only for CENTER and RIGHT, so any other
     * value lays rows out as LEFT.
     */
    private static final int LEFT = -1;
    private static final int CENTER = 0;
    private static final int RIGHT = 1;

    private int mGravity;
    /**
     * Rows of the latest layout pass, cleared and rebuilt on every onLayout.
     */
    private final List<List<View>> mLines = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        // Without the attribute, rows are left-aligned.
        mGravity = ta.getInt(R.styleable.FlowLayout_tag_gravity, LEFT);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so every visible child stays on a single
        // row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : sizeWidth - getPaddingLeft() - getPaddingRight();

        int width = 0, height = 0, lineWidth = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // The parent's own padding and the child's margins are taken out of the spec by
            // measureChildWithMargins, so 0 is passed as the used space.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The lineWidth > 0 check puts a child wider than the row alone on its own row instead
            // of leaving an empty row before it; with maxLineWidth 100, children 60 and 50 break
            // (110 > 100), while a first child of 120 stays on row one.
            if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The last row is never flushed inside the loop, so it is added here.
        width = Math.max(width, lineWidth);
        height += lineHeight;

        // An EXACTLY spec keeps the given size; otherwise the size is the content plus padding.
        setMeasuredDimension(
                widthMode == MeasureSpec.EXACTLY ? sizeWidth : width + getPaddingLeft() + getPaddingRight(),
                heightMode == MeasureSpec.EXACTLY ? sizeHeight : height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mLines.clear();
        List<Integer> lineHeights = new ArrayList<>();
        List<Integer> lineWidths = new ArrayList<>();
        // The real width after measuring, so rows break as they did in onMeasure when that width
        // was the content width.
        int maxLineWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        List<View> line = new ArrayList<>();
        int lineWidth = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
                mLines.add(line);
                lineWidths.add(lineWidth);
                lineHeights.add(lineHeight);
                line = new ArrayList<>();
                lineWidth = 0;
                lineHeight = 0;
            }
            line.add(child);
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The last row is added even when it is empty, so mLines always holds at least one entry.
        mLines.add(line);
        lineWidths.add(lineWidth);
        lineHeights.add(lineHeight);

        int top = getPaddingTop();
        for (int i = 0; i < mLines.size(); i++) {
            int left = getPaddingLeft();
            // For a row 80 wide in 100, CENTER shifts it right by 10 and RIGHT by 20.
            int free = maxLineWidth - lineWidths.get(i);
            if (mGravity == CENTER) {
                left += free / 2;
            } else if (mGravity == RIGHT) {
                left += free;
            }
            for (View child : mLines.get(i)) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int cl = left + lp.leftMargin;
                int ct = top + lp.topMargin;
                child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
                // Advances by the whole margin box, so the next child's left margin starts after
                // this child's right margin.
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            // Each row is as tall as its tallest child with margins, and shorter children sit at
            // the row's top.
            top += lineHeights.get(i);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML keep their layout_margin attributes.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // When this returns false, ViewGroup converts a child's params with
        // generateLayoutParams(LayoutParams) as it is added, so the MarginLayoutParams casts in
        // onMeasure and onLayout hold.
        return p instanceof MarginLayoutParams;
    }
}
