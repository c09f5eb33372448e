/*
 * Callbacks for when an animation starts and when it ends.
 */
package com.ixrovio.library.listener;

public interface DiscussionAvatarListener {

    void onAnimationStart();

    void onAnimationEnd();
}
