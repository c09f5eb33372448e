/*
 * Lists integer status codes under the headings already given.
 */
package com.ixrovio.library.constant;

public interface StatusConstant {
    /**
     * 审核状态
     */
    int STATUS_PENDDING = 0;
    int STATUS_APPROVED = 1;
    /**
     * 删除状态
     */
    int STATUS_BLOCKED_BY_SYS = 2;
    int STATUS_REMOVED_BY_SYS = 3;
    int STATUS_REMOVED_BY_USR = 4;
    /**
     * 可疑用户
     */
    int STATUS_DUBIOUS = 5;
    /**
     * 被拉黑次数太多
     */
    int STATUS_HOLD_BY_BLOCKED_LIMIT = 6;
    /**
     * 被举报次数过多
     */
    int STATUS_HOLD_BY_REPORTED_LIMIT = 7;

    /**
     * These reuse 6 and 7 from the hold statuses above, so an int alone cannot show which group it
     * belongs to.
     */
    int STATUS_IM_CONTACT_BLOCK = 8;
    int STATUS_IM_NORMAL = 6;
    int STATUS_IM_SEND_BLOCK = 7;

    /**
     * 认证照片状态
     */
    int STATUS_VERIFY_REJECT = 9;
    int STATUS_PRIVATE_REQUESTED = 10;
    int STATUS_PRIVATE_HAS_ACCESS = 11;
    int STATUS_VERIFY_PENDDING = 12;

}
