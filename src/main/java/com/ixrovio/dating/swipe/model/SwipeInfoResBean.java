/*
 * Holds the server's reply about today's swipe state: a BaseRes subclass whose res field carries a
 * nested bean of counters, the VIP flag and server clock values. The nested bean is plain data
 * with getters and setters and no logic, so clients read sysNow and timeLeftToday exactly as the
 * server reported them.
 */
package com.ixrovio.dating.swipe.model;

import com.ixrovio.library.response.BaseRes;

public class SwipeInfoResBean extends BaseRes {

    /**
     * Payload of the reply; it stays null until set, so callers must check it before reading any
     * counter.
     */
    private SwipeInfoBean res;

    public SwipeInfoBean getRes() {
        return res;
    }

    public void setRes(SwipeInfoBean res) {
        this.res = res;
    }

    /**
     * Static nested type, so it can be created without an outer SwipeInfoResBean instance.
     */
    public static class SwipeInfoBean {

        /**
         * 总共推荐的人数
         */
        private long totalProfile;
        /**
         * 是否VIP会员
         */
        private int isGold;
        /**
         * 服务器返回今日曝光总数
         */
        private long totalRoundInToday;
        /**
         * 当前服务器时间
         */
        private long sysNow;
        /**
         * 服务器返回今日剩余时间，倒计时显示
         */
        private long timeLeftToday;


        public long getTotalProfile() {
            return totalProfile;
        }

        public void setTotalProfile(long totalProfile) {
            this.totalProfile = totalProfile;
        }

        public int getIsGold() {
            return isGold;
        }

        public void setIsGold(int isGold) {
            this.isGold = isGold;
        }

        public long getTotalRoundInToday() {
            return totalRoundInToday;
        }

        public void setTotalRoundInToday(long totalRoundInToday) {
            this.totalRoundInToday = totalRoundInToday;
        }

        public long getSysNow() {
            return sysNow;
        }

        public void setSysNow(long sysNow) {
            this.sysNow = sysNow;
        }

        public long getTimeLeftToday() {
            return timeLeftToday;
        }

        public void setTimeLeftToday(long timeLeftToday) {
            this.timeLeftToday = timeLeftToday;
        }
    }

}
