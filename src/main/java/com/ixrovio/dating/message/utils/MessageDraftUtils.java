package com.ixrovio.dating.message.utils;

import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.ProfileBean;

/**
 * Unsent chat text, kept per chat partner in the current user's cache.
 */
public class MessageDraftUtils {

    /**
     * The draft for the chat with the given user id, or null when there is none.
     */
    public static String fetch(String key) {
        ProfileBean me = BaseApp.getInstance().getMyProfile();
        if (me == null) {
            return null;
        }
        return ACache.get(BaseApp.getInstance(), "cache_key_draft_" + me.getId()).getAsString(key);
    }
}
