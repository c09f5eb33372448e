/*
 * Retrofit declarations for the moments endpoints, turned into a working client by
 * RestClient.createHttpService. Requests that carry data in the body use @FormUrlEncoded with
 * @FieldMap. Reads use GET with @QueryMap, and the moment or user id is put into the {id} path
 * segment. Each method returns an unexecuted Call typed to the response wrapper that the JSON body
 * is parsed into.
 */
package com.ixrovio.dating.moments.http;

import com.ixrovio.dating.moments.model.MomentResBean;
import com.ixrovio.dating.moments.model.MomentsResBean;
import com.ixrovio.dating.moments.model.NoticeResBean;
import com.ixrovio.dating.moments.res.MomentsOperRes;
import com.ixrovio.library.response.BaseRes;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface HttpApiService {

    /**
     * 发布动态
     */
    @FormUrlEncoded
    @POST("app/moment/publish")
    Call<BaseRes> postMoment(@FieldMap Map<String, Object> paramsMap);

    /**
     * 获取所有动态列表
     */
    @GET("app/moment/get_moments")
    Call<MomentsResBean> getMomentsList(@QueryMap Map<String, Object> paramsMap);

    /**
     * 获取指定用户动态列表
     */
    @GET("app/moment/user/{id}")
    Call<MomentsResBean> getMomentsList(@Path("id") String profileId, @QueryMap Map<String, Object> paramsMap);

    /**
     * 获取动态详情
     */
    @GET("app/moment/{id}")
    Call<MomentResBean> getMomentById(@Path("id") String logId);

    /**
     * 删除指定动态
     */
    @POST("app/moment/delete/{id}")
    Call<BaseRes> deleteMoment(@Path("id") String logId);

    /**
     * 点赞动态
     */
    @FormUrlEncoded
    @POST("app/moment/vote/{id}")
    Call<BaseRes> voteMoment(@Path("id") String logId, @FieldMap Map<String, Object> paramsMap);


    /**
     * 撤销点赞
     */
    @POST("app/moment/revoke/{id}")
    Call<BaseRes> revokeMoment(@Path("id") String logId);

    /**
     * 获取点赞列表
     */
    @GET("app/moment/{id}/get_likes")
    Call<MomentsOperRes> getVoteList(@Path("id") String logId, @QueryMap Map<String, Object> paramsMap);

    /**
     * 评论动态
     */
    @FormUrlEncoded
    @POST("app/moment/comment/{id}")
    Call<BaseRes> commentMoment(@Path("id") String logId, @FieldMap Map<String, Object> paramsMap);

    /**
     * 获取评论列表
     */
    @GET("app/moment/{id}/get_comments")
    Call<MomentsOperRes> getCommentsList(@Path("id") String logId, @QueryMap Map<String, Object> paramsMap);

    /**
     * 获取通知列表
     */
    @GET("app/moment/get_notices")
    Call<NoticeResBean> getNoticeList(@QueryMap Map<String, Object> paramsMap);

}
