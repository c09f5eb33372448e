package com.ixrovio.library.rxbus.event;

/**
 * Something new arrived for a tab (TabConstant value), e.g. a new like or visitor.
 */
public class ComingNewEvent implements BaseEvent {
    private int tab;

    public ComingNewEvent(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
