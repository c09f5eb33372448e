/*
 * Response wrapper carrying one NoticeBean in its res field, extending BaseRes.
 */
package com.ixrovio.library.response;

import com.ixrovio.library.model.NoticeBean;

public class NoticeResBean  extends BaseRes {
    private NoticeBean res;

    public NoticeBean getRes() {
        return res;
    }

    public void setRes(NoticeBean res) {
        this.res = res;
    }
}
