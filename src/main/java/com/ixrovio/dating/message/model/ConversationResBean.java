/*
 * Response of the conversation-list request: BaseRes fields plus the returned conversations under
 * res.
 */
package com.ixrovio.dating.message.model;

import com.ixrovio.library.response.BaseRes;

import java.util.List;

public class ConversationResBean extends BaseRes {
    public List<ConversationBean> res;

    public List<ConversationBean> getRes() {
        return res;
    }

    public void setRes(List<ConversationBean> res) {
        this.res = res;
    }
}
