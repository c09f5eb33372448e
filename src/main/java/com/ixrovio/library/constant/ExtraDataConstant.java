/*
 * Declares string keys as implicitly public static final constants. All but the last carry the
 * extra_ prefix, and every value is distinct, so no two constants share a key.
 */
package com.ixrovio.library.constant;

public interface ExtraDataConstant {
    String EXTRA_USER_ID = "extra_user_id";
    String EXTRA_TARGET_ID = "extra_target_id";
    String EXTRA_IMAGE_URL = "extra_image_url";
    String EXTRA_PROFILE_FIELD = "extra_profile_field";
    /**
     * 在哪个tab列表中打开
     */
    String EXTRA_TARGET_TAB = "extra_target_tab";
    /**
     * 消息页相关
     */
    String EXTRA_MESSAGE_USER_BEAN = "extra_message_user_bean";

    String EXTRA_OPEN_FROM = "extra_open_from";
    String EXTRA_IS_START_BY_ME = "extra_is_start_by_me";
    String EXTRA_IS_SHOW_REFRESH = "extra_is_show_refresh";
    String EXTRA_IS_SHOW_DEL = "extra_is_show_del";
    String EXTRA_IS_SHOW_ANYWHERE = "extra_is_show_anywhere";
    String EXTRA_MAX_LENGTH = "extra_max_length";

    /**
     * eg. title
     */
    String EXTRA_PAGE_TITLE = "extra_page_title";

    /**
     * 图片对应比例
     */
    String EXTRA_IMAGE_RATIO = "extra_image_ratio";
    String EXTRA_HIDE_PAGE_TITLE = "extra_hide_page_title";

    String EXTRA_CONTAINER_BACKGROUND = "extra_container_background";

    /**
     * 菜单相关
     */
    String EXTRA_TARGET_MENU_ITEM = "extra_target_menu_item";

    /**
     * moment相关
     */
    String EXTRA_MOMENT_BEAN = "extra_moment_bean";
    String EXTRA_PROFILE_BEAN = "extra_profile_bean";
    String EXTRA_BOTTLE_BEAN = "extra_bottle_bean";
    String EXTRA_IS_SHOW_BLOCK = "extra_is_show_block";
    /**
     * Differs from EXTRA_IS_BLOCK_BY_ME further down by one word, blocked versus block. They are
     * separate keys, so a value put under one is not found under the other.
     */
    String EXTRA_IS_BLOCKED_BY_ME = "extra_is_blocked_by_me";

    String EXTRA_DESC = "extra_desc";

    String EXTRA_TARGET_URL = "extra_target_url";
    /**
     * 拉取最新数据 通用
     */
    String EXTRA_IS_PULL_DATA = "extra_is_pull_data";
    /**
     * 账号状态
     */
    String EXTRA_ACCOUNT_STATUS = "extra_account_status";

    /**
     * 反馈相关
     */
    String EXTRA_FEEDBACK_ID = "extra_feedback_id";

    String EXTRA_AGE = "extra_age";
    String EXTRA_USERNAME = "extra_username";
    String EXTRA_ERROR_CODE = "extra_error_code";

    String EXTRA_IS_FILTER_REGION = "extra_is_filter_region";

    String EXTRA_IS_EXIT_APP = "extra_is_exit_app";
    String EXTRA_AD_INDEX = "extra_ad_index";

    String EXTRA_ATTR_ROLE = "extra_attr_role";

    /**
     * Distinct from EXTRA_IS_SHOW_REFRESH and EXTRA_IS_PULL_DATA; none of the three keys stands in
     * for another.
     */
    String EXTRA_IS_REFRESH = "extra_is_refresh";

    /**
     * 是否展示所有选项
     */
    String EXTRA_IS_SHOW_ALL_OPTIONS = "extra_is_show_all_options";

    String EXTRA_DATE_BEAN = "extra_date_bean";

    String EXTRA_IS_SHOW_ADVANCE = "extra_is_show_advance";

    String EXTRA_GENDER = "extra_gender";
    String EXTRA_USER_PHOTO = "extra_user_photo";

    /**
     * See EXTRA_IS_BLOCKED_BY_ME above; these two keys are not interchangeable.
     */
    String EXTRA_IS_BLOCK_BY_ME = "extra_is_block_by_me";

    String EXTRA_LOCATION_BEAN = "extra_location_bean";
    String EXTRA_USER_SYSTEM_STATUS = "extra_user_system_status";
    /**
     * Unlike the other keys, this value lacks the extra_ prefix and does not match its constant
     * name, so search for the string itself when tracing its uses.
     */
    String EXTRA_OPEN_LOCK_FROM_TRANSFER ="open_validate_lock_from_transfer" ;
}
