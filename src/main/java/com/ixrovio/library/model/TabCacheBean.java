/*
 * Stores the selected message tab index as a shared object, read from and written to a per-user
 * ACache entry as Gson JSON, using the same load, cache() and clear() pattern as FilterBean.
 * getInstance loads the stored value for the current profile once, or creates a default object.
 * setCurrentTab changes only memory until cache() runs.
 */
package com.ixrovio.library.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;

public class TabCacheBean {

    /**
     * The tab is 1 unless it is restored or set; if the stored JSON lacks this field it also stays
     * 1, since Gson calls the no-arg constructor.
     */
    private int currentTab = 1;

    private static volatile TabCacheBean mInstance;

    private static final String CACHE_KEY_PRE = "tab_cache_";
    private static final String CACHE_KEY_MSG_TAB = "cache_key_msg_tab";

    private TabCacheBean() {
    }

    /**
     * 从Cache中取
     */
    private static TabCacheBean getFromCache() {
        String asString = ACache.get(BaseApp.getInstance(), CACHE_KEY_PRE + BaseApp.getInstance().getMyProfile().getId()).getAsString(CACHE_KEY_MSG_TAB);
        if (!TextUtils.isEmpty(asString)) {
            return new Gson().fromJson(asString, TabCacheBean.class);
        }
        return null;
    }

    public static TabCacheBean getInstance() {
        // 对象实例化时与否判断（不使用同步代码块，instance不等于null时，直接返回对象，提高运行效率）
        if (mInstance == null) {
            //同步代码块（对象未初始化时，使用同步代码块，保证多线程访问时对象在第一次创建后，不再重复被创建）
            synchronized (TabCacheBean.class) {
                //未初始化，则初始instance变量
                if (mInstance == null) {
                    mInstance = getFromCache();
                    if (mInstance == null) {
                        mInstance = new TabCacheBean();
                    }
                }
            }
        }
        return mInstance;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    /**
     * Writes the shared instance; for profile id 7, for example, it goes to cache tab_cache_7
     * under the key cache_key_msg_tab.
     */
    public void cache() {
        TabCacheBean instance = getInstance();
        String json = new Gson().toJson(instance);
        ACache.get(BaseApp.getInstance(), CACHE_KEY_PRE + BaseApp.getInstance().getMyProfile().getId()).put(CACHE_KEY_MSG_TAB, json);
    }

    /**
     * After this, getInstance returns a default object with currentTab 1 until something is cached
     * again.
     */
    public void clear() {
        mInstance = null;
        ACache.get(BaseApp.getInstance(), CACHE_KEY_PRE + BaseApp.getInstance().getMyProfile().getId()).remove(CACHE_KEY_MSG_TAB);
    }
}
