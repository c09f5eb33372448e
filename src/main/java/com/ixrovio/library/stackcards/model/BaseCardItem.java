package com.ixrovio.library.stackcards.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovio.library.stackcards.StackCardsView;

/**
 * One card of a StackCardsView, with how it may be swiped: the directions it can be dragged in
 * (swipeDir) and dismissed in (dismissDir), whether a fling dismisses it, and its largest tilt
 * while dragged, in degrees.
 */
public abstract class BaseCardItem {
    protected Context mContext;
    protected int index;

    public int swipeDir = StackCardsView.SWIPE_ALL;
    public int dismissDir = StackCardsView.SWIPE_ALL;
    public boolean fastDismissAllowed = true;
    public int maxRotation = 8;

    public BaseCardItem() {
    }

    public BaseCardItem(Context context, int index) {
        this.mContext = context;
        this.index = index;
    }

    public abstract View getView(View convertView, ViewGroup parent);
}
