package com.ixrovio.library.route;

/**
 * Short form of RouteX.getRout for fragments and "class" routes: a new fragment, a new instance
 * of the class, or an Intent for an activity. An alias no route table knows gives null, never
 * the result of an earlier route.
 */
public class RouteM {

    public static Object get(String page) {
        RouteX routeX = RouteX.getInstance();
        if (routeX.getPage(page) == null) {
            return null;
        }
        return routeX.getRout(page, false, false);
    }
}
