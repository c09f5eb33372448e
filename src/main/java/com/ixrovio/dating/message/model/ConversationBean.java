/*
 * Holds one conversation-list row as plain fields with getters and setters; nothing is checked or
 * computed, so every value set is returned as given.
 */
package com.ixrovio.dating.message.model;

/**
 * One row of the conversation list: the partner (id is the partner's profile id; status -1 marks
 * the support conversation), the last message and the unread count.
 */
public class ConversationBean {

    /**
     * The bean has no constructor, so this and every other field keeps its Java default (0, null)
     * until its setter runs.
     */
    private long id;
    private String name;
    private String mainPhoto;
    private String gender;
    /**
     * Defaults to 0, so a bean that never gets setStatus does not carry the support mark -1.
     */
    private int status;
    private String client;
    private String body;
    private String type;
    private long updateAt;
    /**
     * No bound is kept here; any int, negative included, is stored and returned as given.
     */
    private int unreadCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
