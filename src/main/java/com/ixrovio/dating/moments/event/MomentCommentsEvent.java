/*
 * Bus event carrying the id of a moment that gained a comment, so lists can raise its count.
 */
package com.ixrovio.dating.moments.event;

import com.ixrovio.library.rxbus.event.BaseEvent;

public class MomentCommentsEvent implements BaseEvent {
    public String momentBeanId;

    public MomentCommentsEvent(String momentBeanId) {
        this.momentBeanId = momentBeanId;
    }
}
