/*
 * Retrofit declarations of three swipe endpoints. The map entries go into the query string for the
 * GET calls and into a form-encoded body for the POST.
 */
package com.ixrovio.dating.swipe.http;

import com.ixrovio.dating.swipe.model.SwipeInfoResBean;
import com.ixrovio.dating.swipe.model.SwipeResBean;
import com.ixrovio.library.response.BaseRes;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface HttpApiService {

    @GET("app/swipe/get_list")
    Call<SwipeResBean> getMatched(
            @QueryMap Map<String, Object> params
    );

    @FormUrlEncoded
    @POST("app/swipe/pass")
    Call<BaseRes> dislikeProfile(
            @FieldMap Map<String, Object> params
    );

    @GET("app/swipe/get_info")
    Call<SwipeInfoResBean> getInfo();

}
