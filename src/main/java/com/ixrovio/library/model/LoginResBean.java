/*
 * Login response extending BaseRes, adding two integer default-gold config values and a
 * ProfileBean carried in res.
 */
package com.ixrovio.library.model;

import com.ixrovio.library.response.BaseRes;

public class LoginResBean extends BaseRes {

    /**
     * These fields are public and also have getters and setters, so they can be read or written
     * either way.
     */
    public int configDefaultGold;
    public int configDefaultAndroidGold;
    public ProfileBean res;

    public int getConfigDefaultGold() {
        return configDefaultGold;
    }

    public void setConfigDefaultGold(int configDefaultGold) {
        this.configDefaultGold = configDefaultGold;
    }

    public int getConfigDefaultAndroidGold() {
        return configDefaultAndroidGold;
    }

    public void setConfigDefaultAndroidGold(int configDefaultAndroidGold) {
        this.configDefaultAndroidGold = configDefaultAndroidGold;
    }

    public ProfileBean getRes() {
        return res;
    }

    public void setRes(ProfileBean res) {
        this.res = res;
    }
}
