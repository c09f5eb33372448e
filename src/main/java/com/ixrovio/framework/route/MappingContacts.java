/*
 * Route table for the contacts screens: seven names mapped to descriptor strings in a HashMap that
 * the constructor fills and getRoute reads.
 */
package com.ixrovio.framework.route;

import com.ixrovio.framework.xroute.IRoute;

import java.util.HashMap;

public final class MappingContacts implements IRoute {

    private HashMap routeMap = new HashMap();

    public MappingContacts(){
        // Fragment entries point into contacts.fragment and activity entries into contacts. Key,
        // nameAlias and simpleName agree in each of the seven.
        routeMap.put("MyLikesFragment", "{%type%: %fragment%,%nameAlias%: %MyLikesFragment%,%packageName%: %com.ixrovio.dating.contacts.fragment%,%simpleName%: %MyLikesFragment%}");
        routeMap.put("MatchedFragment", "{%type%: %fragment%,%nameAlias%: %MatchedFragment%,%packageName%: %com.ixrovio.dating.contacts.fragment%,%simpleName%: %MatchedFragment%}");
        routeMap.put("LikesMeFragment", "{%type%: %fragment%,%nameAlias%: %LikesMeFragment%,%packageName%: %com.ixrovio.dating.contacts.fragment%,%simpleName%: %LikesMeFragment%}");
        routeMap.put("ContactsLikesActivity", "{%type%: %activity%,%nameAlias%: %ContactsLikesActivity%,%packageName%: %com.ixrovio.dating.contacts%,%simpleName%: %ContactsLikesActivity%}");
        routeMap.put("ViewedMeActivity", "{%type%: %activity%,%nameAlias%: %ViewedMeActivity%,%packageName%: %com.ixrovio.dating.contacts%,%simpleName%: %ViewedMeActivity%}");
        routeMap.put("ViewedMeFragment", "{%type%: %fragment%,%nameAlias%: %ViewedMeFragment%,%packageName%: %com.ixrovio.dating.contacts.fragment%,%simpleName%: %ViewedMeFragment%}");
        // ContactsMatchActivity is also a key in the swipe table, where it describes a fragment
        // with a different simpleName. Which descriptor a caller gets depends on which table it
        // queries.
        routeMap.put("ContactsMatchActivity", "{%type%: %activity%,%nameAlias%: %ContactsMatchActivity%,%packageName%: %com.ixrovio.dating.contacts%,%simpleName%: %ContactsMatchActivity%}");
    }

    /**
     * Unknown names return null, not the empty string.
     */
    @Override
    public String getRoute(String route) {
        return null != routeMap && !routeMap.isEmpty() ? (String) routeMap.get(route) : "";
    }
}
