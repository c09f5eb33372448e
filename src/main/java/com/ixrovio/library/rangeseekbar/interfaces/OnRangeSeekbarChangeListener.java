package com.ixrovio.library.rangeseekbar.interfaces;

/**
 * Called whenever the selected range changes (while dragging, on apply and when set).
 */
public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
