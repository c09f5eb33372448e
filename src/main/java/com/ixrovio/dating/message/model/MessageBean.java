package com.ixrovio.dating.message.model;

import java.io.Serializable;

/**
 * One chat message, from the history API or built locally. id is the client message id (UUID)
 * sent with the chat stanza; sendState is 1 sent, -2 sending, -1 failed, 0 from history;
 * isShow 1 shows the time above it. Times are epoch milliseconds.
 */
public class MessageBean implements Serializable {

    private String id;
    private long fromId;
    private long toId;
    private String type;
    private String body;
    private int sendState;
    private long createAt;
    private long updateAt;
    private int isShow;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getFromId() {
        return fromId;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public long getToId() {
        return toId;
    }

    public void setToId(long toId) {
        this.toId = toId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }
}
