package com.ixrovio.library.route;

/**
 * Template suffix per page, used by RouteX to pick a themed variant of a class
 * (package.template.PageTemplate). This app ships no templates, so every page keeps its plain
 * class name.
 */
public class Template {

    private static volatile Template mInstance;

    private Template() {
    }

    public static Template getInstance() {
        if (mInstance == null) {
            synchronized (Template.class) {
                if (mInstance == null) {
                    mInstance = new Template();
                }
            }
        }
        return mInstance;
    }

    public String getTemplate(String page) {
        return "";
    }
}
