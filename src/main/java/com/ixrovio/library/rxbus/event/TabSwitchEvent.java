package com.ixrovio.library.rxbus.event;

/**
 * Asks the main screen to show another tab (TabMenuItem id).
 */
public class TabSwitchEvent implements BaseEvent {
    public int tab;

    public TabSwitchEvent(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
