/*
 * Stand-in for the BoomMenu library (com.nightonke.boommenu), which no package registry serves
 * here. Written for this project from its callers: only what they use.
 */
package com.nightonke.boommenu;

import com.nightonke.boommenu.BoomButtons.BoomButton;

/**
 * Events of a BoomMenuButton, on the main thread.
 */
public interface OnBoomListener {
    /**
     * The boom button at index was clicked; the menu is already closing.
     */
    void onClicked(int index, BoomButton boomButton);

    /**
     * The dim background around the buttons was clicked, or Back was pressed.
     */
    void onBackgroundClick();

    void onBoomWillHide();

    void onBoomDidHide();

    void onBoomWillShow();

    void onBoomDidShow();
}
