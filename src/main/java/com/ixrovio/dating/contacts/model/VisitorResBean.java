/*
 * Response for the visitors list. On top of BaseRes it carries one page of VisitorBean entries
 * plus totalVisitors and visitorNewCount. VisitorBean extends ProfileBean with a visit count and
 * backs the isOpen and setOpen overrides with its own public field. The fragment reads only res
 * and treats a null res like an empty page.
 */
package com.ixrovio.dating.contacts.model;

import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;

import java.util.List;

public class VisitorResBean extends BaseRes {

    /**
     * May be null, so callers check it before use.
     */
    public List<VisitorBean> res;

    public int totalVisitors;

    private int visitorNewCount;

    public List<VisitorBean> getRes() {
        return res;
    }

    public void setRes(List<VisitorBean> res) {
        this.res = res;
    }

    public int getTotalVisitors() {
        return totalVisitors;
    }

    public void setTotalVisitors(int totalVisitors) {
        this.totalVisitors = totalVisitors;
    }

    public int getVisitorNewCount() {
        return visitorNewCount;
    }

    public void setVisitorNewCount(int visitorNewCount) {
        this.visitorNewCount = visitorNewCount;
    }

    public static class VisitorBean extends ProfileBean {
        public boolean isOpen;

        public int visitedCount;

        /**
         * Reads and writes this class's own isOpen field, which hides any open state that
         * ProfileBean keeps.
         */
        @Override
        public boolean isOpen() {
            return isOpen;
        }

        @Override
        public void setOpen(boolean open) {
            isOpen = open;
        }

        public int getVisitedCount() {
            return visitedCount;
        }

        public void setVisitedCount(int visitedCount) {
            this.visitedCount = visitedCount;
        }
    }
}
