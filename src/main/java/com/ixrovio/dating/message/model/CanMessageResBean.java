/*
 * Holds the body of the can_message request. It carries the common BaseRes fields plus a nested
 * Response with a canMessage flag, an error code and the target's profile.
 */
package com.ixrovio.dating.message.model;

import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;

public class CanMessageResBean extends BaseRes {

    private Response res;

    public Response getRes() {
        return res;
    }

    public void setRes(Response res) {
        this.res = res;
    }

    /**
     * This is a non-static inner class, so every Response instance is tied to an enclosing
     * CanMessageResBean.
     */
    public class Response {

        private int canMessage;
        private int errorCode;
        private ProfileBean profile;

        public int getCanMessage() {
            return canMessage;
        }

        public void setCanMessage(int canMessage) {
            this.canMessage = canMessage;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public ProfileBean getProfile() {
            return profile;
        }

        public void setProfile(ProfileBean profile) {
            this.profile = profile;
        }
    }
}
