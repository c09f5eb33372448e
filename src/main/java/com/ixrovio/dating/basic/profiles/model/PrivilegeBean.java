package com.ixrovio.dating.basic.profiles.model;

import android.graphics.drawable.Drawable;

/**
 * One page of the member privileges pager: its icon and description.
 */
public class PrivilegeBean {

    public Drawable icon;
    public String desc;

    public PrivilegeBean(Drawable icon, String desc) {
        this.icon = icon;
        this.desc = desc;
    }
}
