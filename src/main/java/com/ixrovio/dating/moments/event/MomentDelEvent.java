/*
 * Bus event naming a moment that was deleted, so lists holding it can drop it.
 */
package com.ixrovio.dating.moments.event;

import com.ixrovio.library.rxbus.event.BaseEvent;

public class MomentDelEvent implements BaseEvent {
    public String momentId;

    public MomentDelEvent(String momentId) {
        this.momentId = momentId;
    }
}
