/*
 * Creates the payment HTTP service lazily and wraps its subscription-verification request, turning
 * the purchase JSON into a form parameter map.
 */
package com.ixrovio.dating.payment.http;

import android.text.TextUtils;

import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.response.BaseRes;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Description: HTTP Request Client
 */
public class HttpApiClient {

    private static HttpApiService httpApiService;

    /**
     * Double-checked lazy creation: the first caller builds the service from RestClient.builder
     * and later callers reuse it.
     */
    public static HttpApiService getClient() {
        if (httpApiService == null) {
            synchronized (HttpApiService.class) {
                if (httpApiService == null) {
                    httpApiService = RestClient.createHttpService(HttpApiService.class,RestClient.builder);
                }
            }
        }
        return httpApiService;
    }

    public static Call<BaseRes> verifySubscription(String originalJson) {
        Map<String,Object> params = new HashMap<>();
        // A null or empty JSON leaves the map empty, so the request is sent without a
        // purchase_json field.
        if (!TextUtils.isEmpty(originalJson)){
            params.put("purchase_json", originalJson);
        }
        return getClient().verifySubscription(params);
    }

}
