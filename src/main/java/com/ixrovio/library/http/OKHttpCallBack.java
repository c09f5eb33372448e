/*
 * Base Retrofit callback that sorts every response by the code in its BaseRes body. Code 20000
 * first checks the System-Settings-Version response header and then calls onSuccess. Any other
 * code is stored per path in HttpCallManager and routed by dillWithError. A token-expiry code
 * triggers a re-login. Account codes send non-white-listed requests to the sign-in screen.
 * Everything else reaches the onError hooks. Transport failures and empty bodies go through
 * onFailure, and onFinish runs once per response after the handling.
 */
package com.ixrovio.library.http;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixrovio.library.R;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.ExitApplication;
import com.ixrovio.library.constant.HttpConstant;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PackageUtils;
import com.ixrovio.library.utils.ViewUtils;

import okhttp3.Headers;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class OKHttpCallBack<T extends BaseRes> implements Callback<T> {

    public static final int REQUIRED_SUCCESSFUL = 20000;
    public static final int ERROR_CODE_TOKEN_EXPIRE = 20003;//错误token
    public static final int ERROR_CODE_ACCOUNT_PASSWORD = 42003;//账号密码错误
    public static final int ERROR_CODE_ACCOUNT_BLOCKED = 30004;//以下错误，注销登录，打开登录界面
    public static final int ERROR_CODE_ACCOUNT_REMOVED = 30005;
    public static final int ERROR_CODE_ACCOUNT_NOT_EXIST = 30001;//未找到该用户

    public static final int ERROR_CODE_ACCOUNT_HOLD_BY_BLOCKED = 30012;
    public static final int ERROR_CODE_ACCOUNT_HOLD_BY_REPORTED = 30013;

    public static final String CACHE_KEY_SYSTEM_SETTINGS_VERSION = "system_settings_version";

    /**
     * Affects only code 30005, where false reports the error to the caller instead of opening
     * sign-in.
     */
    private boolean checkUserRemoved;

    public OKHttpCallBack() {
        checkUserRemoved = true;
    }

    public OKHttpCallBack(boolean checkUserRemoved) {
        this.checkUserRemoved = checkUserRemoved;
    }

    /**
     * Called only when the body's code equals 20000.
     */
    public abstract void onSuccess(Call<T> call, T response);

    /**
     * Some error paths call only this overload; a transport failure and the removed-account path
     * with checkUserRemoved false call both overloads.
     */
    public void onError(BaseRes errorBaseRes) {
    }

    public void onError(BaseRes errorBaseRes, Call<T> call) {
    }

    /**
     * Runs after success, error handling or transport failure, including the paths that open the
     * sign-in screen.
     */
    public void onFinish(Call<T> call) {
    }

    /**
     * 网络访问响应方法
     */
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T res = response.body();
        if (res == null) {
            onFailure(call, new Throwable("Unknown http parse error!"));
            // The return matters because onFailure has already called onFinish, so without it
            // onFinish would run twice.
            return;
        } else {
            if (REQUIRED_SUCCESSFUL == res.getCode()) {
                // The settings version is checked before onSuccess runs.
                getSystemSettings(response.headers());
                onSuccess(call, res);
            } else {
                dillWithError(call, res);
            }
        }
        onFinish(call);
    }

    private void getSystemSettings(Headers headers){
        // This is the same package-scoped cache that HttpUtils reads the random string from.
        ACache aCache = ACache.get(BaseApp.getInstance(), PackageUtils.getPackageName());
        String settings_version = aCache.getAsString(CACHE_KEY_SYSTEM_SETTINGS_VERSION);
        String new_version = headers.get(HttpUtils.HEAD_SYSTEM_SETTINGS_VERSION);
        // When the header carries a version, settings are refetched if no version is cached or the
        // header value differs, and the new value is stored first.
        if(!TextUtils.isEmpty(new_version) && (TextUtils.isEmpty(settings_version)
                || !settings_version.equals(new_version))){
            aCache.put(CACHE_KEY_SYSTEM_SETTINGS_VERSION, "" + new_version);
            AppUtils.getSystemSettings();
        }

    }

    /**
     * 数据请求返回错误情况
     */
    private void dillWithError(Call<T> call, T res) {
        long errorCode = res.getCode();
        HttpCallManager httpCallManager = HttpCallManager.getInstance();
        Request request = call.request();
        if (null != request && null != request.url() && !TextUtils.isEmpty(request.url().encodedPath())) {
            // Each failing path is recorded with its latest code, which the white-list branch
            // below looks up later.
            httpCallManager.cacheUrl(request.url().encodedPath(), errorCode);
        }
        if (ERROR_CODE_TOKEN_EXPIRE == errorCode) {
            // The Call that AppUtils.doLogin returns is handed to onError in place of the
            // original. The failing path then becomes the last call URL.
            onError(res, AppUtils.doLogin(call, this));
            httpCallManager.setLastCallUrl(request.url().encodedPath());
        } else if (ERROR_CODE_ACCOUNT_PASSWORD == errorCode
                || ERROR_CODE_ACCOUNT_HOLD_BY_BLOCKED == errorCode
                || ERROR_CODE_ACCOUNT_HOLD_BY_REPORTED == errorCode
                || errorCode == ERROR_CODE_ACCOUNT_BLOCKED
                || errorCode == ERROR_CODE_ACCOUNT_REMOVED
                || errorCode == ERROR_CODE_ACCOUNT_NOT_EXIST) {
            if (null != request && null != request.url() && !TextUtils.isEmpty(request.url().encodedPath())) {
                String encodedPath = request.url().encodedPath();
                // Outside the white list, every account code opens sign-in, except 30005 when
                // checkUserRemoved is false.
                if (!HttpConstant.URL_WHITE_LIST.contains(encodedPath)) {
                    if (ERROR_CODE_ACCOUNT_REMOVED == errorCode) {
                        if (checkUserRemoved) {
                            openLogin(errorCode);
                        } else {
                            onError(res);
                            onError(res, call);
                        }
                    } else {
                        openLogin(errorCode);
                    }
                } else {
                    // For example, path A answers 20003, so A is cached with that code and becomes
                    // the last call URL. A later white-listed request that answers 42003 then
                    // finds 20003 for A, opens sign-in with 42003 and resets the tracking.
                    if (!TextUtils.isEmpty(httpCallManager.getLastCallUrl())) {
                        // 如果登录接口直接返回token错误error code，则用的token有问题，需重新登录
                        if (httpCallManager.getCallUrlErrorCode(httpCallManager.getLastCallUrl()) == ERROR_CODE_TOKEN_EXPIRE) {
                            openLogin(errorCode);
                            httpCallManager.clear();
                            httpCallManager.setLastCallUrl("");
                        } else {
                            onError(res);
                        }
                    } else {
                        onError(res);
                    }

                }
            } else {
                onError(res);
            }
        } else {
            onError(res);
        }
    }

    /**
     * Closes the open activities, then starts SignInActivity in a new task with the error code as
     * "extra_error_code". onError is not called on this path.
     */
    private void openLogin(long error_code) {
        ExitApplication.getInstance().exit();
        Bundle bundle = new Bundle();
        bundle.putLong("extra_error_code", error_code);
        RouteX.getInstance().make(BaseApp.getInstance()).build("SignInActivity")
                .with(bundle).flags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation();
    }


    /**
     * 网络访问出错方法
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Both onError overloads are called, with code -1 and the offline message, so screens that
        // handle only the one with the call also leave their loading state.
        BaseRes res = new BaseRes(-1, ViewUtils.getString(R.string.network_offline));
        onError(res);
        onError(res, call);
        onFinish(call);
    }
}
