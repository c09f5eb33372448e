package com.ixrovio.dating.message.event;

import com.ixrovio.library.rxbus.event.BaseEvent;

import org.jivesoftware.smack.packet.Message;

/**
 * A receipt from the chat server: cId is the id of my sent message, sId the chat partner's
 * profile id, code the server's result code (read for error receipts).
 */
public class EventMessageReceipts implements BaseEvent {
    public Message.Type type;
    public String cId;
    public long sId;
    public String code;

    public EventMessageReceipts(Message.Type type, String cId, long sId, String code) {
        this.type = type;
        this.cId = cId;
        this.sId = sId;
        this.code = code;
    }

    public Message.Type getType() {
        return type;
    }

    public String getcId() {
        return cId;
    }

    public long getsId() {
        return sId;
    }
}
