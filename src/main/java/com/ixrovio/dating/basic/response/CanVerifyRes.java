package com.ixrovio.dating.basic.response;

import com.ixrovio.library.response.BaseRes;

/**
 * Answer of app/photo/can_verify: res above 0 means a photo verification may be started.
 */
public class CanVerifyRes extends BaseRes {
    private int res;

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }
}
