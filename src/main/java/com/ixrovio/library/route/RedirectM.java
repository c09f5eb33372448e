/*
 * Maps one page key to another, in a single shared instance that RouteX consults before looking up
 * a page.
 */
package com.ixrovio.library.route;

import java.util.HashMap;
import java.util.Map;

/**
 * 从一个路由页面重定向到另一个页面
 */
public class RedirectM {
    private Map<String, String> mRedirectMapping = new HashMap<>();
    private static volatile RedirectM mInstance;


    private RedirectM() {
    }

    public static RedirectM getInstance() {
        if (mInstance == null) {
            synchronized (RedirectM.class) {
                if (mInstance == null) {
                    mInstance = new RedirectM();
                }
            }
        }
        return mInstance;
    }

    public void clearRedirect() {
        mRedirectMapping.clear();
    }

    /**
     * A second call with the same from key overwrites the earlier target.
     */
    public void addRedirect(String from, String to) {
        mRedirectMapping.put(from, to);
    }

    public boolean hasRedirect(String page) {
        return mRedirectMapping.containsKey(page);
    }

    /**
     * Returns an empty string for unknown pages. RouteX applies only one hop, so it does not
     * follow a redirect to a page that is itself redirected.
     */
    public String getRedirect(String page) {
        if (mRedirectMapping.containsKey(page)) {
            return mRedirectMapping.get(page);
        }
        return "";
    }

}
