/*
 * Static wrappers that turn page and id arguments into parameter maps and pass them to a single,
 * lazily built Retrofit HttpApiService. Each method returns a Call that has not started, so the
 * caller is left to enqueue and cancel it.
 */
package com.ixrovio.dating.contacts.http;

import com.ixrovio.dating.contacts.model.LikesResBean;
import com.ixrovio.dating.contacts.model.VisitorResBean;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.response.BaseRes;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class HttpApiClient {

    /**
     * volatile lets the double-checked lock in getClient publish a fully built service to other
     * threads.
     */
    private static volatile HttpApiService httpApiService;

    public static HttpApiService getClient() {
        if (httpApiService == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // building two services.
            synchronized (HttpApiService.class) {
                if (httpApiService == null) {
                    httpApiService = RestClient.createHttpService(HttpApiService.class, RestClient.builder);
                }
            }
        }
        return httpApiService;
    }

    public static Call<VisitorResBean> getVisitorList(int pageNum, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        // Values of 0 or less are left out of the query. Example: getVisitorList(0, 15) sends only
        // page_size=15.
        if (pageNum > 0) {
            params.put("page_num", pageNum);
        }
        if (pageSize > 0) {
            params.put("page_size", pageSize);
        }
        return getClient().getVisitorList(params);
    }

    public static Call<LikesResBean> getLikeMeList(int pageNum, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        // Here the cut-off is -1, so 0 is still sent. Example: getLikeMeList(0, 15) sends
        // page_num=0 and page_size=15.
        if (pageNum > -1) {
            params.put("page_num", pageNum);
        }
        if (pageSize > -1) {
            params.put("page_size", pageSize);
        }
        return getClient().getLikeMeList(params);
    }

    public static Call<LikesResBean> getMyLikesList(int pageNum, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        if (pageNum > -1) {
            params.put("page_num", pageNum);
        }
        if (pageSize > -1) {
            params.put("page_size", pageSize);
        }
        return getClient().getMyLikesList(params);
    }

    public static Call<LikesResBean> getMatchedList(int pageNum, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        if (pageNum > -1) {
            params.put("page_num", pageNum);
        }
        if (pageSize > -1) {
            params.put("page_size", pageSize);
        }
        return getClient().getMatchedList(params);
    }

    public static Call<BaseRes> delVisitor(long profileId) {
        Map<String, Object> params = new HashMap<>();
        // A profileId of 0 or less sends an empty form.
        if (profileId > 0) {
            params.put("profile_id", profileId);
        }
        return getClient().delVisitor(params);
    }
}
