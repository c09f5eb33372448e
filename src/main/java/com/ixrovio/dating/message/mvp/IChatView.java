/*
 * Only declares void callbacks, so a presenter pushes partner data, history, send results,
 * incoming messages, block and network changes to the screen and gets nothing back.
 */
package com.ixrovio.dating.message.mvp;

import com.ixrovio.dating.message.model.MessageBean;
import com.ixrovio.library.model.ProfileBean;

import java.util.List;

/**
 * What ChatPresent asks of a chat screen.
 */
public interface IChatView {
    void initImUserSuccess(ProfileBean profileBean);

    void initMessageHistorySuccess(List<MessageBean> messageBeans);

    void notifyDataChange();

    void sendingMessage();

    void sendMessageFailure();

    void newIncomingMessage();

    void showUpgrade(int gold);

    void blockChanged();

    void onNetworkChanged(boolean connected);
}
