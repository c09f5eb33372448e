/*
 * Converts between Smack chat messages and the app's MessageBean, and resolves the profile of a
 * message's other party. Incoming messages pass through parserMessage, which reads sender,
 * receiver and type through MessageParserService. Outgoing ones pass through
 * convertMessageBeanToMessage, which attaches client id, message type and client type extensions.
 * getOrSaveProfileBean checks the local profile table first and falls back to a blocking network
 * fetch, then stores the result.
 */
package com.ixrovio.dating.message.utils;

import com.ixrovio.dating.message.MessageParserService;
import com.ixrovio.dating.message.model.ConversationBean;
import com.ixrovio.dating.message.model.MessageBean;
import com.ixrovio.dating.message.xmpp.MessageType;
import com.ixrovio.dating.message.xmpp.extension.ClientIDExtension;
import com.ixrovio.dating.message.xmpp.extension.ClientTypeExtension;
import com.ixrovio.dating.message.xmpp.extension.TypeExtension;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.greendao.service.ProfileBeanDBService;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.GetProfileRes;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jivesoftware.smack.packet.Message;

import retrofit2.Call;

public class MessageUtils {

    public static MessageBean parserMessage(Message message) {
        MessageBean messageBean = new MessageBean();
        messageBean.setBody(message.getBody());
        // Parsed messages start with send state 1, the same value ChatPresent assigns on a
        // chat-type receipt.
        messageBean.setSendState(1);
        MessageParserService parserService = MessageParserService.getInstance();
        messageBean.setFromId(parserService.getSenderID(message));
        messageBean.setToId(parserService.getReceiverID(message));
        messageBean.setType(parserService.getType(message));

        return messageBean;
    }

    public static ProfileBean getOrSaveProfileBean(MessageBean messageBean) {
        ProfileBean myProfile = BaseApp.getInstance().getMyProfile();
        if (null == myProfile) {
            return null;
        }

        // the other party of the conversation
        Long masterId = null;
        // The other party is whichever of sender or receiver is not the current user. For example,
        // if my id is 7, a message from 12 to 7 gives 12. If neither side is me, masterId stays
        // null and the method returns null.
        if (messageBean.getToId() == myProfile.getId()) {
            masterId = messageBean.getFromId();
        } else if (messageBean.getFromId() == myProfile.getId()) {
            masterId = messageBean.getToId();
        }

        if (masterId == null || masterId == 0) {
            return null;
        }

        ProfileBean masterProfileBean = ProfileBeanDBService.getProfilesById(masterId);
        if (masterProfileBean == null) {
            // execute() blocks the calling thread for the whole request, so this belongs off
            // Android's main thread. An IOException is printed and leaves masterProfileBean null,
            // so nothing is saved.
            Call<GetProfileRes> profilesBasic = RestClient.getProfilesBasic("" + masterId);
            try {
                GetProfileRes profileRes = profilesBasic.execute().body();
                masterProfileBean = profileRes == null ? null : profileRes.getRes();
                // When the profile's status is not 1, its id is overwritten with the requested one
                // before saving, so the stored profile carries the id it was asked for under.
                if (masterProfileBean != null && masterProfileBean.getStatus() != 1) {
                    masterProfileBean.setId(masterId);
                }
                if (masterProfileBean != null) {
                    ProfileBeanDBService.insertOrUpdate(masterProfileBean);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return masterProfileBean;
    }

    public static boolean isSupport(ConversationBean contactBean) {
        if (contactBean == null) {
            return false;
        }
        return contactBean.getStatus() == -1;
    }

    public static Message convertMessageBeanToMessage(@NotNull MessageBean messageBean) {
        Message message = new Message();
        message.setType(Message.Type.chat);
        message.setBody(messageBean.getBody());
        ClientIDExtension clientIDExtension = new ClientIDExtension();
        // The client id carries the bean's id, and ChatPresent.onEventReceipts compares a
        // receipt's cId against that same id.
        clientIDExtension.setCID(messageBean.getId());
        message.addExtension(clientIDExtension);
        TypeExtension typeExtension = new TypeExtension();
        typeExtension.setType(MessageType.getTYPE(messageBean.getType()).toString());
        message.addExtension(typeExtension);
        ClientTypeExtension clientTypeExtension = new ClientTypeExtension();
        clientTypeExtension.setClientType("Android");
        message.addExtension(clientTypeExtension);
        return message;
    }

    public static boolean isSendFailed(@NotNull MessageBean messageBean) {
        return messageBean == null;
    }
}
