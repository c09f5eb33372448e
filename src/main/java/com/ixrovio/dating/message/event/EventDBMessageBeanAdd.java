package com.ixrovio.dating.message.event;

import com.ixrovio.dating.message.model.MessageBean;
import com.ixrovio.library.rxbus.event.BaseEvent;

/**
 * A chat message was received and stored.
 */
public class EventDBMessageBeanAdd implements BaseEvent {
    private MessageBean messageBean;

    public EventDBMessageBeanAdd(MessageBean messageBean) {
        this.messageBean = messageBean;
    }

    public MessageBean getMessageBean() {
        return messageBean;
    }
}
