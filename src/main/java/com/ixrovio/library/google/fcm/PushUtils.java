package com.ixrovio.library.google.fcm;

import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.PackageUtils;

import retrofit2.Call;

/**
 * Sends this device's push token to the server after sign-in or sign-up.
 */
public class PushUtils {

    public static void register() {
        // No push service runs in this build, so there is no FCM token: the device's random id
        // (cache_app_random) stands in for it.
        String token = ACache.get(BaseApp.getInstance(), PackageUtils.getPackageName()).getAsString("cache_app_random");
        RestClient.refreshToken(token).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes response) {
            }
        });
    }
}
