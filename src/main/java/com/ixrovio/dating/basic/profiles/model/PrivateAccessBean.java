package com.ixrovio.dating.basic.profiles.model;

import com.ixrovio.library.model.ProfileBean;

/**
 * A private photo access request with the profile of the other side: fromId is who asked,
 * requestStatus 11 means access given.
 */
public class PrivateAccessBean extends ProfileBean {

    private String fromId;
    private String requestId;
    private int requestStatus;

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(int requestStatus) {
        this.requestStatus = requestStatus;
    }
}
