package com.ixrovio.library.listener;

/**
 * Lets a fragment take the back press; true means it was handled there.
 */
public interface OnBackPressedListener {
    boolean onBackPressed();
}
