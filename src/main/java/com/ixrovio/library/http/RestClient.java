/*
 * Builds one shared Retrofit ApiService over a timeout-configured OkHttp client and wraps its
 * endpoints in static methods that assemble request parameter maps. getClient creates the service
 * the first time any wrapper runs, using the shared httpClient and builder fields, so changes to
 * those builders count only if made before that first call. Most wrappers put a key into the map
 * only when its value is non-empty or positive, so a missing value is left out of the request
 * instead of being sent blank or as zero. Each wrapper returns a Retrofit Call that the caller
 * still has to execute or enqueue.
 */
package com.ixrovio.library.http;

import android.text.TextUtils;

import com.ixrovio.library.constant.HttpConstant;
import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.model.MatchResBean;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.response.GetPhotosRes;
import com.ixrovio.library.response.GetProfileRes;
import com.ixrovio.library.response.GetSystemSettingsRes;
import com.ixrovio.library.response.NoticeResBean;
import com.ixrovio.library.response.PostPhotoRes;
import com.ixrovio.library.response.UnreadMsgRes;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;

public class RestClient {

    /**
     * Timeouts in seconds, applied with TimeUnit.SECONDS below: 15 s to connect and to write, 30 s
     * to read.
     */
    private static final int DEFAULT_WRITE_TIMEOUT = 15;
    private static final int DEFAULT_CONNECT_TIMEOUT = 15;
    private static final int DEFAULT_READ_TIMEOUT = 30;

    /**
     * Created on first use by getClient; volatile so the double-checked locking there lets other
     * threads see a fully built service.
     */
    private static volatile ApiService apiService;
    /**
     * Shared, mutable builder: every createHttpService call adds an interceptor to it and builds a
     * client from it, so every service created here gets these timeouts and all interceptors added
     * so far.
     */
    public static OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
            .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)//连接超时
            .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)//读取超时
            .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS);//写入超时

    //统一配置retrofit
    public static Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl(HttpConstant.BASE_URL)
            .addConverterFactory(FastJsonConverterFactory.create());

    /**
     * The unsynchronized check skips the lock once the service exists, and the second check inside
     * the lock stops two threads that both saw null from each building a service.
     */
    public static ApiService getClient() {

        if (apiService == null) {
            synchronized (ApiService.class) {
                if (apiService == null) {
                    apiService = createHttpService(ApiService.class, builder);
                }
            }
        }
        return apiService;
    }

    /**
     * Adds a logging interceptor set to Level.NONE to the shared httpClient, builds an
     * OkHttpClient from it, sets that client on the given Retrofit builder and creates the service
     * proxy; the passed builder is changed in place.
     */
    public static <S> S createHttpService(Class<S> serviceClass, Retrofit.Builder builder) {
        LoggingInterceptor httpLoggingInterceptor = new LoggingInterceptor();
        httpLoggingInterceptor.setLevel(LoggingInterceptor.Level.NONE);
        httpClient.addInterceptor(httpLoggingInterceptor);
        return builder.client(httpClient.build()).build().create(serviceClass);
    }

    /**
     * Returns a copy of client whose TLS uses an SSLContext built on the platform's default X509
     * trust manager, because a factory initialised with a null KeyStore uses the system trust
     * store. If no X509TrustManager is found, or any step throws, the original client is returned
     * unchanged.
     */
    public static OkHttpClient getTrustAllSSLClient(OkHttpClient client) {
        try {
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);

            X509TrustManager defaultTrustManager = null;
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
            if (defaultTrustManager == null) {
                return client;
            }

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{defaultTrustManager}, new SecureRandom());

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            // newBuilder keeps all of the client's other settings, so only the socket factory and
            // trust manager differ in the returned client.
            final OkHttpClient.Builder builder = client.newBuilder();
            builder.sslSocketFactory(sslSocketFactory, defaultTrustManager);
            return builder.build();
        } catch (Exception e) {
            return client;
        }
    }

    public static Call<LoginResBean> login(Map<String, Object> params) {
        // The map is passed to the service exactly as given, with no filtering.
        return getClient().login(params);
    }

    /**
     * 退出
     *
     * @return
     */
    public static Call<BaseRes> logout() {
        return getClient().logout();
    }

    /**
     * 添加图片
     *
     * @param photoBean
     * @return
     */
    public static Call<PostPhotoRes> uploadPhoto(PhotoBean photoBean) {
        // An empty storage key, image URL or type is left out, but is_main_photo is always sent; a
        // null photoBean throws NullPointerException at the first getter.
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(photoBean.getStorageKey()))
            params.put("storage_key", photoBean.getStorageKey());
        if (!TextUtils.isEmpty(photoBean.getImageUrl()))
            params.put("image_url", photoBean.getImageUrl());
        params.put("is_main_photo", photoBean.getIsMainPhoto());
        if (!TextUtils.isEmpty(photoBean.getType()))
            params.put("type", photoBean.getType());
        return getClient().uploadPhoto(params);
    }

    /**
     * 删除图片
     *
     * @param storage_key
     * @return
     */
    public static Call<BaseRes> deletePicture(String storage_key) {
        Map<String, Object> params = new HashMap<>();
        // With an empty storage_key, the request is still sent, with an empty parameter map.
        if (!TextUtils.isEmpty(storage_key))
            params.put("storage_key", storage_key);
        return getClient().deletePicture(params);
    }

    /**
     * 设置头像
     */
    public static Call<BaseRes> setMainPhoto(String image_url) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(image_url))
            params.put("image_url", image_url);
        return getClient().setMainPhoto(params);
    }

    public static Call<BaseRes> postPrivatePhotoRequest(String request_id) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(request_id))
            params.put("request_id", request_id);
        return getClient().postPrivatePhotoRequest(params);
    }

    /**
     * 屏蔽用户
     *
     * @param blocked_id 用户ID
     * @return
     */
    public static Call<BaseRes> blockUser(long blocked_id) {
        Map<String, Object> params = new HashMap<>();
        // Ids of 0 or below are left out, so blockUser(0) sends an empty parameter map.
        if (blocked_id > 0)
            params.put("blocked_id", blocked_id);
        return getClient().blockUser(params);
    }

    /**
     * 取消屏蔽
     *
     * @param blocked_id
     * @return
     */
    public static Call<BaseRes> unblock(long blocked_id) {
        Map<String, Object> params = new HashMap<>();
        // Same id rule as blockUser: unblock(0) sends no blocked_id.
        if (blocked_id > 0)
            params.put("blocked_id", blocked_id);
        return getClient().unblock(params);
    }

    /**
     * 举报
     *
     * @return
     */
    public static Call<BaseRes> reportUser(String user_id, String reason) {
        Map<String, Object> params = new HashMap<>();
        // The user id is sent under the key report_id, not user_id.
        if (!TextUtils.isEmpty(user_id))
            params.put("report_id", user_id);

        if (!TextUtils.isEmpty(reason))
            params.put("reason", reason);
        return getClient().reportUser(params);
    }

    /**
     * 更新个人资料
     *
     * @param params
     * @return
     */
    public static Call<BaseRes> updateProfiles(Map<String, Object> params) {
        return getClient().updateProfiles(params);
    }

    /**
     * 更新邮箱
     *
     * @param params
     * @return
     */
    public static Call<BaseRes> updateEmail(Map<String, Object> params) {
        return getClient().updateEmail(params);
    }

    /**
     * 更新资料
     *
     * @param key
     * @param value
     * @return
     */
    public static Call<BaseRes> updateProfiles(String key, String value) {
        Map<String, Object> params = new HashMap<>();
        // Both key and value must be non-empty, or an empty map goes to the map overload; for
        // example updateProfiles("city", "") sends no fields.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
            params.put(key, value);
        return updateProfiles(params);
    }

    /**
     * 用户详细资料
     *
     * @param user_id
     * @return
     */
    public static Call<GetProfileRes> getProfilesDetails(long user_id) {
        return getClient().getProfilesDetails(user_id);
    }

    /**
     * UserView个人基本资料
     *
     * @param user_id
     * @return
     */
    public static Call<GetProfileRes> getProfilesBasic(String user_id) {
        return getClient().getProfilesBasic(user_id);
    }

    /**
     * 刷新 Token
     *
     * @param token
     * @return
     */
    public static Call<BaseRes> refreshToken(String token) {
        Map<String, Object> params = new HashMap<>();
        // An empty token sends the refresh request with no token field.
        if (!TextUtils.isEmpty(token))
            params.put("token", token);
        return getClient().refreshToken(params);
    }

    /**
     * 喜欢
     *
     * @param liked_id
     * @return
     */
    public static Call<MatchResBean> likeProfile(long liked_id) {
        Map<String, Object> params = new HashMap<>();
        if (liked_id > 0)
            params.put("liked_id", liked_id);
        return getClient().likeProfile(params);
    }

    /**
     * 取消喜欢
     *
     * @param liked_id
     * @return
     */
    public static Call<BaseRes> unlikeProfile(long liked_id) {
        // Same as the two-argument form with isLikeMe false, so is_like_me is sent as 0.
        return unlikeProfile(liked_id, false);
    }

    /**
     * 取消喜欢
     *
     * @param liked_id
     * @return
     */
    public static Call<BaseRes> unlikeProfile(long liked_id, boolean isLikeMe) {
        Map<String, Object> params = new HashMap<>();
        if (liked_id > 0)
            params.put("liked_id", liked_id);
        // is_like_me is always present, as 1 or 0, even when liked_id was left out.
        params.put("is_like_me", isLikeMe ? 1 : 0);
        return getClient().unlikeProfile(params);
    }

    /**
     * 取消匹配
     *
     * @param liked_id
     * @return
     */
    public static Call<BaseRes> unmatched(long liked_id) {

        Map<String, Object> params = new HashMap<>();
        // The match is identified by the key liked_id, and ids of 0 or below are left out.
        if (liked_id > 0)
            params.put("liked_id", liked_id);
        return getClient().unmatched(params);
    }

    public static Call<NoticeResBean> getNotice() {
        return getClient().getNotice();
    }

    /**
     * 系统设置
     *
     * @return
     */
    public static Call<GetSystemSettingsRes> getSystemSettings() {
        return getClient().getSystemSettings();
    }

    /**
     * 获取照片列表
     *
     * @return
     */
    public static Call<GetPhotosRes> getPhotoList(String isApproved, String type) {
        Map<String, Object> params = new HashMap<>();
        // Each filter is sent only when non-empty, so getPhotoList("", "") sends no filters.
        if (!TextUtils.isEmpty(isApproved))
            params.put("is_approved", isApproved);
        if (!TextUtils.isEmpty(type))
            params.put("type", type);
        return getClient().getPhotoList(params);
    }

    /**
     * 获取未读消息
     *
     * @return
     */
    public static Call<UnreadMsgRes> getUnreadMsg() {
        return getClient().getUnreadMsg();
    }


    public static Call<BaseRes> doWink(String to_id, String type, int relate_task_type, int cost_scores) {
        // to_id and type are dropped when empty, and relate_task_type and cost_scores when 0 or
        // negative; for example doWink("42", "", 0, 5) sends only to_id and cost_scores=5.
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(to_id))
            params.put("to_id", to_id);
        if (!TextUtils.isEmpty(type))
            params.put("type", type);
        if (relate_task_type > 0)
            params.put("relate_task_type", relate_task_type);
        if (cost_scores > 0)
            params.put("cost_scores", cost_scores);
        return getClient().doWink(params);
    }
}
