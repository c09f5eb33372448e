/*
 * Response model for the browse list call: extends BaseRes with an index string and the list of
 * ProfileBean entries the list screen receives.
 */
package com.ixrovio.dating.browse.model;

import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;

import java.util.List;

public class BrowseResBean extends BaseRes {
    private String index;
    private List<ProfileBean> res;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public List<ProfileBean> getRes() {
        return res;
    }

    public void setRes(List<ProfileBean> res) {
        this.res = res;
    }
}
