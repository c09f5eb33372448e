package com.ixrovio.library.indicatorseekbar;

/**
 * What onSeeking reports.
 */
public class SeekParams {
    public IndicatorSeekBar seekBar;
    /** The progress rounded to an int. */
    public int progress;
    public float progressFloat;
    /** True when the change came from the user's touch. */
    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
