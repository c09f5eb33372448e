/*
 * Defines step indices 0 to 9 and the swipe-list tab codes.
 */
package com.ixrovio.library.constant;

public interface TabConstant {
    int TAB_STEP_ONE = 0;
    int TAB_STEP_TWO = 1;
    int TAB_STEP_THREE = 2;
    int TAB_STEP_FOUR = 3;
    int TAB_STEP_FIVE = 4;
    int TAB_STEP_SIX = 5;
    int TAB_STEP_SEVEN = 6;
    int TAB_STEP_EIGHT = 7;
    int TAB_STEP_NINE = 8;
    int TAB_STEP_TEN = 9;

    /**
     * 滑动列表的Tab
     */
    int TAB_SWIPE_MATCHED = 0;
    int TAB_SWIPE_MY_LIKES = 1;
    int TAB_SWIPE_VISITORS = 2;
    /**
     * The swipe codes run 0, 1, 2, 4 and skip 3, so they do not form a dense index range.
     */
    int TAB_SWIPE_LIKES_ME = 4;

}
