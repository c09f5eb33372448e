/*
 * Static helpers that turn plain arguments into request-parameter maps and hand them to one shared
 * Retrofit service for the moments API. Each helper drops empty or null strings and negative page
 * values, so those parameters are left out of the request rather than sent blank. Every helper
 * goes through getClient(), which builds the service on first use and then reuses it. The returned
 * Call is not executed here; the caller decides whether to run it synchronously or enqueue it.
 */
package com.ixrovio.dating.moments.http;

import android.text.TextUtils;

import com.ixrovio.dating.moments.model.MomentResBean;
import com.ixrovio.dating.moments.model.MomentsResBean;
import com.ixrovio.dating.moments.model.NoticeResBean;
import com.ixrovio.dating.moments.res.MomentsOperRes;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.response.BaseRes;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class HttpApiClient {

    /**
     * Volatile so that a thread reading the field outside the lock sees a fully built service,
     * which double-checked locking in getClient() depends on.
     */
    private static volatile HttpApiService httpApiService = null;

    /**
     * Double-checked locking: the first null check skips the lock once the service exists, and the
     * second check inside the lock stops two threads that both saw null from creating two
     * services.
     */
    public static HttpApiService getClient() {
        if (httpApiService == null) {
            synchronized (HttpApiService.class) {
                if (httpApiService == null) {
                    httpApiService = RestClient.createHttpService(HttpApiService.class, RestClient.builder);
                }
            }
        }
        return httpApiService;
    }

    /**
     * Both fields are optional; with content "hi" and images empty, only content=hi is
     * form-encoded.
     */
    public static Call<BaseRes> postMoment(String content, String images) {
        Map<String, Object> paramsMap = new HashMap<>();
        if (!TextUtils.isEmpty(content)) {
            paramsMap.put("content", content);
        }
        if (!TextUtils.isEmpty(images)) {
            paramsMap.put("images", images);
        }
        return getClient().postMoment(paramsMap);
    }

    /**
     * A page value of -1 or lower is left out, while 0 is sent; for example, pageNum 0 and
     * pageSize -1 send only page_num=0. profile_id goes as a query parameter on the all-moments
     * endpoint.
     */
    public static Call<MomentsResBean> getMomentsList(String profileId, String filterGender, int pageNum, int pageSize) {
        Map<String, Object> paramsMap = new HashMap<>();
        if (pageNum > -1) {
            paramsMap.put("page_num", pageNum);
        }
        if (pageSize > -1) {
            paramsMap.put("page_size", pageSize);
        }
        if (!TextUtils.isEmpty(filterGender)) {
            paramsMap.put("filter_gender", filterGender);
        }
        if (!TextUtils.isEmpty(profileId)) {
            paramsMap.put("profile_id", profileId);
        }
        return getClient().getMomentsList(paramsMap);
    }

    public static Call<MomentResBean> getMomentById(String logId) {
        return getClient().getMomentById(logId);
    }

    public static Call<BaseRes> deleteMoment(String logId) {
        return getClient().deleteMoment(logId);
    }

    /**
     * The moment id fills the {id} path segment, and the owner id is an optional form field.
     */
    public static Call<BaseRes> voteMoment(String logId, String momentOwnerId) {
        Map<String, Object> paramsMap = new HashMap<>();
        if (!TextUtils.isEmpty(momentOwnerId)) {
            paramsMap.put("moment_owner_id", momentOwnerId);
        }
        return getClient().voteMoment(logId, paramsMap);
    }

    public static Call<BaseRes> revokeMoment(String logId) {
        return getClient().revokeMoment(logId);
    }

    /**
     * Same paging rule as getMomentsList: negative values are omitted and the moment id goes in
     * the path.
     */
    public static Call<MomentsOperRes> getVoteList(String logId, int pageNum, int pageSize) {
        Map<String, Object> paramsMap = new HashMap<>();
        if (pageNum > -1) {
            paramsMap.put("page_num", pageNum);
        }
        if (pageSize > -1) {
            paramsMap.put("page_size", pageSize);
        }
        return getClient().getVoteList(logId, paramsMap);
    }

    /**
     * Comment text and owner id are each sent only when non-empty, so an empty comment posts a
     * body without a comments field.
     */
    public static Call<BaseRes> commentMoment(String logId, String comments, String momentOwnerId) {
        Map<String, Object> paramsMap = new HashMap<>();
        if (!TextUtils.isEmpty(comments)) {
            paramsMap.put("comments", comments);
        }
        if (!TextUtils.isEmpty(momentOwnerId)) {
            paramsMap.put("moment_owner_id", momentOwnerId);
        }
        return getClient().commentMoment(logId, paramsMap);
    }

    public static Call<MomentsOperRes> getCommentsList(String logId, int pageNum, int pageSize) {
        Map<String, Object> paramsMap = new HashMap<>();
        if (pageNum > -1) {
            paramsMap.put("page_num", pageNum);
        }
        if (pageSize > -1) {
            paramsMap.put("page_size", pageSize);
        }
        return getClient().getCommentsList(logId, paramsMap);
    }

    /**
     * Notices are fetched only with paging parameters, under the same rule that omits negative
     * values.
     */
    public static Call<NoticeResBean> getNoticeList(int pageNum, int pageSize) {
        Map<String, Object> paramsMap = new HashMap<>();
        if (pageNum > -1) {
            paramsMap.put("page_num", pageNum);
        }
        if (pageSize > -1) {
            paramsMap.put("page_size", pageSize);
        }
        return getClient().getNoticeList(paramsMap);
    }
}
