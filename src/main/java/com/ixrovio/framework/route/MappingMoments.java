/*
 * Route table for the moments screens plus one entry of type class. Six names map to
 * percent-delimited descriptor strings, loaded once and looked up by getRoute.
 */
package com.ixrovio.framework.route;

import com.ixrovio.framework.xroute.IRoute;

import java.util.HashMap;

public final class MappingMoments implements IRoute {

    private HashMap routeMap = new HashMap();

    public MappingMoments(){
        routeMap.put("MomentDetailsActivity", "{%type%: %activity%,%nameAlias%: %MomentDetailsActivity%,%packageName%: %com.ixrovio.dating.moments%,%simpleName%: %MomentDetailsActivity%}");
        routeMap.put("MomentsFragment", "{%type%: %fragment%,%nameAlias%: %MomentsFragment%,%packageName%: %com.ixrovio.dating.moments.fragment%,%simpleName%: %MomentsFragment%}");
        routeMap.put("NoticesActivity", "{%type%: %activity%,%nameAlias%: %NoticesActivity%,%packageName%: %com.ixrovio.dating.moments%,%simpleName%: %NoticesActivity%}");
        routeMap.put("UserPostsActivity", "{%type%: %activity%,%nameAlias%: %UserPostsActivity%,%packageName%: %com.ixrovio.dating.moments%,%simpleName%: %UserPostsActivity%}");
        // Type class is used for entries that are neither an activity nor a fragment.
        routeMap.put("MomentsManagerImp", "{%type%: %class%,%nameAlias%: %MomentsManagerImp%,%packageName%: %com.ixrovio.dating.moments.manager%,%simpleName%: %MomentsManagerImp%}");
        // The key PublishActivity resolves to simpleName MomentPublishActivity, so for this entry
        // the route name and the class name in the descriptor differ.
        routeMap.put("PublishActivity", "{%type%: %activity%,%nameAlias%: %PublishActivity%,%packageName%: %com.ixrovio.dating.moments%,%simpleName%: %MomentPublishActivity%}");
    }

    @Override
    public String getRoute(String route) {
        return null != routeMap && !routeMap.isEmpty() ? (String) routeMap.get(route) : "";
    }
}
