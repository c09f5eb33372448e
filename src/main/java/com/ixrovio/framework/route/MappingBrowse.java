/*
 * Maps the two browse routes, FilterActivity and BrowseFragment, to percent-delimited descriptor
 * strings loaded once in the constructor.
 */
package com.ixrovio.framework.route;

import com.ixrovio.framework.xroute.IRoute;

import java.util.HashMap;

public final class MappingBrowse implements IRoute {

    private HashMap routeMap = new HashMap();

    public MappingBrowse(){
        routeMap.put("FilterActivity", "{%type%: %activity%,%nameAlias%: %FilterActivity%,%packageName%: %com.ixrovio.dating.browse%,%simpleName%: %FilterActivity%}");
        routeMap.put("BrowseFragment", "{%type%: %fragment%,%nameAlias%: %BrowseFragment%,%packageName%: %com.ixrovio.dating.browse.fragment%,%simpleName%: %BrowseFragment%}");
    }

    /**
     * Any other name returns null here, including keys found in other tables.
     */
    @Override
    public String getRoute(String route) {
        return null != routeMap && !routeMap.isEmpty() ? (String) routeMap.get(route) : "";
    }
}
