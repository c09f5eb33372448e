/*
 * Response wrapper shared by the likes list and the comments list; each res element is a
 * MomentsOperBean.
 */
package com.ixrovio.dating.moments.res;

import com.ixrovio.dating.moments.model.MomentsOperBean;
import com.ixrovio.library.response.BaseRes;

import java.util.List;

public class MomentsOperRes extends BaseRes {

    private List<MomentsOperBean> res;

    public List<MomentsOperBean> getRes() {
        return res;
    }

    public void setRes(List<MomentsOperBean> res) {
        this.res = res;
    }

}
