package com.ixrovio.library.rxbus.event;

/**
 * My profile changed; views showing it reload.
 */
public class ProfilesUpdateEvent implements BaseEvent {
}
