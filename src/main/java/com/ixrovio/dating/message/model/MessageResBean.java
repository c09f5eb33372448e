/*
 * Response of the message-list request: BaseRes fields plus the returned messages under res.
 */
package com.ixrovio.dating.message.model;

import com.ixrovio.library.response.BaseRes;

import java.util.List;

public class MessageResBean extends BaseRes {
    private List<MessageBean> res;

    public List<MessageBean> getRes() {
        return res;
    }

    public void setRes(List<MessageBean> res) {
        this.res = res;
    }
}
