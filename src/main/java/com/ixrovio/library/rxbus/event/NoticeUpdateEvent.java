package com.ixrovio.library.rxbus.event;

import com.ixrovio.library.model.NoticeBean;

/**
 * New notice counters (visitors, likes, matches ...) from the server.
 */
public class NoticeUpdateEvent implements BaseEvent {
    public NoticeBean mNoticeBean;

    public NoticeUpdateEvent(NoticeBean noticeBean) {
        mNoticeBean = noticeBean;
    }

    public NoticeBean getNoticeBean() {
        return mNoticeBean;
    }
}
