package com.ixrovio.library.model;

import java.io.Serializable;

/**
 * One verification of a profile; verifyType "7" is the photo verification, verifyStatus above 0
 * means passed.
 */
public class VerifyBean implements Serializable {

    private String verifyType;
    private int verifyStatus;

    public String getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }
}
