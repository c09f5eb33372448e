package com.ixrovio.library.model;

/**
 * Common part of countries, states and cities in the region lists. selection is the row's key
 * as text, set by the list, and is not stored.
 */
public class BaseRegionBean {

    private String name;
    private String selection;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSelection() {
        return selection;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }
}
