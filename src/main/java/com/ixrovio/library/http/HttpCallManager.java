package com.ixrovio.library.http;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the last error code per request path and the path of the last call that failed with
 * an expired token, so OKHttpCallBack can tell a bad token on a whitelisted path.
 */
public class HttpCallManager {

    private static volatile HttpCallManager mInstance;

    private final Map<String, Long> mUrlErrorCodes = new HashMap<>();
    private String mLastCallUrl = "";

    private HttpCallManager() {
    }

    public static HttpCallManager getInstance() {
        if (mInstance == null) {
            synchronized (HttpCallManager.class) {
                if (mInstance == null) {
                    mInstance = new HttpCallManager();
                }
            }
        }
        return mInstance;
    }

    public synchronized void cacheUrl(String encodedPath, long code) {
        mUrlErrorCodes.put(encodedPath, code);
    }

    /**
     * @return the last error code recorded for the path, 0 when none
     */
    public synchronized long getCallUrlErrorCode(String encodedPath) {
        Long code = mUrlErrorCodes.get(encodedPath);
        return code == null ? 0 : code;
    }

    public synchronized void setLastCallUrl(String lastCallUrl) {
        mLastCallUrl = lastCallUrl;
    }

    public synchronized String getLastCallUrl() {
        return mLastCallUrl;
    }

    public synchronized void clear() {
        mUrlErrorCodes.clear();
    }
}
