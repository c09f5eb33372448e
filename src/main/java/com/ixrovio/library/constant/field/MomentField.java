/*
 * Adds moment and comment keys to the ones in AppField.
 */
package com.ixrovio.library.constant.field;

public interface MomentField extends AppField {
    String F_MOMENT_OWNER_ID = "moment_owner_id";
    String F_COMMENTS = "comments";
    /**
     * Hides AppField.F_CONTENT with the same value, so both references give one key.
     */
    String F_CONTENT = "content";
    String F_IMAGES = "images";
    String F_COMMENT_MOMENT_ID = "comment_moment_id";
    /*
     * moments 参考当前类AppField
     * */
}
