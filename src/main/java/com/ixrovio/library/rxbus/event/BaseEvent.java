package com.ixrovio.library.rxbus.event;

/**
 * Marker for objects posted on BusProvider.
 */
public interface BaseEvent {
}
