/*
 * Declares the Retrofit endpoints of the messaging API as paths relative to the base URL of the
 * client that RestClient builds. The conversation-list, permission and message-list lookups are
 * GETs, and each map entry becomes a query parameter. Delete and update are POSTs that place the
 * profile id in the path.
 */
package com.ixrovio.dating.message.http;

import com.ixrovio.dating.message.model.CanMessageResBean;
import com.ixrovio.dating.message.model.ConversationResBean;
import com.ixrovio.dating.message.model.MessageResBean;
import com.ixrovio.library.response.BaseRes;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface HttpApiService {
    @GET("app/message/get_conversation_list")
    Call<ConversationResBean> getConversationList(@QueryMap Map<String, Object> param);

    @POST("app/message/delete_conversation/{id}")
    Call<BaseRes> deleteConversation(@Path("id") String toProfileId);

    @POST("app/message/update_conversation/{id}")
    Call<BaseRes> updateConversation(@Path("id") String toProfileId);

    @GET("app/message/can_message")
    Call<CanMessageResBean> canMessage(@QueryMap Map<String, Object> param);

    @GET("app/message/get_messages_list")
    Call<MessageResBean> getMessageList(@QueryMap Map<String, Object> param);
}
