/*
 * Static entry points for the swipe endpoints. Each one builds its parameter map and calls one
 * shared HttpApiService, which is created on first use.
 */
package com.ixrovio.dating.swipe.http;

import com.ixrovio.dating.swipe.R;
import com.ixrovio.dating.swipe.model.SwipeInfoResBean;
import com.ixrovio.dating.swipe.model.SwipeResBean;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class HttpApiClient {

    /**
     * volatile makes the double-checked locking in getClient publish a fully built instance to
     * other threads.
     */
    private static volatile HttpApiService httpApiService;

    public static HttpApiService getClient() {
        if (httpApiService == null) {
            synchronized (HttpApiService.class) {
                // Checked again under the lock, so two threads that both passed the first check
                // create only one service.
                if (httpApiService == null) {
                    httpApiService = RestClient.createHttpService(HttpApiService.class, RestClient.builder);
                }
            }
        }

        return httpApiService;
    }

    public static Call<SwipeResBean> getMatched(

    ) {
				Map<String, Object> params = new HashMap<>();
        // The page size comes from an integer resource, so it is set in resources rather than in
        // code.
        params.put("page_size", ViewUtils.getInteger(R.integer.app_swipe_round_size));

        return getClient().getMatched(params);
    }

    public static Call<BaseRes> dislikeProfile(long profileId) {
        Map<String, Object> params = new HashMap<>();

        // A non-positive id leaves out "liked_id", and the request is then sent with no fields.
        if (profileId > 0) {
            params.put("liked_id", profileId);
        }

        return getClient().dislikeProfile(params);
    }

    public static Call<SwipeInfoResBean> getInfo() {
        return getClient().getInfo();
    }

}
