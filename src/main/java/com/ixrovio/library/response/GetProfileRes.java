/*
 * Response wrapper whose res field holds a single ProfileBean on top of the fields from BaseRes.
 */
package com.ixrovio.library.response;

import com.ixrovio.library.model.ProfileBean;

public class GetProfileRes extends BaseRes {
    private ProfileBean res;

    public ProfileBean getRes() {
        return res;
    }

    public void setRes(ProfileBean res) {
        this.res = res;
    }
}
