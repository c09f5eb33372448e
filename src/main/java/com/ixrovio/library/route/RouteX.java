/*
 * Turns a page key into an activity Intent, a fragment or a class name by reading JSON route
 * entries from per-plugin mapping classes, then starts or shows the result. One shared instance
 * holds builder state across calls, so a navigation runs as a sequence: make with a Context or
 * FragmentManager, build, optional flags, with and withOptionsCompat, then a navigation call. The
 * route entry's type decides the branch taken at each step. Most navigation overloads end in
 * release, which resets that state for the next sequence.
 */
package com.ixrovio.library.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.ixrovio.framework.xroute.IRoute;
import com.ixrovio.framework.xroute.XPage;
import com.ixrovio.library.app.BaseFragment;

import java.util.List;

public class RouteX {
    /**
     * Route strings use % where JSON needs double quotes; getPage swaps them back before parsing,
     * so {%type%:%activity%} becomes {"type":"activity"}.
     */
    public static final String JSON_SEP = "\"";
    private static final String TAG = "RouteX";

    private static volatile RouteX mInstance;

    private Context mContext;
    private Intent mIntent;
    private Fragment mFragment;
    private FragmentManager mFragmentManager;
    private Fragment mFragmentPre;
    /**
     * True when the fragment already exists in the FragmentManager. In that case navigation shows
     * it instead of adding it, and with passes the bundle through invalidate instead of
     * setArguments.
     */
    private boolean isPageAdded = false;
    private ActivityOptionsCompat mOptionsCompat;

    private String mPage = "";
    /**
     * Holds none, activity, fragment or class. It is set from the route entry and checked by the
     * later calls in the sequence.
     */
    private String mPageType = "none";
    private String mClazz = "";

    private RouteX() {

    }

    public static RouteX getInstance() {
        if (mInstance == null) {
            synchronized (RouteX.class) {
                if (mInstance == null) {
                    mInstance = new RouteX();
                }
            }
        }
        return mInstance;
    }

    public RouteX make(Context context) {
        mContext = context;
        return this;
    }

    public RouteX make(FragmentManager manager) {
        mFragmentManager = manager;
        return this;
    }

    /**
     * Needs make(FragmentManager) first and changes nothing without it. A fragment already tagged
     * with the page is reused and marked as added; otherwise a new one is built by reflection.
     * tagPre names the fragment that navigation hides when sepHide is set.
     */
    public RouteX build(String page, String tagPre) {
        if (mFragmentManager == null) {
            return this;
        }
        mPage = page;
        if (mFragmentManager != null) {
            if (!TextUtils.isEmpty(mPage)) {
                mFragment = mFragmentManager.findFragmentByTag(mPage);
            }
            if (mFragment == null) {
                isPageAdded = false;
                build(mPage, false);
            } else {
                mPageType = "fragment";
                isPageAdded = true;
            }
            if (!TextUtils.isEmpty(tagPre)) {
                mFragmentPre = mFragmentManager.findFragmentByTag(tagPre);
            }
        }

        return this;
    }

    public RouteX build(String page, boolean noTemplate) {
        // An empty name means no route was found, and mPageType then keeps its previous value,
        // which is why getRout resets it first.
        String clazz = getClazzName(page, noTemplate);
        if (TextUtils.isEmpty(clazz)) {
            Log.e(TAG, "Page:" + page + " is null");
            return this;
        }

        if (mPageType.equals("activity")) {
            mIntent = new Intent();
            // Needs make(Context) earlier, since setClassName takes the package name from this
            // context.
            mIntent.setClassName(mContext, clazz);
        } else if (mPageType.equals("fragment")) {
            try {
                Class<?> fragmentClazz = Class.forName(clazz);
                // Needs a public no-argument constructor. On failure the stack trace is printed
                // and the builder carries on.
                mFragment = (Fragment) fragmentClazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mPageType.equals("class")) {
            mClazz = clazz;
        }

        return this;
    }

    /**
     * Also records mPage and mPageType from the route entry, so callers can read them after this
     * returns.
     */
    private String getClazzName(String page, boolean noTemplate) {
        XPage xPage = this.getPage(page);
        if (xPage == null) {
            return "";
        }
        mPage = page;
        mPageType = xPage.type;
        String clazz = "";
        if (noTemplate) {
            clazz = getClazzByTemplate(xPage.packageName, xPage.simpleName, "");
        } else {
            // The template is looked up by the page key as given, before any redirect, while
            // getPage applies the redirect itself.
            clazz = getClazzByTemplate(xPage.packageName, xPage.simpleName, Template.getInstance().getTemplate(page));
        }
        return clazz;
    }

    public RouteX build(String page) {
        return build(page, false);
    }

    public XPage getPage(String page) {
        String str = getPageStr(page);
        if (!TextUtils.isEmpty(str)) {
            String replacedJson = str.replace("%", JSON_SEP);
            Gson gson = new Gson();
            return gson.fromJson(replacedJson, XPage.class);
        }
        Log.i("Route Test", "找不到" + page);
        return null;
    }

    /**
     * Applies one redirect, asks MappingApp first when App is enabled, then asks each plugin's
     * Mapping class in list order and stops at the first non-empty route. Returns an empty string
     * when no plugin has the page.
     */
    public String getPageStr(String page) {
        String str = "";
        RedirectM redirectM = RedirectM.getInstance();
        if (redirectM.hasRedirect(page)) {
            page = redirectM.getRedirect(page);
        }

        List<String> plugins = Plugin.getInstance().getPluginList();
        if (plugins.contains(Plugin.P_APP)) {
            try {
                Class<?> plugin = Class.forName("com.ixrovio.framework.route.MappingApp");
                if (plugin != null) {
                    IRoute pluginClass = (IRoute) plugin.newInstance();
                    str = pluginClass.getRoute(page);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(str)) {
            return str;
        }
        for (String plugin : plugins) {
            try {
                // A missing mapping class throws and is caught below, so that plugin is skipped.
                // App is tried again here if it is in the list.
                Class<?> pluginClazz = Class.forName("com.ixrovio.framework.route.Mapping" + plugin);
                if (pluginClazz == null) {
                    continue;
                }

                IRoute pluginClass = (IRoute) pluginClazz.newInstance();
                str = pluginClass.getRoute(page);
                if (!TextUtils.isEmpty(str)) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Example: package a.b, simple name Home and template Dark give a.b.dark.HomeDark; with no
     * template the result is a.b.Home.
     */
    private String getClazzByTemplate(String packageName, String page, String template) {
        if (!TextUtils.isEmpty(template)) {
            return packageName + "." + template.toLowerCase() + "." + page + template;
        } else {
            return packageName + "." + page;
        }
    }

    /**
     * Only takes effect after build has made an activity Intent; other page types ignore it.
     */
    public RouteX flags(int flags) {
        if (mPageType.equals("activity")) {
            mIntent.setFlags(flags);
        }
        return this;
    }

    /**
     * Null or empty bundles are ignored. The cast assumes the routed fragment extends
     * BaseFragment.
     */
    public RouteX with(Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) {
            return this;
        }

        if (mPageType.equals("activity")) {
            mIntent.putExtras(bundle);
        } else if (mFragment != null) {
            BaseFragment fragment = (BaseFragment) mFragment;
            if (isPageAdded) {
                fragment.invalidate(bundle);
            } else {
                mFragment.setArguments(bundle);
            }
        }
        return this;
    }

    public RouteX withOptionsCompat(ActivityOptionsCompat optionsCompat) {
        mOptionsCompat = optionsCompat;
        return this;
    }

    /**
     * Sets enter, exit, pop-enter and pop-exit animations directly on the transaction from the
     * first four ids, and fewer than four leaves it unchanged. Nothing is stored, so call this
     * before navigation commits.
     */
    public RouteX withOptionsCompat(FragmentTransaction transaction, int[] ani) {
        if (transaction != null && ani.length >= 4) {
            transaction.setCustomAnimations(ani[0], ani[1], ani[2], ani[3]);
        }
        return this;
    }

    /**
     * Starts the activity with any stored options. For other page types nothing starts, but the
     * state is still released.
     */
    public RouteX navigation() {
        if (mPageType.equals("activity")) {
            Bundle bundle = null;
            if (mOptionsCompat != null) {
                bundle = mOptionsCompat.toBundle();
            }
            ActivityCompat.startActivity(mContext, mIntent, bundle);
        }
        release();
        return this;
    }

    /**
     * Like navigation(), but the result returns to the given activity under this request code.
     */
    public RouteX navigation(Activity activity, int code) {
        if (mPageType.equals("activity")) {
            Bundle bundle = null;
            if (mOptionsCompat != null) {
                bundle = mOptionsCompat.toBundle();
            }
            ActivityCompat.startActivityForResult(activity, mIntent, code, bundle);
        }
        release();
        return this;
    }

    public RouteX navigation(int id, FragmentTransaction transaction) {
        return navigation(id, transaction, false);
    }

    /**
     * Without sepHide the container's contents are replaced. With it the previous fragment is
     * hidden, the target is added only if not already there, and then it is shown.
     * commitAllowingStateLoss lets this run after the host has saved its state, at the risk of the
     * change being lost on restore.
     */
    public RouteX navigation(int id, FragmentTransaction transaction, boolean sepHide) {
        if (!sepHide) {
            transaction.replace(id, mFragment, mPage);
        } else {
            if (mFragmentPre != null) {
                transaction.hide(mFragmentPre);
            }
            if (!isPageAdded) {
                transaction.add(id, mFragment, mPage);
            }
            transaction.show(mFragment);
        }
        transaction.commitAllowingStateLoss();
        release();
        return this;
    }

    /**
     * Returns the class of a class route built earlier, or null. release does not clear mClazz;
     * clearMode empties it only when null is returned.
     */
    public Class<?> navigation(boolean clearMode) {
        if (!TextUtils.isEmpty(mClazz)) {
            try {
                return Class.forName(mClazz);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (clearMode) {
            mClazz = "";
        }
        return null;
    }

    /**
     * The id is not used; this returns the built fragment without releasing state.
     */
    public Fragment navigation(int containerViewId) {
        return mFragment;
    }

    /**
     * With getClazz the Class is loaded without building anything. Otherwise mPageType is reset to
     * none so a missing route gives null instead of reusing the previous type, and build then
     * produces a Fragment, an Intent, or a new instance of a class route.
     */
    public Object getRout(String page, boolean noTemplate, boolean getClazz) {
        Object obj = null;
        if (getClazz) {
            try {
                String clazz = getClazzName(page, noTemplate);
                if (!TextUtils.isEmpty(clazz)) {
                    obj = Class.forName(clazz);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mPageType = "none";
            build(page, noTemplate);
            if (!TextUtils.isEmpty(mPageType) && !mPageType.equals("none")) {
                if (mPageType.equals("fragment")) {
                    obj = mFragment;
                } else if (mPageType.equals("activity")) {
                    obj = mIntent;
                } else if (mPageType.equals("class")) {
                    if (!TextUtils.isEmpty(mClazz)) {
                        try {
                            Class<?> clazz = Class.forName(mClazz);
                            if (clazz != null) {
                                obj = clazz.newInstance();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
        return obj;
    }

    /**
     * Resets per-navigation state; mPage, mClazz and mContext are kept.
     */
    private void release() {
        mPageType = "none";
        mIntent = null;
        mFragment = null;
        mFragmentManager = null;
        mFragmentPre = null;
        isPageAdded = false;
        mOptionsCompat = null;
    }

}
