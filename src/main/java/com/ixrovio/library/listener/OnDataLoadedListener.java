package com.ixrovio.library.listener;

/**
 * Called after a load finishes; isEmpty tells whether the list still has no rows.
 */
public interface OnDataLoadedListener {
    void onDataLoaded(boolean isEmpty);
}
