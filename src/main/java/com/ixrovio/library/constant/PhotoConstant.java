/*
 * Gathers photo size limits, a file-name suffix and photo type codes that run contiguously from 1
 * to 8.
 */
package com.ixrovio.library.constant;

public interface PhotoConstant {
    String PHOTO_LOCAL_URL_SCHEDULE = "file:///";
    int FILE_SIZE_LIMIT = 200;
    int AVATAR_SIZE_PIX = 300;
    int AVATAR_SIZE_PIX_SMALL = 100;
    /**
     * Includes the leading dot, so it can be appended to a name without adding one.
     */
    String TYPE = ".jpg";
    int NAME_RANDOM_LEN = 10;
    int PROFILE_PHOTO_MAX_SIZE = 9;
    int PROFILE_PHOTO_LIST_SIZE_LIMIT = 9;
    /**
     * 照片属性值
     */
    int PHOTO_TYPE_AVATAR = 1;
    int PHOTO_TYPE_MOMENTS = 2;
    int PHOTO_TYPE_PUBLIC = 3;
    int PHOTO_TYPE_DATE = 4;
    int PHOTO_TYPE_FEEDBACK= 5;
    int PHOTO_TYPE_PRIVATE= 6;
    int PHOTO_TYPE_VERIFY_PHOTO= 7;
    int PHOTO_TYPE_VERIFY_ID= 8;
}
