/*
 * Builds request parameters for the messaging endpoints and passes them to one lazily created
 * Retrofit service. Each static wrapper maps its arguments to a query map or path value and
 * returns a Call that has not been run yet, so the caller chooses to execute or enqueue it. Every
 * wrapper gets the service through getClient, which creates it on first use from RestClient's
 * shared builder.
 */
package com.ixrovio.dating.message.http;

import android.text.TextUtils;

import com.ixrovio.dating.message.model.CanMessageResBean;
import com.ixrovio.dating.message.model.ConversationResBean;
import com.ixrovio.dating.message.model.MessageResBean;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.response.BaseRes;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class HttpApiClient {
    /**
     * Declared volatile so a thread that reads a non-null value also sees the fully built service.
     */
    private static volatile HttpApiService httpApiService = null;

    public static HttpApiService getClient() {
        if (httpApiService == null) {
            // The second null check, made while holding the lock, stops two first callers that
            // race here from each creating a service.
            synchronized (RestClient.class) {
                if (httpApiService == null) {
                    httpApiService = RestClient.createHttpService(HttpApiService.class, RestClient.builder);
                }
            }
        }
        return httpApiService;
    }

    public static Call<ConversationResBean> getConversationList(int pageNum, int pageSize) {
        Map<String, Object> param = new HashMap<>();
        // A negative value leaves the key out of the query, while zero is sent. For example,
        // getConversationList(-1, 20) sends only page_size=20.
        if (pageNum > -1) {
            param.put("page_num", pageNum);
        }
        if (pageSize > -1) {
            param.put("page_size", pageSize);
        }
        return getClient().getConversationList(param);
    }

    public static Call<BaseRes> deleteConversation(String toProfileId) {
        return getClient().deleteConversation(toProfileId);
    }

    public static Call<BaseRes> updateConversation(String toProfileId) {
        return getClient().updateConversation(toProfileId);
    }

    public static Call<CanMessageResBean> canMessage(String toProfileId) {
        Map<String, Object> param = new HashMap<>();
        // A null or empty id leaves profile_id out rather than sending an empty value.
        if (!TextUtils.isEmpty(toProfileId)) {
            param.put("profile_id", toProfileId);
        }
        return getClient().canMessage(param);
    }

    public static Call<MessageResBean> getMessageList(String toProfileId, int pageNum, int pageSize) {
        Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(toProfileId)) {
            param.put("profile_id", toProfileId);
        }
        if (pageNum > -1) {
            param.put("page_num", pageNum);
        }
        if (pageSize > -1) {
            param.put("page_size", pageSize);
        }
        return getClient().getMessageList(param);
    }
}
