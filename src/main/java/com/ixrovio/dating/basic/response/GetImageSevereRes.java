/*
 * Response wrapper that carries one ImageSeverBean in res alongside the shared BaseRes fields.
 */
package com.ixrovio.dating.basic.response;

import com.ixrovio.dating.basic.model.ImageSeverBean;
import com.ixrovio.library.response.BaseRes;

public class GetImageSevereRes extends BaseRes {

    public ImageSeverBean res;

    public ImageSeverBean getRes() {
        return res;
    }

    public void setRes(ImageSeverBean res) {
        this.res = res;
    }
}
