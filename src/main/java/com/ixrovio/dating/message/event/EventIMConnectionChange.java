package com.ixrovio.dating.message.event;

import com.ixrovio.library.rxbus.event.BaseEvent;

/**
 * The chat server connection state changed; status 1 means connecting.
 */
public class EventIMConnectionChange implements BaseEvent {
    public int status;

    public EventIMConnectionChange(int status) {
        this.status = status;
    }
}
