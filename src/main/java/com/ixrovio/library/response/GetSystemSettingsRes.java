/*
 * Response wrapper whose res field holds one SystemSettingsBean, with the rest inherited from
 * BaseRes.
 */
package com.ixrovio.library.response;

import com.ixrovio.library.model.SystemSettingsBean;

public class GetSystemSettingsRes extends BaseRes {
    private SystemSettingsBean res;

    public SystemSettingsBean getRes() {
        return res;
    }

    public void setRes(SystemSettingsBean res) {
        this.res = res;
    }
}
