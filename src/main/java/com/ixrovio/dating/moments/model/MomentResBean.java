/*
 * Response wrapper whose res field holds a single moment, the body type for the detail request.
 */
package com.ixrovio.dating.moments.model;

import com.ixrovio.library.response.BaseRes;

public class MomentResBean extends BaseRes {

    private MomentBean res;

    public MomentBean getRes() {
        return res;
    }

    public void setRes(MomentBean res) {
        this.res = res;
    }

}
