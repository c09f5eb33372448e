package com.ixrovio.library.rangeseekbar.interfaces;

/**
 * Called with the selected range when the user releases a thumb.
 */
public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
