/*
 * Retrofit interface for the contacts endpoints. The four list calls are GETs whose map entries
 * become query parameters, and deleting a visitor is a form-encoded POST whose map entries become
 * body fields. Paths are relative to the base URL of the client that builds it.
 */
package com.ixrovio.dating.contacts.http;

import com.ixrovio.dating.contacts.model.LikesResBean;
import com.ixrovio.dating.contacts.model.VisitorResBean;
import com.ixrovio.library.response.BaseRes;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface HttpApiService {

    @GET("app/contacts/get_visitors_list")
    Call<VisitorResBean> getVisitorList(@QueryMap Map<String, Object> params);

    @GET("app/contacts/get_liked_me_list")
    Call<LikesResBean> getLikeMeList(@QueryMap Map<String, Object> params);

    @GET("app/contacts/get_my_likes_list")
    Call<LikesResBean> getMyLikesList(@QueryMap Map<String, Object> params);

    @GET("app/contacts/get_matched_list")
    Call<LikesResBean> getMatchedList(@QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("app/contacts/del_visitor")
    Call<BaseRes> delVisitor(@FieldMap Map<String, Object> params);
}
