/*
 * Response body whose res field carries a list of private-access entries on top of the fields
 * BaseRes provides.
 */
package com.ixrovio.dating.basic.profiles.respanse;

import com.ixrovio.dating.basic.profiles.model.PrivateAccessBean;
import com.ixrovio.library.response.BaseRes;

import java.util.List;

public class PrivateAccessRes extends BaseRes {

    private List<PrivateAccessBean> res;

    public List<PrivateAccessBean> getRes() {
        return res;
    }

    public void setRes(List<PrivateAccessBean> res) {
        this.res = res;
    }
}
