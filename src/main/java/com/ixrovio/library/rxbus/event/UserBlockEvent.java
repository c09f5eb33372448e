package com.ixrovio.library.rxbus.event;

/**
 * The server accepted my block or unblock of a user.
 */
public class UserBlockEvent implements BaseEvent {
    private long userID;

    public UserBlockEvent(long userID) {
        this.userID = userID;
    }
}
