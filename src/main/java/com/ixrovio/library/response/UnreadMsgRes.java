package com.ixrovio.library.response;

/**
 * Answer of get_unread_msg: the number of unread messages, held in res.
 */
public class UnreadMsgRes extends BaseRes {
    private int res;

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }
}
