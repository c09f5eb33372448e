package com.ixrovio.dating.basic.model;

/**
 * One picture attached to a feedback, by its address.
 */
public class FeedbackPictureBean {

    private String picture;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
