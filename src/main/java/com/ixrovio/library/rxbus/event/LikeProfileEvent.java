package com.ixrovio.library.rxbus.event;

/**
 * I liked or unliked a user; matched is true when the like made a match.
 */
public class LikeProfileEvent implements BaseEvent {
    private long userID;
    private boolean liked;
    private boolean matched;

    public LikeProfileEvent(long userID, boolean liked, boolean matched) {
        this.userID = userID;
        this.liked = liked;
        this.matched = matched;
    }

    public long getUserID() {
        return userID;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isMatched() {
        return matched;
    }
}
