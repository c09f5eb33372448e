package com.ixrovio.dating.message.event;

import com.ixrovio.library.rxbus.event.BaseEvent;

/**
 * Sending needs gold; the chat shows the upgrade offer.
 */
public class EventUpgrade implements BaseEvent {
}
