/*
 * Carries one page of recommended profiles for the swipe deck: res holds the profiles, and
 * CardLayout passes index on to its status listener after a load.
 */
package com.ixrovio.dating.swipe.model;

import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;

import java.util.List;

public class SwipeResBean extends BaseRes {

    public String index;
    public List<ProfileBean> res;


    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public List<ProfileBean> getRes() {
        return res;
    }

    public void setRes(List<ProfileBean> matches) {
        this.res = matches;
    }
}
