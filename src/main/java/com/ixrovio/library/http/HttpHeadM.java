/*
 * Holds one process-wide user-agent string in a lazily created, double-checked singleton. The
 * value is null until setUserAgent is called. HttpUtils.makeHead reads it for the App-User-Agent
 * header.
 */
package com.ixrovio.library.http;

public class HttpHeadM {

    /**
     * volatile is needed so the double-checked lock publishes a fully constructed instance.
     */
    private static volatile HttpHeadM mInstance;
    private String userAgent;

    private HttpHeadM() {
    }

    public static HttpHeadM getInstance() {
        if (mInstance == null) {
            synchronized (HttpHeadM.class) {
                if (mInstance == null) {
                    mInstance = new HttpHeadM();
                }
            }
        }
        return mInstance;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

}
