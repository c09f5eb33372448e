/*
 * Contract for a messaging service: server connection and status, contact and unread counts, IM
 * token refresh, clearing the user, opening a chat and sending a message through a listener.
 */
package com.ixrovio.library.manager;

import android.content.Context;
import android.os.Bundle;

import com.ixrovio.library.listener.OnSendMessage;

public interface IMessageManager {
    void connectServer();

    void disconnectServer();

    boolean isConnectedServer();

    long getDistinctContactCnt();

    void deleteAllUser();

    long getAllUnreadMessage();

    void refreshIMToken(Context context , String imUserId);

    void clearCurrentUser();

    void startChat(Context context, String toUserId, String toUserName, Bundle extras);

    void sendMsg(String toUser, String content, String source, OnSendMessage onSendMessage);
}
