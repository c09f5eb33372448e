/*
 * Route table of the payment module, read through getRoute: PaymentManagerImp is registered as a
 * plain class and PaymentActivity as an activity, both under com.ixrovio.dating.payment packages.
 */
package com.ixrovio.framework.route;

import com.ixrovio.framework.xroute.IRoute;

import java.util.HashMap;

public final class MappingPayment implements IRoute {

    private HashMap routeMap = new HashMap();

    public MappingPayment(){
        routeMap.put("PaymentManagerImp", "{%type%: %class%,%nameAlias%: %PaymentManagerImp%,%packageName%: %com.ixrovio.dating.payment.manager%,%simpleName%: %PaymentManagerImp%}");
        routeMap.put("PaymentActivity", "{%type%: %activity%,%nameAlias%: %PaymentActivity%,%packageName%: %com.ixrovio.dating.payment%,%simpleName%: %PaymentActivity%}");
    }

    @Override
    public String getRoute(String route) {
        // Unknown aliases return null.
        return null != routeMap && !routeMap.isEmpty() ? (String) routeMap.get(route) : "";
    }
}
