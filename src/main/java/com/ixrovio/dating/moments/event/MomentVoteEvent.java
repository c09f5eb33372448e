/*
 * Bus event reporting that a moment was liked or unliked, so lists can update its flag and count.
 */
package com.ixrovio.dating.moments.event;

import com.ixrovio.library.rxbus.event.BaseEvent;

public class MomentVoteEvent implements BaseEvent {
    public String momentId;
    public boolean isVoted;

    public MomentVoteEvent(String momentId, boolean isVoted) {
        this.momentId = momentId;
        this.isVoted = isVoted;
    }
}
