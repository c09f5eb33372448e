/*
 * Response wrapper whose res field carries a list of PhotoBean entries, alongside whatever BaseRes
 * holds.
 */
package com.ixrovio.library.response;

import com.ixrovio.library.model.PhotoBean;

import java.util.List;

public class GetPhotosRes extends BaseRes {
    private List<PhotoBean> res;

    public List<PhotoBean> getRes() {
        return res;
    }

    public void setRes(List<PhotoBean> res) {
        this.res = res;
    }
}
