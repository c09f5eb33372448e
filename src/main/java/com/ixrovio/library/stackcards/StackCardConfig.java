package com.ixrovio.library.stackcards;

import com.ixrovio.library.utils.ViewUtils;

/**
 * Card sizes shared by the card stack and its items; the app computes them at start-up.
 */
public class StackCardConfig {
    private static StackCardConfig instance;

    private int defaultItemWidth;
    private int defaultItemHeight;
    /**
     * Largest size of the like/pass stamps shown while a card is dragged, in px.
     */
    private int operateIconMaxSize = ViewUtils.dip2px(96);

    public static StackCardConfig getInstance() {
        if (instance == null) {
            instance = new StackCardConfig();
        }
        return instance;
    }

    public int getDefaultItemWidth() {
        return defaultItemWidth;
    }

    public void setDefaultItemWidth(int defaultItemWidth) {
        this.defaultItemWidth = defaultItemWidth;
    }

    public int getDefaultItemHeight() {
        return defaultItemHeight;
    }

    public void setDefaultItemHeight(int defaultItemHeight) {
        this.defaultItemHeight = defaultItemHeight;
    }

    public int getOperateIconMaxSize() {
        return operateIconMaxSize;
    }
}
