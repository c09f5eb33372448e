package com.ixrovio.dating.message.event;

import com.ixrovio.dating.message.model.MessageBean;
import com.ixrovio.library.rxbus.event.BaseEvent;

/**
 * A stored chat message changed.
 */
public class EventDBMessageBeanUpdate implements BaseEvent {
    private MessageBean messageBean;

    public EventDBMessageBeanUpdate(MessageBean messageBean) {
        this.messageBean = messageBean;
    }

    public MessageBean getMessageBean() {
        return messageBean;
    }
}
