/*
 * Response wrapper carrying a single PhotoBean in res, extending BaseRes like the other responses.
 */
package com.ixrovio.library.response;

import com.ixrovio.library.model.PhotoBean;

public class PostPhotoRes extends BaseRes {
    private PhotoBean res;

    public PhotoBean getRes() {
        return res;
    }

    public void setRes(PhotoBean res) {
        this.res = res;
    }
}
