/*
 * Upload outcome: success carries the PhotoBean, failure carries no details.
 */
package com.ixrovio.library.listener;

import com.ixrovio.library.model.PhotoBean;

public interface UploadPhotoListener {
    void onPhotoUploadSuccessful(PhotoBean photoBean);

    void onPhotoUploadFailed();
}
