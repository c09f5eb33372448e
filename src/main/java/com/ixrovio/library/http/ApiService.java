/*
 * Declares the app's server endpoints for Retrofit, with paths relative to the client's base URL.
 * The methods use three request styles: POST endpoints annotated FormUrlEncoded, which send each
 * map entry as a form field; GET endpoints with QueryMap, which append entries to the query
 * string; and Path endpoints, which put an id into the URL. Each method returns a Call that the
 * caller enqueues or executes.
 */
package com.ixrovio.library.http;

import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.model.MatchResBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.response.GetPhotosRes;
import com.ixrovio.library.response.GetProfileRes;
import com.ixrovio.library.response.GetSystemSettingsRes;
import com.ixrovio.library.response.NoticeResBean;
import com.ixrovio.library.response.PostPhotoRes;
import com.ixrovio.library.response.UnreadMsgRes;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ApiService {

    /**
     * Retrofit turns each FieldMap entry into a form field using the value's toString. A null key
     * or value makes Retrofit throw instead of sending the request.
     */
    @FormUrlEncoded
    @POST("app/profile/login")
    Call<LoginResBean> login(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("app/profile/update")
    Call<BaseRes> updateProfiles(@FieldMap Map<String, Object> maps);

    /**
     * Sends a POST with no parameters, so the server can only identify the user from the request
     * headers.
     */
    @POST("app/profile/logout")
    Call<BaseRes> logout();

    @FormUrlEncoded
    @POST("app/photo/upload_photo")
    Call<PostPhotoRes> uploadPhoto(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("app/photo/delete_photo")
    Call<BaseRes> deletePicture(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("app/photo/set_main_photo")
    Call<BaseRes> setMainPhoto(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("app/photo/request_private_photo")
    Call<BaseRes> postPrivatePhotoRequest(@FieldMap Map<String, Object> maps);

    /**
     * Map entries become query parameters, for example {page=2} gives "?page=2".
     */
    @GET("app/photo/get_photos")
    Call<GetPhotosRes> getPhotoList(@QueryMap Map<String, Object> params);

    /**
     * The id fills the {id} segment, for example 7 gives "app/profile/7/get_details".
     */
    @GET("app/profile/{id}/get_details")
    Call<GetProfileRes> getProfilesDetails(@Path("id") long id);

    /**
     * Takes the id as a String, unlike getProfilesDetails, and Retrofit URL-encodes it into the
     * path.
     */
    @GET("app/profile/{id}/get_basic")
    Call<GetProfileRes> getProfilesBasic(@Path("id") String id);

    @GET("app/profile/get_notice")
    Call<NoticeResBean> getNotice();

    @GET("app/profile/get_system_settings")
    Call<GetSystemSettingsRes> getSystemSettings();

    @GET("app/message/get_unread_msg")
    Call<UnreadMsgRes> getUnreadMsg();

    /**
     * Unlike most POSTs here, the response body is read as a MatchResBean.
     */
    @FormUrlEncoded
    @POST("app/profile/like")
    Call<MatchResBean> likeProfile(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("app/profile/unlike")
    Call<BaseRes> unlikeProfile(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("app/profile/block")
    Call<BaseRes> blockUser(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("app/profile/unblock")
    Call<BaseRes> unblock(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("app/swipe/unmatch")
    Call<BaseRes> unmatched(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("app/profile/report")
    Call<BaseRes> reportUser(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("app/profile/update_email")
    Call<BaseRes> updateEmail(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("app/push/refresh_token")
    Call<BaseRes> refreshToken(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("app/wink/do")
    Call<BaseRes> doWink(@FieldMap Map<String, Object> map);
}
