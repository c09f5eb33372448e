package com.ixrovio.dating.basic.model;

import com.ixrovio.library.response.BaseRes;

import java.util.List;

/**
 * Answer of app/feedback/{id}: one feedback's text and its pictures.
 */
public class FeedbackBean extends BaseRes {

    private String content;
    private List<FeedbackPictureBean> pictures;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<FeedbackPictureBean> getPictures() {
        return pictures;
    }

    public void setPictures(List<FeedbackPictureBean> pictures) {
        this.pictures = pictures;
    }
}
