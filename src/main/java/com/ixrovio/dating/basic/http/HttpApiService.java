/*
 * Declares the Retrofit endpoints that HttpApiClient calls; Retrofit generates the implementation
 * at runtime and resolves each relative path against the base URL of the instance that built it.
 * POST methods marked @FormUrlEncoded send their @FieldMap entries as a form body, GET methods
 * send @QueryMap entries as query parameters, and getFeedback puts its id into the path. Each
 * method returns a Call that does nothing until it is executed or enqueued.
 */
package com.ixrovio.dating.basic.http;

import com.ixrovio.dating.basic.model.BlockUsersResBean;
import com.ixrovio.dating.basic.model.FeedbackBean;
import com.ixrovio.dating.basic.profiles.respanse.PrivateAccessRes;
import com.ixrovio.dating.basic.response.CanVerifyRes;
import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.response.BaseRes;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Map values are typed Object so strings and integers can share one map; Retrofit turns each value
 * into text before encoding, so age 25 goes out as "25".
 */
public interface HttpApiService {

    /*
     * 验证邮箱
     * */
    @FormUrlEncoded
    @POST("app/profile/validate_email")
    Call<BaseRes> validateEmail(@FieldMap Map<String, Object> map);


    /*
     * 注册
     * */
    @FormUrlEncoded
    @POST("app/profile/register")
    Call<LoginResBean> register(@FieldMap Map<String, Object> map);

    //post feedback
    @FormUrlEncoded
    @POST("app/profile/feedback")
    Call<BaseRes> postFeedback(@FieldMap Map<String, Object> map);

    /*
     * 获取用户的反馈结果
     * */
    @GET("app/feedback/{id}")
    Call<FeedbackBean> getFeedback(@Path("id") String id);

    /*
     * 获取黑名单
     * */
    @GET("app/contacts/get_blocked_list")
    Call<BlockUsersResBean> getBlockList(@QueryMap Map<String, Object> map);

    /**
     * Request my access list -- 获取要求查看我的私密照的列表
     */
    @GET("app/photo/get_request_my_access_list")
    Call<PrivateAccessRes> getRequestMyAccessList(@QueryMap Map<String, Object> map);

    /**
     * My requested access list -- 获取我请求查看对方私密照的列表
     */
    @GET("app/photo/get_my_requested_access_list")
    Call<PrivateAccessRes> getMyRequestedAccessList(@QueryMap Map<String, Object> map);

    /*
     * 允许该用户可以查看你的私密图片
     * */
    @FormUrlEncoded
    @POST("app/photo/share_private_photo")
    Call<BaseRes> sharePrivatePhoto(@FieldMap Map<String, Object> map);

    //删除要求查看我的私密照列表
    @FormUrlEncoded
    @POST("app/photo/delete_access_request")
    Call<BaseRes> deleteAccessRequest(@FieldMap Map<String, Object> map);

    /*
     * 注销功能
     * */
    @FormUrlEncoded
    @POST("app/profile/remove")
    Call<BaseRes> deleteAccount(@FieldMap Map<String, Object> map);

    /*
     * 忘记密码
     * */
    @FormUrlEncoded
    @POST("app/profile/forget_password")
    Call<BaseRes> forgetPassword(@FieldMap Map<String, Object> map);

    /*
     * 是否审核照片功能
     * */
    @GET("app/photo/can_verify")
    Call<CanVerifyRes> canVerify();

}
