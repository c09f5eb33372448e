package com.ixrovio.library.selector.listener;

import java.util.Map;
import java.util.Set;

/**
 * Result of a selector's pick dialog.
 */
public interface OnDataPickedListener {
    /**
     * Single choice: the picked entry, its key, its value and its position in the list.
     * Multiple choice: the picked entries, their keys and their values each joined with ", ", and
     * the sum of their keys (the new bitmask).
     */
    void onDataPicked(Set<Map.Entry<String, String>> picked, String key, String value, int position);

    /**
     * The dialog was cancelled.
     */
    void back();

    /**
     * The user confirmed a multiple choice with nothing picked.
     */
    void clear();
}
