/*
 * Receives incoming Smack chat messages and turns each one into a MessageBean. It then resolves or
 * stores the sender's profile, shows a notification while the app is in the background, and posts
 * an add event on the bus. A single shared instance is handed out by getInstance.
 */
package com.ixrovio.dating.message.xmpp;

import com.ixrovio.dating.message.event.EventDBMessageBeanAdd;
import com.ixrovio.dating.message.model.MessageBean;
import com.ixrovio.dating.message.utils.MessageUtils;
import com.ixrovio.library.app.ExitApplication;
import com.ixrovio.library.app.LifeCycleHandler;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.utils.NotifyUtil;

import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.EntityBareJid;

/**
 * Chat message listener.
 */
public class ChatMessageListener implements IncomingChatMessageListener {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance.
     */
    private volatile static ChatMessageListener mInstance;

    private ChatMessageListener() {
    }

    /**
     * Locks only when no instance exists yet, then checks again inside the lock so two threads
     * can't both create one.
     */
    static public ChatMessageListener getInstance() {
        if (null == mInstance) {
            synchronized (ChatMessageListener.class) {
                if (null == mInstance) {
                    mInstance = new ChatMessageListener();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void newIncomingMessage(EntityBareJid from, Message message, Chat chat) {
        // Error-type stanzas and messages without a body are dropped before parsing.
        if (message != null && message.getType() != Message.Type.error) {
            if (message.getBody() == null) {
                return;
            }
            processMessage(message);
        }
    }

    private void processMessage(Message message) {
        final MessageBean messageBean = MessageUtils.parserMessage(message);

        // The profile is resolved before notifying, so the notification can show the sender's
        // name.
        ProfileBean profileBean = MessageUtils.getOrSaveProfileBean(messageBean);

        showNotification(profileBean, messageBean);

        // The event is posted whether or not a notification was shown.
        BusProvider.getInstance().post(new EventDBMessageBeanAdd(messageBean));

    }

    /**
     * 显示通知栏消息
     */
    private void showNotification(ProfileBean profileBean, MessageBean messageBean) {
        // A notification is made only when the app is backgrounded and both beans are non-null.
        if (LifeCycleHandler.isApplicationBroughtToBackground() && messageBean != null && profileBean != null) {
            createNotice(messageBean, profileBean);
        }
    }

    /**
     * 创建通知栏消息
     */
    private void createNotice(MessageBean messageBean, ProfileBean profileBean) {
        // No notification is shown while the current activity's class name contains
        // "SignPhotoActivity".
        if (ExitApplication.getInstance() != null && ExitApplication.getInstance().currentActivity() != null
                && ExitApplication.getInstance().currentActivity().getComponentName().getClassName().contains("SignPhotoActivity")) {
            return;
        }
        // The sender id is passed as a string. An empty name and gender "-1" are used if there is
        // no profile, a case the caller already rules out.
        NotifyUtil.showNotification("" + messageBean.getFromId(), profileBean != null ? profileBean.getName() : "", null, profileBean != null ? profileBean.getGender() : "-1", 1000);
    }

}
