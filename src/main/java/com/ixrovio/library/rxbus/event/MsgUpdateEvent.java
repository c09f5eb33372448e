package com.ixrovio.library.rxbus.event;

/**
 * The unread message state changed.
 */
public class MsgUpdateEvent implements BaseEvent {
}
