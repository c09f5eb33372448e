/*
 * Keeps the ordered list of plugin names that RouteX walks when looking up a route, held in one
 * lazily created shared instance. The list starts with all thirteen constants, and configPlugins
 * can replace it with any other set.
 */
package com.ixrovio.library.route;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置插件
 */
public class Plugin {

    /**
     * Order matters: RouteX tries App first, then each entry in this order, and takes the first
     * non-empty route.
     */
    private List<String> pluginList = new ArrayList<>();

    private static volatile Plugin mInstance;
    /**
     * Each value is appended to "com.ixrovio.framework.route.Mapping" to load that plugin's route
     * table, so it must match that class suffix exactly.
     */
    public static final String P_APP = "App";
    /**
     * The constant is named SPARK but its value is Swipe.
     */
    public static final String P_SPARK = "Swipe";
    public static final String P_DATE = "Date";
    public static final String P_EGG = "Egg";
    public static final String P_HUG = "Hug";
    public static final String P_BROWSE = "Browse";
    public static final String P_BOTTLE = "Bottle";
    public static final String P_MESSAGE = "Message";
    public static final String P_CONTACTS = "Contacts";
    public static final String P_MOMENTS = "Moments";
    public static final String P_PAYMENT = "Payment";
    public static final String P_GIFT= "Gift";
    public static final String P_BASIC= "Basic";

    /**
     * Registers all thirteen constants with App first. A later plugin only supplies a page that no
     * earlier one returns.
     */
    private Plugin() {
        pluginList.add(P_APP);
        pluginList.add(P_BASIC);
        pluginList.add(P_BOTTLE);
        pluginList.add(P_BROWSE);
        pluginList.add(P_MESSAGE);
        pluginList.add(P_MOMENTS);
        pluginList.add(P_CONTACTS);
        pluginList.add(P_PAYMENT);
        pluginList.add(P_GIFT);
        pluginList.add(P_SPARK);
        pluginList.add(P_DATE);
        pluginList.add(P_EGG);
        pluginList.add(P_HUG);
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static Plugin getInstance() {
        if (mInstance == null) {
            synchronized (Plugin.class) {
                if (mInstance == null) {
                    mInstance = new Plugin();
                }
            }
        }

        return mInstance;
    }

    /**
     * Returns the field itself rather than a copy, so a caller's changes affect every later
     * lookup.
     */
    public List<String> getPluginList() {
        return pluginList;
    }

    /**
     * Clears before adding, so a call with no arguments leaves no plugins and every lookup returns
     * empty. Duplicates are kept.
     */
    public void configPlugins(String... plugins) {
        pluginList.clear();
        for (String plugin : plugins) {
            pluginList.add(plugin);
        }
    }

}
