/*
 * Response extending BaseRes with one int isMatched field, public and also exposed through
 * accessors.
 */
package com.ixrovio.library.model;

import com.ixrovio.library.response.BaseRes;

public class MatchResBean extends BaseRes {

    public int isMatched;

    public int getIsMatched() {
        return isMatched;
    }

    public void setIsMatched(int isMatched) {
        this.isMatched = isMatched;
    }
}
