/*
 * Response wrapper whose res field holds a page of moments, as returned by both list endpoints.
 */
package com.ixrovio.dating.moments.model;

import com.ixrovio.library.response.BaseRes;

import java.util.List;

public class MomentsResBean extends BaseRes {

    private List<MomentBean> res;

    public List<MomentBean> getRes() {
        return res;
    }

    public void setRes(List<MomentBean> res) {
        this.res = res;
    }

}
