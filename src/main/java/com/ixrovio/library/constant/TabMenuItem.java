/*
 * Numbers the tab bar menu items from 1 upward.
 */
package com.ixrovio.library.constant;

public interface TabMenuItem {
    /**
     * tab bar 按钮下标
     */
    int TAB_MENU_BROWSE = 1;
    int TAB_MENU_DATE = 2;
    int TAB_MENU_PROFILE = 3;
    int TAB_MENU_MESSAGE = 4;
    int TAB_MENU_SWIPE = 5;
    int TAB_MENU_MOMENTS = 6;
    int TAB_MENU_BOTTLE = 7;
    int TAB_MENU_EGG = 8;
    int TAB_MENU_CONNECTION = 9;
    /**
     * Evaluated at compile time as 9 + 1 = 10, so it moves with TAB_MENU_CONNECTION if that value
     * changes.
     */
    int TAB_MENU_HUGS = TAB_MENU_CONNECTION + 1;
}
