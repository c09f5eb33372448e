/*
 * Route table for the swipe screens. It maps three names to descriptor strings loaded in the
 * constructor, which getRoute returns, or null for unknown names.
 */
package com.ixrovio.framework.route;

import com.ixrovio.framework.xroute.IRoute;

import java.util.HashMap;

public final class MappingSwipe implements IRoute {

    private HashMap routeMap = new HashMap();

    public MappingSwipe(){
        routeMap.put("SwipeFragment", "{%type%: %fragment%,%nameAlias%: %SwipeFragment%,%packageName%: %com.ixrovio.dating.swipe.fragment%,%simpleName%: %SwipeFragment%}");
        routeMap.put("PhotoCardItem", "{%type%: %class%,%nameAlias%: %PhotoCardItem%,%packageName%: %com.ixrovio.dating.swipe.widget%,%simpleName%: %PhotoCardItem%}");
        // Keyed as ContactsMatchActivity but typed fragment, with simpleName ContactsMatchDialog
        // in the dialog package.
        routeMap.put("ContactsMatchActivity", "{%type%: %fragment%,%nameAlias%: %ContactsMatchActivity%,%packageName%: %com.ixrovio.dating.swipe.dialog%,%simpleName%: %ContactsMatchDialog%}");
    }

    @Override
    public String getRoute(String route) {
        return null != routeMap && !routeMap.isEmpty() ? (String) routeMap.get(route) : "";
    }
}
