/*
 * Response body carrying a list of blocked users; each entry is a full profile, and the list sits
 * in the public field res.
 */
package com.ixrovio.dating.basic.model;

import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;

import java.util.List;

public class BlockUsersResBean extends BaseRes {

    public List<BlockUserBean> res;

    public List<BlockUserBean> getBlocks() {
        return res;
    }

    public void setBlocks(List<BlockUserBean> res) {
        this.res = res;
    }

    public class BlockUserBean extends ProfileBean {

    }
}
