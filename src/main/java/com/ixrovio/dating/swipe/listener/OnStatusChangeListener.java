package com.ixrovio.dating.swipe.listener;

/**
 * States reported by CardLayout: 256 scanning (a round is loading), 257 cards shown, 258 the
 * round is used up.
 */
public interface OnStatusChangeListener {

    void onStatusChange(int previousState, int currentState);

    /**
     * A round arrived; index is the server's index of the list.
     */
    void onDataLoaded(String index);
}
