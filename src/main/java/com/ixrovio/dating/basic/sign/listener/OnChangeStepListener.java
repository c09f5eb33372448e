/*
 * Callback contract for moving to the next step or reporting a new step index.
 */
package com.ixrovio.dating.basic.sign.listener;

public interface OnChangeStepListener {
    public void onNext();
    public void onStepChanged(int newStep);
}
