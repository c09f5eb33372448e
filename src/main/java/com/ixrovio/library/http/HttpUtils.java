/*
 * Builds the custom headers for every outgoing request from an OkHttp interceptor chain. makeHead
 * first removes each app header and then adds it again, so each header appears once with current
 * values. The token comes from the signed-in profile. When there is no token and the path is not
 * white-listed, the splash screen is opened but the request still goes out without a token.
 * getUserAgent assembles the string that is kept in HttpHeadM.
 */
package com.ixrovio.library.http;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.ixrovio.library.R;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.constant.HttpConstant;
import com.ixrovio.library.crypt.Base64;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.PackageUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.Calendar;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.Request;

public class HttpUtils {

    private static final String HEADER_AUTHORIZATION = "Access-Token";
    private static final String HEADER_TEMPLATE = "App-Template";

    private static final String HEAD_USER_AGENT = "App-User-Agent";
    private static final String HEAD_VERSION = "App-Version";
    private static final String HEAD_BUILD_NUMBER = "App-Build";
    private static final String HEAD_CLIENT = "App-Client";
    private static final String HEAD_RANDOM = "App-Random-Str";
    private static final String HEAD_AUTHORIZED = "App-Authorized";

    public static final String HEAD_SYSTEM_SETTINGS_VERSION = "System-Settings-Version";

    /**
     * 重写整个网络请求的头部
     */
    public static Request.Builder makeHead(Interceptor.Chain chain) {
        // 处理请求
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        // Removing first prevents duplicates, since addHeader would otherwise append a second
        // value to a header the request already carries.
        builder.removeHeader(HEADER_AUTHORIZATION);
        builder.removeHeader(HEADER_TEMPLATE);
        builder.removeHeader(HEAD_USER_AGENT);
        builder.removeHeader(HEAD_VERSION);
        builder.removeHeader(HEAD_BUILD_NUMBER);
        builder.removeHeader(HEAD_CLIENT);
        builder.removeHeader(HEAD_RANDOM);
        builder.removeHeader(HEAD_AUTHORIZED);

        // A missing profile or an empty token both take the else branch.
        ProfileBean myProfileBean = BaseApp.getInstance().getMyProfile();
        if (myProfileBean != null
                && !TextUtils.isEmpty(myProfileBean.getToken())) {
            builder.addHeader(HEADER_AUTHORIZATION, myProfileBean.getToken());
        } else {
            String encodedPath = request.url().encodedPath();
            // White-listed paths, such as those used before sign-in, may be sent without a token
            // and do not redirect.
            if (!HttpConstant.URL_WHITE_LIST.contains(encodedPath)) {
                openSplash();
            }
        }

        builder.addHeader(HEADER_TEMPLATE, "threesome");
        builder.addHeader(HEAD_USER_AGENT, HttpHeadM.getInstance().getUserAgent());
        builder.addHeader(HEAD_CLIENT, "Android");
        builder.addHeader(HEAD_VERSION, PackageUtils.getVersionName() + "("
                + PackageUtils.getVersionCode() + ")");
        // The build number is the version code alone, while App-Version combines the name and the
        // code as "name(code)".
        builder.addHeader(HEAD_BUILD_NUMBER, PackageUtils.getVersionCode() + "");

        // Read from the ACache namespaced by package name, and added only when a value has been
        // stored.
        String randomString = ACache.get(BaseApp.getInstance(), PackageUtils.getPackageName()).getAsString("cache_app_random");
        if (!TextUtils.isEmpty(randomString)) {
            builder.addHeader(HEAD_RANDOM, randomString);
        }

        // The value is the current epoch time in milliseconds, written as decimal text, with its
        // bytes Base64-encoded. getTimeInMillis counts from the epoch, so the result is the same
        // for any zone.
        builder.addHeader(HEAD_AUTHORIZED, Base64.encode(("" + Calendar.getInstance(TimeZone.getTimeZone("America/New_York")).getTimeInMillis()).getBytes()));

        return builder;

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context, not from an activity.
     */
    private static void openSplash() {
        RouteX.getInstance().make(BaseApp.getInstance()).build("SplashActivity")
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation();
    }

    public static String getUserAgent() {
        String appName = ViewUtils.getString(R.string.app_name);
        String version = PackageUtils.getVersionName() + "("
                + PackageUtils.getVersionCode() + ")";
        String model = Build.MODEL;
        String sys = "Android " + Build.VERSION.RELEASE;
        // The result has the form "appName/versionName(versionCode)(model;Android
        // release;Android)".
        String userAgent = appName + "/" + version + "(" + model + ";" + sys + ";" + "Android" + ")";
        // Replaces line breaks, for example from the app name, because header values cannot
        // contain them.
        return userAgent.replaceAll("\n", " ");
    }
}
