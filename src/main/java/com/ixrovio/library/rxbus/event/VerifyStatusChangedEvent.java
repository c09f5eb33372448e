package com.ixrovio.library.rxbus.event;

/**
 * My photo verification status changed.
 */
public class VerifyStatusChangedEvent implements BaseEvent {
    public int status;

    public VerifyStatusChangedEvent(int status) {
        this.status = status;
    }
}
