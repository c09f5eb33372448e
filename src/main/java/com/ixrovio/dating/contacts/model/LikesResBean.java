/*
 * Response that carries a list of ProfileBean entries on top of the BaseRes fields.
 */
package com.ixrovio.dating.contacts.model;

import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;

import java.util.List;

public class LikesResBean extends BaseRes {

    public List<ProfileBean> res;

    public List<ProfileBean> getRes() {
        return res;
    }

    public void setRes(List<ProfileBean> res) {
        this.res = res;
    }
}
