/*
 * Response wrapper whose res field holds a page of notice entries for the notice list endpoint.
 */
package com.ixrovio.dating.moments.model;

import com.ixrovio.library.response.BaseRes;

import java.util.List;

public class NoticeResBean extends BaseRes {

    private List<MomentsNoticeBean> res;

    public List<MomentsNoticeBean> getRes() {
        return res;
    }

    public void setRes(List<MomentsNoticeBean> res) {
        this.res = res;
    }
}
