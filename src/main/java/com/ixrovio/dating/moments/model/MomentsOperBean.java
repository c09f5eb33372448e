/*
 * One row of a like or comment list: it inherits the acting user's profile fields from ProfileBean
 * and adds the moment id, the moment owner id and the comment text.
 */
package com.ixrovio.dating.moments.model;

import com.ixrovio.library.model.ProfileBean;

public class MomentsOperBean extends ProfileBean {

    private String momentId;
    private String momentOwnerId;
    private String comments;




    public String getMomentId() {
        return momentId;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    public String getMomentOwnerId() {
        return momentOwnerId;
    }

    public void setMomentOwnerId(String momentOwnerId) {
        this.momentOwnerId = momentOwnerId;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

}
