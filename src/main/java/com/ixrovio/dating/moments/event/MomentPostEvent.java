package com.ixrovio.dating.moments.event;

import com.ixrovio.library.rxbus.event.BaseEvent;

/**
 * Posted after a moment is published; the feed reloads and scrolls to the top.
 */
public class MomentPostEvent implements BaseEvent {
}
