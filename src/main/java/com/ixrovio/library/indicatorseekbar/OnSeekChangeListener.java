package com.ixrovio.library.indicatorseekbar;

/**
 * Progress changes of an IndicatorSeekBar.
 */
public interface OnSeekChangeListener {

    /**
     * The progress changed, by the user's drag or by setProgress.
     */
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
