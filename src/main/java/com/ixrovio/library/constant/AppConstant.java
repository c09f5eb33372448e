/*
 * Collects app-wide constants in one interface, so each field is implicitly public static final
 * and the compiler inlines it wherever it is used. The groups are text and int flags, account
 * status codes, cache keys, client types, paging and filter values, and the default token
 * lifetime.
 */
package com.ixrovio.library.constant;

public interface AppConstant {
    int RES_START_ADDR = 2130706432;
    /**
     * Text flags. INT_FALSE and INT_TRUE below hold the same 0 and 1 as ints.
     */
    String FALSE = "0";
    String TRUE = "1";
    String DEVICE_ANDROID = "mobile";
    int ACCOUNT_STATUS_NORMAL = 0;
    int ACCOUNT_STATUS_REMOVED = 3;
    /**
     * 系统默认删除账号的用户名
     */
    String REMOVED_ACCOUNT_USERNAME = "Removed account";
    /**
     * 缓存string: key
     */
    String CACHE_KEY_BROWSE_FILTER = "cache_key_browse_filter";
    String CACHE_KEY_USERNAME = "cache_key_username";
    String CACHE_KEY_LIKES = "cache_key_likes";
    String CACHE_KEY_CONTACTS = "cache_key_contacts";
    String CACHE_KEY_WINKS = "cache_key_winks";
    String CACHE_KEY_EGGS = "cache_key_eggs";
    String CACHE_KEY_SPARK = "cache_key_spark";
    String CACHE_KEY_SKIP_PHOTO = "cache_key_skip_photo";

    /**
     * 缓存随机字符串
     */
    String CACHE_APP_RANDOM = "cache_app_random";
    String CACHE_APP_RANDOM_WRITTEN = "cache_app_random_written";
    String CACHE_APP_OLDER_RANDOM = "cache_app_older_random";

    /**
     * 密码失败次数&导致锁定的情境标志
     */
    String CACHE_INVALID_PATTERN_ACHIEVE_MAX_TIME = "invalid_pattern_achieve_max_time";

    /**
     * The acache_ prefix keeps these keys apart from CACHE_KEY_USERNAME above.
     */
    String CACHE_USER_NAME = "acache_user_name";
    String CACHE_TASK_SCORES = "acache_task_scores";
    String CACHE_PASS_WORD = "acache_pass_word";

    /**
     * 跳过设置头像操作的缓存key
     */
    String CACHE_SCHEDULE_SKIP_PHOTO = "_skip_cache";

    /**
     * 客户端类型
     */
    String CLIENT_TYPE_ANDROID = "Android";
    String CLIENT_TYPE_SYSTEM = "System";

    String CACHE_SYSTEM_SETTINGS = "cache_system_settings";
    int PAGE_SIZE = 15;
    int SUPPORT_USER = -1;
    String ACTION_POST = "post";
    int TASK_TYPE_CHECK_IN = 1;

    /**
     * 筛选type
     */
    int FILTER_TYPE_BASIC = 0;
    int FILTER_TYPE_ADVANCE = 1;

    /**
     * Computed in int as 30 * 60 * 1000 = 1,800,000, then widened to long; this is far below the
     * int limit.
     */
    long TOKEN_DEFAULT_EXPIRATION_TIME = 30 * 60 * 1000;
    String TOKEN_LOCAL_EXPIRATION_TIME = "local_token_expiration_time";

    int INT_FALSE = 0;
    int INT_TRUE = 1;
}
