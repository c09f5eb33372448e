/*
 * Implements the library's message-manager contract using two singletons. IMService owns the
 * connection state. CurrentUserDBManager holds the stored current user, which clearCurrentUser
 * wipes.
 */
package com.ixrovio.dating.message.manager;

import android.content.Context;
import android.os.Bundle;

import com.ixrovio.dating.message.IMService;
import com.ixrovio.library.greendao.helper.CurrentUserDBManager;
import com.ixrovio.library.listener.OnSendMessage;
import com.ixrovio.library.manager.IMessageManager;

public class MessageManagerImp implements IMessageManager {
    @Override
    public boolean isConnectedServer() {
        return IMService.getInstance().isConnectedServer();
    }

    @Override
    public void connectServer() {
        // Login starts only while isConnectedServer reports false, so calling this on a connected
        // session does nothing.
        if (!isConnectedServer()) {
            IMService.getInstance().loginInIM();
        }
    }

    @Override
    public void disconnectServer() {
        IMService.getInstance().closeConnection();
    }

    @Override
    public void refreshIMToken(Context context, String token) {
    }

    @Override
    public void startChat(Context context, String receiverId, String userName, Bundle extra) {
    }

    @Override
    public void deleteAllUser() {
    }

    @Override
    public long getAllUnreadMessage() {
        return 0;
    }

    @Override
    public long getDistinctContactCnt() {
        return 0;
    }

    @Override
    public void sendMsg(String receiverId, String receiverName, String content, OnSendMessage sendMessage) {
    }

    @Override
    public void clearCurrentUser() {
        // Order matters here: the last user is cleared through the live instance before
        // destroyInstance releases it.
        CurrentUserDBManager.getInstance().clearLastUser();
        CurrentUserDBManager.destroyInstance();
    }
}
