/*
 * Callbacks that a contacts screen implements: IM login progress, results of refreshing and paging
 * contacts, a redraw request, and deleting or opening a conversation.
 */
package com.ixrovio.dating.message.mvp;

import com.ixrovio.dating.message.model.ConversationBean;

public interface IContactView {
    void showIMLogged();

    void showIMLogging();

    void showIMFailed();

    void refreshContactsSuccess();

    void refreshContactsFailed();

    void loadMoreContactsSuccess();

    void loadMoreContactsFailed();

    void notifyChange();

    void deleteConversation(ConversationBean conversationBean);

    void openChat(ConversationBean conversationBean);
}
