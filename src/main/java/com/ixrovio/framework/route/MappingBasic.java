/*
 * Holds the route table for sign-up, profile, settings and launch screens. It maps each route name
 * to a descriptor string with type, nameAlias, packageName and simpleName fields, each set off by
 * percent signs. The constructor loads the HashMap once and getRoute only reads it, so the set of
 * names it can answer is fixed when the object is built. In every entry here the key, nameAlias
 * and simpleName are the same string, and the type is either fragment or activity.
 */
package com.ixrovio.framework.route;

import com.ixrovio.framework.xroute.IRoute;

import java.util.HashMap;

public final class MappingBasic implements IRoute {

    /**
     * Raw map keyed by route name. All its values are Strings, which the cast in getRoute relies
     * on, and it is written only in the constructor.
     */
    private HashMap routeMap = new HashMap();

    /**
     * Loads 35 entries with distinct keys. Adding a route means one more put with an unused key,
     * because HashMap.put on an existing key replaces the old descriptor and the table would lose
     * that route without any error.
     */
    public MappingBasic(){
        // Fragments under sign.fragment all carry type fragment: this one plus NicknameFragment,
        // PasswordFragment, RoleFragment, AgeFragment, SexualityFragment, GenderFragment,
        // LocationFragment and EmailFragment. The table does not record which activity hosts them.
        routeMap.put("RegisterDetailsFragment", "{%type%: %fragment%,%nameAlias%: %RegisterDetailsFragment%,%packageName%: %com.ixrovio.dating.basic.sign.fragment%,%simpleName%: %RegisterDetailsFragment%}");
        // Activities in basic.settings share one packageName, so their descriptors differ only in
        // nameAlias and simpleName.
        routeMap.put("DeleteAccountActivity", "{%type%: %activity%,%nameAlias%: %DeleteAccountActivity%,%packageName%: %com.ixrovio.dating.basic.settings%,%simpleName%: %DeleteAccountActivity%}");
        routeMap.put("NicknameFragment", "{%type%: %fragment%,%nameAlias%: %NicknameFragment%,%packageName%: %com.ixrovio.dating.basic.sign.fragment%,%simpleName%: %NicknameFragment%}");
        routeMap.put("AccountSettingsActivity", "{%type%: %activity%,%nameAlias%: %AccountSettingsActivity%,%packageName%: %com.ixrovio.dating.basic.settings%,%simpleName%: %AccountSettingsActivity%}");
        // MainActivity, ProfilesFragment, SignUpActivity and several other keys are also defined
        // in other route tables with different packages. Each table answers only from its own map,
        // so the same name can resolve differently depending on which instance is asked.
        routeMap.put("MainActivity", "{%type%: %activity%,%nameAlias%: %MainActivity%,%packageName%: %com.ixrovio.dating.basic.main%,%simpleName%: %MainActivity%}");
        routeMap.put("PasswordFragment", "{%type%: %fragment%,%nameAlias%: %PasswordFragment%,%packageName%: %com.ixrovio.dating.basic.sign.fragment%,%simpleName%: %PasswordFragment%}");
        routeMap.put("WebViewActivity", "{%type%: %activity%,%nameAlias%: %WebViewActivity%,%packageName%: %com.ixrovio.dating.basic.settings%,%simpleName%: %WebViewActivity%}");
        // Profile fragments live in basic.profiles.fragment. Profile activities such as
        // EditProfileOthersActivity and PhotoVerifyActivity sit one level up, in basic.profiles.
        routeMap.put("ProfilesFragment", "{%type%: %fragment%,%nameAlias%: %ProfilesFragment%,%packageName%: %com.ixrovio.dating.basic.profiles.fragment%,%simpleName%: %ProfilesFragment%}");
        routeMap.put("RoleFragment", "{%type%: %fragment%,%nameAlias%: %RoleFragment%,%packageName%: %com.ixrovio.dating.basic.sign.fragment%,%simpleName%: %RoleFragment%}");
        routeMap.put("SettingsFragment", "{%type%: %fragment%,%nameAlias%: %SettingsFragment%,%packageName%: %com.ixrovio.dating.basic.settings.fragment%,%simpleName%: %SettingsFragment%}");
        routeMap.put("EmailSettingsActivity", "{%type%: %activity%,%nameAlias%: %EmailSettingsActivity%,%packageName%: %com.ixrovio.dating.basic.settings%,%simpleName%: %EmailSettingsActivity%}");
        routeMap.put("EditProfileOthersActivity", "{%type%: %activity%,%nameAlias%: %EditProfileOthersActivity%,%packageName%: %com.ixrovio.dating.basic.profiles%,%simpleName%: %EditProfileOthersActivity%}");
        routeMap.put("AgeFragment", "{%type%: %fragment%,%nameAlias%: %AgeFragment%,%packageName%: %com.ixrovio.dating.basic.sign.fragment%,%simpleName%: %AgeFragment%}");
        routeMap.put("PhotoVerifyActivity", "{%type%: %activity%,%nameAlias%: %PhotoVerifyActivity%,%packageName%: %com.ixrovio.dating.basic.profiles%,%simpleName%: %PhotoVerifyActivity%}");
        routeMap.put("SignUpActivity", "{%type%: %activity%,%nameAlias%: %SignUpActivity%,%packageName%: %com.ixrovio.dating.basic.sign%,%simpleName%: %SignUpActivity%}");
        routeMap.put("SexualityFragment", "{%type%: %fragment%,%nameAlias%: %SexualityFragment%,%packageName%: %com.ixrovio.dating.basic.sign.fragment%,%simpleName%: %SexualityFragment%}");
        routeMap.put("GenderFragment", "{%type%: %fragment%,%nameAlias%: %GenderFragment%,%packageName%: %com.ixrovio.dating.basic.sign.fragment%,%simpleName%: %GenderFragment%}");
        routeMap.put("SignPhotoActivity", "{%type%: %activity%,%nameAlias%: %SignPhotoActivity%,%packageName%: %com.ixrovio.dating.basic.sign%,%simpleName%: %SignPhotoActivity%}");
        routeMap.put("TeamsActivity", "{%type%: %activity%,%nameAlias%: %TeamsActivity%,%packageName%: %com.ixrovio.dating.basic.settings%,%simpleName%: %TeamsActivity%}");
        routeMap.put("LocationFragment", "{%type%: %fragment%,%nameAlias%: %LocationFragment%,%packageName%: %com.ixrovio.dating.basic.sign.fragment%,%simpleName%: %LocationFragment%}");
        routeMap.put("PasswordSettingsActivity", "{%type%: %activity%,%nameAlias%: %PasswordSettingsActivity%,%packageName%: %com.ixrovio.dating.basic.settings%,%simpleName%: %PasswordSettingsActivity%}");
        routeMap.put("FeedbackActivity", "{%type%: %activity%,%nameAlias%: %FeedbackActivity%,%packageName%: %com.ixrovio.dating.basic.settings%,%simpleName%: %FeedbackActivity%}");
        routeMap.put("ForgotPasswordActivity", "{%type%: %activity%,%nameAlias%: %ForgotPasswordActivity%,%packageName%: %com.ixrovio.dating.basic.settings%,%simpleName%: %ForgotPasswordActivity%}");
        routeMap.put("PhotoAlbumsActivity", "{%type%: %activity%,%nameAlias%: %PhotoAlbumsActivity%,%packageName%: %com.ixrovio.dating.basic.profiles%,%simpleName%: %PhotoAlbumsActivity%}");
        routeMap.put("SignInActivity", "{%type%: %activity%,%nameAlias%: %SignInActivity%,%packageName%: %com.ixrovio.dating.basic.sign%,%simpleName%: %SignInActivity%}");
        // A lookup of SplashActivity returns this whole string, braces and percent signs included.
        // Splitting it into fields is left to the caller.
        routeMap.put("SplashActivity", "{%type%: %activity%,%nameAlias%: %SplashActivity%,%packageName%: %com.ixrovio.dating.basic.splash%,%simpleName%: %SplashActivity%}");
        routeMap.put("PrivatePhotoAccessActivity", "{%type%: %activity%,%nameAlias%: %PrivatePhotoAccessActivity%,%packageName%: %com.ixrovio.dating.basic.profiles%,%simpleName%: %PrivatePhotoAccessActivity%}");
        routeMap.put("MyRequestedAccessFragment", "{%type%: %fragment%,%nameAlias%: %MyRequestedAccessFragment%,%packageName%: %com.ixrovio.dating.basic.profiles.fragment%,%simpleName%: %MyRequestedAccessFragment%}");
        routeMap.put("EditProfilesActivity", "{%type%: %activity%,%nameAlias%: %EditProfilesActivity%,%packageName%: %com.ixrovio.dating.basic.profiles%,%simpleName%: %EditProfilesActivity%}");
        routeMap.put("EmailFragment", "{%type%: %fragment%,%nameAlias%: %EmailFragment%,%packageName%: %com.ixrovio.dating.basic.sign.fragment%,%simpleName%: %EmailFragment%}");
        routeMap.put("FeedbackDetailsActivity", "{%type%: %activity%,%nameAlias%: %FeedbackDetailsActivity%,%packageName%: %com.ixrovio.dating.basic.settings%,%simpleName%: %FeedbackDetailsActivity%}");
        routeMap.put("UserProfilesActivity", "{%type%: %activity%,%nameAlias%: %UserProfilesActivity%,%packageName%: %com.ixrovio.dating.basic.profiles%,%simpleName%: %UserProfilesActivity%}");
        routeMap.put("BlockUsersActivity", "{%type%: %activity%,%nameAlias%: %BlockUsersActivity%,%packageName%: %com.ixrovio.dating.basic.settings%,%simpleName%: %BlockUsersActivity%}");
        routeMap.put("SettingsActivity", "{%type%: %activity%,%nameAlias%: %SettingsActivity%,%packageName%: %com.ixrovio.dating.basic.settings%,%simpleName%: %SettingsActivity%}");
        routeMap.put("RequestMyAccessFragment", "{%type%: %fragment%,%nameAlias%: %RequestMyAccessFragment%,%packageName%: %com.ixrovio.dating.basic.profiles.fragment%,%simpleName%: %RequestMyAccessFragment%}");
    }

    /**
     * Looks up the descriptor by exact, case-sensitive key. An unknown name such as Splash gives
     * null because HashMap.get finds no mapping. The empty-string branch is reached only if the
     * map is null or empty, and the constructor fills it before any call.
     */
    @Override
    public String getRoute(String route) {
        return null != routeMap && !routeMap.isEmpty() ? (String) routeMap.get(route) : "";
    }
}
