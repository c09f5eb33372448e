/*
 * Route table of the message module: maps each alias to a %-quoted descriptor of its type, alias,
 * package and class name. The table is filled once, in the constructor.
 */
package com.ixrovio.framework.route;

import com.ixrovio.framework.xroute.IRoute;

import java.util.HashMap;

public final class MappingMessage implements IRoute {

    private HashMap routeMap = new HashMap();

    public MappingMessage(){
        routeMap.put("MessageManagerImp", "{%type%: %class%,%nameAlias%: %MessageManagerImp%,%packageName%: %com.ixrovio.dating.message.manager%,%simpleName%: %MessageManagerImp%}");
        routeMap.put("ChatActivity", "{%type%: %activity%,%nameAlias%: %ChatActivity%,%packageName%: %com.ixrovio.dating.message%,%simpleName%: %ChatActivity%}");
        // The alias ConversionFragment resolves to the class ConversationFragment, so callers must
        // use the alias exactly as written here.
        routeMap.put("ConversionFragment", "{%type%: %fragment%,%nameAlias%: %ConversionFragment%,%packageName%: %com.ixrovio.dating.message.fragment%,%simpleName%: %ConversationFragment%}");
    }

    @Override
    public String getRoute(String route) {
        // An alias that is not in the map gives null from HashMap.get.
        return null != routeMap && !routeMap.isEmpty() ? (String) routeMap.get(route) : "";
    }
}
