/*
 * Builds a fixed table from route names to descriptor strings and answers lookups against it. The
 * constructor fills a HashMap once, getRoute reads it by exact key, and nothing in the class
 * changes the map afterwards. Each descriptor is one string with four fields, type, nameAlias,
 * packageName and simpleName, laid out like a JSON object but with percent signs around every key
 * and value.
 */
package com.ixrovio.framework.route;

import com.ixrovio.framework.xroute.IRoute;

import java.util.HashMap;

public final class MappingApp implements IRoute {

    /**
     * Raw HashMap from route name to descriptor. Every value put here is a String, which is what
     * lets getRoute cast its result without a check. Keys are compared with String.equals, so
     * lookups are case-sensitive.
     */
    private HashMap routeMap = new HashMap();

    /**
     * Registers 24 entries, each under a distinct key that matches the nameAlias inside its
     * descriptor. A put with a key already present would replace the earlier descriptor without
     * any error, so a new entry needs a key not used yet.
     */
    public MappingApp(){
        routeMap.put("MatchedFragment", "{%type%: %fragment%,%nameAlias%: %MatchedFragment%,%packageName%: %third.threesome.dating.contacts.fragment%,%simpleName%: %MatchedFragmentApp%}");
        routeMap.put("MyLikesFragment", "{%type%: %fragment%,%nameAlias%: %MyLikesFragment%,%packageName%: %third.threesome.dating.contacts.fragment%,%simpleName%: %MyLikesFragmentApp%}");
        routeMap.put("LikesMeFragment", "{%type%: %fragment%,%nameAlias%: %LikesMeFragment%,%packageName%: %third.threesome.dating.contacts.fragment%,%simpleName%: %LikesMeFragmentApp%}");
        // The type field takes one of three values in this table: fragment, activity, or class as
        // on this entry.
        routeMap.put("PhotoCardItem", "{%type%: %class%,%nameAlias%: %PhotoCardItem%,%packageName%: %third.threesome.dating.swipe.widget%,%simpleName%: %PhotoCardItemApp%}");
        routeMap.put("ChatActivity", "{%type%: %activity%,%nameAlias%: %ChatActivity%,%packageName%: %third.threesome.dating.message%,%simpleName%: %ChatActivityApp%}");
        routeMap.put("AboutMeFragment", "{%type%: %fragment%,%nameAlias%: %AboutMeFragment%,%packageName%: %third.threesome.dating.basic.sign.fragment%,%simpleName%: %AboutMeFragment%}");
        routeMap.put("PaymentActivity", "{%type%: %activity%,%nameAlias%: %PaymentActivity%,%packageName%: %third.threesome.dating.payment%,%simpleName%: %PaymentActivityApp%}");
        // The simpleName need not echo the key. Looking up FilterActivity returns a descriptor
        // whose simpleName is FiltersActivityApp, so the class name comes from the descriptor, not
        // from the key.
        routeMap.put("FilterActivity", "{%type%: %activity%,%nameAlias%: %FilterActivity%,%packageName%: %third.threesome.dating%,%simpleName%: %FiltersActivityApp%}");
        routeMap.put("ViewedMeFragment", "{%type%: %fragment%,%nameAlias%: %ViewedMeFragment%,%packageName%: %third.threesome.dating.contacts.fragment%,%simpleName%: %ViewedMeFragmentApp%}");
        routeMap.put("MainActivity", "{%type%: %activity%,%nameAlias%: %MainActivity%,%packageName%: %third.threesome.dating.basic.main%,%simpleName%: %MainActivityApp%}");
        routeMap.put("ProfilesFragment", "{%type%: %fragment%,%nameAlias%: %ProfilesFragment%,%packageName%: %third.threesome.dating.basic.profile.fragment%,%simpleName%: %ProfilesFragmentApp%}");
        routeMap.put("BrowseFragment", "{%type%: %fragment%,%nameAlias%: %BrowseFragment%,%packageName%: %third.threesome.dating.browse.fragment%,%simpleName%: %BrowseFragmentApp%}");
        routeMap.put("SwipeFragment", "{%type%: %fragment%,%nameAlias%: %SwipeFragment%,%packageName%: %third.threesome.dating.swipe.fragment%,%simpleName%: %SwipeFragmentApp%}");
        routeMap.put("ConversionFragment", "{%type%: %fragment%,%nameAlias%: %ConversionFragment%,%packageName%: %third.threesome.dating.message.fragment%,%simpleName%: %ConversationFragmentApp%}");
        // Key and simpleName differ here as well: BasicInfoFragment maps to BasicAttrFragment.
        routeMap.put("BasicInfoFragment", "{%type%: %fragment%,%nameAlias%: %BasicInfoFragment%,%packageName%: %third.threesome.dating.basic.sign.fragment%,%simpleName%: %BasicAttrFragment%}");
        routeMap.put("SignInActivity", "{%type%: %activity%,%nameAlias%: %SignInActivity%,%packageName%: %third.threesome.dating.basic.sign%,%simpleName%: %SignInActivityApp%}");
        routeMap.put("MomentsFragment", "{%type%: %fragment%,%nameAlias%: %MomentsFragment%,%packageName%: %third.threesome.dating.moment.fragment%,%simpleName%: %MomentsFragmentApp%}");
        routeMap.put("MomentDetailsActivity", "{%type%: %activity%,%nameAlias%: %MomentDetailsActivity%,%packageName%: %third.threesome.dating.moment%,%simpleName%: %MomentDetailsActivityApp%}");
        routeMap.put("ContactsLikesActivity", "{%type%: %activity%,%nameAlias%: %ContactsLikesActivity%,%packageName%: %third.threesome.dating.contacts%,%simpleName%: %ContactsLikesActivityApp%}");
        routeMap.put("EditProfilesActivity", "{%type%: %activity%,%nameAlias%: %EditProfilesActivity%,%packageName%: %third.threesome.dating.basic.profile%,%simpleName%: %EditProfilesActivityApp%}");
        routeMap.put("SignUpActivity", "{%type%: %activity%,%nameAlias%: %SignUpActivity%,%packageName%: %third.threesome.dating.basic.sign%,%simpleName%: %SignUpActivityApp%}");
        routeMap.put("UserProfilesActivity", "{%type%: %activity%,%nameAlias%: %UserProfilesActivity%,%packageName%: %third.threesome.dating.basic.profile%,%simpleName%: %UserProfilesActivityApp%}");
        routeMap.put("AccountFragment", "{%type%: %fragment%,%nameAlias%: %AccountFragment%,%packageName%: %third.threesome.dating.basic.sign.fragment%,%simpleName%: %AccountFragment%}");
        routeMap.put("SignPhotoActivity", "{%type%: %activity%,%nameAlias%: %SignPhotoActivity%,%packageName%: %third.threesome.dating.basic.sign%,%simpleName%: %SignPhotoActivityApp%}");
    }

    /**
     * Returns the descriptor for the given route name. A name not in the table, null included,
     * yields null from HashMap.get rather than the empty string. The empty string comes back only
     * when the map is null or empty, and the constructor fills it before any call can be made.
     */
    @Override
    public String getRoute(String route) {
        return null != routeMap && !routeMap.isEmpty() ? (String) routeMap.get(route) : "";
    }
}
