/*
 * Declares the shared string field keys that the other field interfaces inherit by extending this
 * one. All fields are implicitly public static final.
 */
package com.ixrovio.library.constant.field;

public interface AppField {
    String F_TOKEN = "token";
    String F_PROFILE_ID = "profile_id";
    String F_CONTENT = "content";
    String F_RANDOM_STR = "random_str";
    String F_REASON = "reason";
    String F_TYPE = "type";
    String F_PROFILE_STATUS = "profile_status";
    String F_REGISTER_AT = "register_at";
    String F_CREATE_AT = "create_at";
    String F_EMAIL = "email";
    String F_PAGE_SIZE = "page_size";
    String F_PAGE_NUM = "page_num";
    /**
     * Several values differ from their names, such as report_id here and is_like_me below. Code
     * matching these keys must use the string values, not forms guessed from the names.
     */
    String F_REPORT_PROFILE_ID = "report_id";
    String F_SORT_BY = "sort_by";
    String F_DISTANCE = "distance";
    String F_IS_LIKES_ME = "is_like_me";
    String F_LIKED_PROFILE_ID = "liked_id";
    String F_MATCHED_PROFILE_ID = "matched_id";
    String F_BLOCKED_PROFILE_ID = "blocked_id";
    String F_VISITED_PROFILE_ID = "visited_id";
    String F_FROM_PROFILE_ID = "from_id";
    String F_TO_PROFILE_ID = "to_id";
    String F_IS_TO_ME = "is_to_me";
}
