/*
 * Retrofit declaration of the form-encoded POST to the payment verification endpoint; each map
 * entry is sent as one form field.
 */
package com.ixrovio.dating.payment.http;

import com.ixrovio.library.response.BaseRes;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface HttpApiService {

    @POST("app/payment/google_verify")
    @FormUrlEncoded
    Call<BaseRes> verifySubscription(@FieldMap Map<String, Object> params);
}
