/*
 * Presents one chat screen. It keeps the chat partner's profile and the in-memory message list,
 * forwards outgoing messages to IMService, and turns bus events into view updates. init has to run
 * before any method or event handler that matches on profileBean.getId(), because that field
 * starts out null. Incoming events are filtered to the current partner. Each one then appends to
 * mDatas, replaces an entry or changes an entry's send state, and the view is told to redraw.
 * close marks the partner's messages as read and unregisters this object from the bus.
 */
package com.ixrovio.dating.message.mvp;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.message.IMService;
import com.ixrovio.dating.message.event.EventDBMessageBeanAdd;
import com.ixrovio.dating.message.event.EventDBMessageBeanUpdate;
import com.ixrovio.dating.message.event.EventMessageReceipts;
import com.ixrovio.dating.message.event.EventUpgrade;
import com.ixrovio.dating.message.model.ConversationBean;
import com.ixrovio.dating.message.model.MessageBean;
import com.ixrovio.dating.message.utils.MessageDraftUtils;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.rxbus.event.NetworkChangeEvent;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;

import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;
import java.util.List;

public class ChatPresent {
    public static final String PROMPT_TYPE_NETWORK = "prompt_type_network";
    public static final String PROMPT_TYPE_UPGRADE = "prompt_type_upgrade";
    private IChatView chatView;
    private ConversationBean messageContactBean = null;
    /**
     * The list grows through appends in onEventMessageBeanAdd. The view receives this same list
     * object in initChatHistory, so its reference sees later changes unless it copies the list.
     */
    private List<MessageBean> mDatas = new ArrayList<>();
    private int pageSize = 8;
    private ProfileBean profileBean = null;
    private int pageNum = 0;

    public ChatPresent(IChatView chatView) {
        this.chatView = chatView;
    }

    public void init(ProfileBean profileBean) {
        this.profileBean = profileBean;
        chatView.initImUserSuccess(profileBean);
        initChatHistory();
    }

    private void initChatHistory() {
        chatView.initMessageHistorySuccess(mDatas);
    }

    public void loadMoreChatHistory() {
        pageNum++;
        chatView.notifyDataChange();
    }

    public ProfileBean getChatUser() {
        return profileBean;
    }

    public void resendMsg(MessageBean messageBean) {
        // reset the send state before sending again
        messageBean.setSendState(-2);
        sendMessage(messageBean);
    }

    public void sendMessage(MessageBean messageBean) {
        if (messageBean != null) {
            // The callbacks only relay the sending and failure states to the view. The view is
            // told about a new message right after dispatch, without waiting for either callback.
            IMService.getInstance().sendMessage(messageBean, new IMService.SendMessageCallBack() {
                @Override
                public void sendingMessage() {
                    chatView.sendingMessage();
                }

                @Override
                public void sendFailure() {
                    chatView.sendMessageFailure();
                }
            });
            updateContactData(messageBean);
            chatView.newIncomingMessage();
        }
    }

    public void recall(MessageBean messageBean) {

    }

    public String getDraft() {
        // Drafts are keyed by the partner id as a string; for example, id 42 is looked up under
        // "42".
        return MessageDraftUtils.fetch("" + profileBean.getId());
    }

    public void cancelChatUserNotifications() {
        NotificationManager nm = (NotificationManager) BaseApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the partner id narrowed to int, so only its low 32 bits count.
        // For example, an id of 4294967297 cancels notification 1.
        nm.cancel((int) profileBean.getId());
    }

    private void updateContactData(MessageBean messageBean) {

    }

    public boolean isSupport() {
        return false;
    }

    public void clearUnread() {
        IMService.getInstance().markUnReadMessageAsRead(profileBean.getId());
    }

    public void onPromptClick(Context context, String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }

        // Only PROMPT_TYPE_NETWORK has an action, which is opening the system Wi-Fi settings. Any
        // other type, PROMPT_TYPE_UPGRADE included, returns without doing anything.
        if (type.equals(PROMPT_TYPE_NETWORK)) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            context.startActivity(intent);
            return;
        }
    }

    @Subscribe
    public void onEventMessageBeanAdd(EventDBMessageBeanAdd eventDBMessageBeanAdd) {
        if (eventDBMessageBeanAdd == null || eventDBMessageBeanAdd.getMessageBean() == null) {
            return;
        }

        // A message belongs to this chat when the partner is its sender or its receiver; all other
        // messages on the bus are ignored.
        if (eventDBMessageBeanAdd.getMessageBean().getFromId() == profileBean.getId() || eventDBMessageBeanAdd.getMessageBean().getToId() == profileBean.getId()) {
            mDatas.add(eventDBMessageBeanAdd.getMessageBean());
            chatView.newIncomingMessage();
        }
    }

    @Subscribe
    public void onEventDBMessageBeanUpdate(EventDBMessageBeanUpdate eventDBMessageBeanUpdate) {
        if (eventDBMessageBeanUpdate == null || eventDBMessageBeanUpdate.getMessageBean() == null) {
            return;
        }

        if (eventDBMessageBeanUpdate.getMessageBean().getFromId() == profileBean.getId() || eventDBMessageBeanUpdate.getMessageBean().getToId() == profileBean.getId()) {
            // The scan runs from the end of the list, where appends place new messages, and
            // replaces only the first entry with a matching id. The view is redrawn even when no
            // entry matched.
            for (int i = mDatas.size() - 1; i >= 0; i--) {
                if (mDatas.get(i) != null && mDatas.get(i).getId().equals(eventDBMessageBeanUpdate.getMessageBean().getId())) {
                    mDatas.set(i, eventDBMessageBeanUpdate.getMessageBean());
                    break;
                }
            }

            chatView.notifyDataChange();
        }
    }

    @Subscribe
    public void onEventReceipts(EventMessageReceipts eventMessageReceipts) {
        if (eventMessageReceipts == null) {
            return;
        }

        // A receipt from the current chat user marks the message its cId names.
        if (eventMessageReceipts.getsId() == profileBean.getId()) {
            for (int i = mDatas.size() - 1; i >= 0; i--) {
                MessageBean messageBean = mDatas.get(i);
                if (messageBean != null && messageBean.getId().equals(eventMessageReceipts.getcId())) {
                    // A receipt of type chat sets the state to 1, and any other type sets it to
                    // -1. For example, a receipt of type error marks the message -1.
                    messageBean.setSendState(eventMessageReceipts.getType() == Message.Type.chat ? 1 : -1);
                    break;
                }
            }

            chatView.notifyDataChange();
        }
    }

    @Subscribe
    public void onEventUpgrade(EventUpgrade eventUpgrade) {
        if (eventUpgrade == null) {
            return;
        }

        // This handler always passes 0, while onUserUpgradeEvent passes the event's gold value.
        chatView.showUpgrade(0);
    }

    @Subscribe
    public void onUserUpgradeEvent(UserUpgradeEvent userUpgradeEvent) {
        if (userUpgradeEvent == null) {
            return;
        }

        chatView.showUpgrade(userUpgradeEvent.gold);
    }

    public void close() {
        // Unread messages are cleared before unregistering, and that step needs profileBean to be
        // set. An exception from unregister is printed rather than escaping close.
        clearUnread();
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEventBlockChanged(BlockChangedEvent event) {
        if (event.getUserID() == profileBean.getId()) {
            // The block state is stored as 1 or 0 on the held profile object, and then the view is
            // told to re-read it.
            profileBean.setBlockedByMe(event.isBlocked() ? 1 : 0);
            chatView.blockChanged();
        }
    }

    @Subscribe
    public void onNetworkChangeEvent(NetworkChangeEvent networkChangeEvent) {
        if (networkChangeEvent == null) {
            return;
        }

        chatView.onNetworkChanged(networkChangeEvent.isConnected);
    }
}
