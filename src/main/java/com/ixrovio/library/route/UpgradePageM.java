package com.ixrovio.library.route;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages that show the locked upgrade view to users without gold. The app fills the list at start.
 */
public class UpgradePageM {

    private static volatile UpgradePageM mInstance;

    private final List<String> mCacheDate = new ArrayList<>();

    private UpgradePageM() {
    }

    public static UpgradePageM getInstance() {
        if (mInstance == null) {
            synchronized (UpgradePageM.class) {
                if (mInstance == null) {
                    mInstance = new UpgradePageM();
                }
            }
        }
        return mInstance;
    }

    /**
     * The live list, so callers can clear and fill it.
     */
    public List<String> getCacheDate() {
        return mCacheDate;
    }

    public boolean isShowUpgrade(String page) {
        return mCacheDate.contains(page);
    }
}
