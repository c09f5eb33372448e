/*
 * Adds photo keys to those inherited from AppField. Its F_IMAGES has the same value as
 * MomentField.F_IMAGES.
 */
package com.ixrovio.library.constant.field;

public interface PhotoField extends AppField {
    String F_STORAGE_KEY = "storage_key";
    String F_IMAGE_URL = "image_url";

    String F_IS_MAIN_PHOTO = "is_main_photo";
    String F_IS_APPROVED = "is_approved";
    String F_REQUEST_ID = "request_id";
    String F_IMAGES = "images";

    /**
     * 通用字段 (AppField)
     */
}
