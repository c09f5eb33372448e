/*
 * Manages one shared XMPP session through Smack. It builds a TCP connection from cached server
 * settings, logs the current profile in, wires the chat, stanza, connection and ping listeners,
 * and sends chats, read marks and presence over it. Connection state reaches the rest of the app
 * only as LOADING, SUCCESS or FAIL events posted on the bus. The connection field is shared state.
 * Login, re-login and close are queued on one single-thread executor, so they run one after
 * another, but loginInIMSync can also be called directly on the caller's thread. A failed ping
 * queues a re-login that discards the old connection first.
 */
package com.ixrovio.dating.message;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixrovio.dating.message.event.EventIMConnectionChange;
import com.ixrovio.dating.message.event.EventMessageReceipts;
import com.ixrovio.dating.message.model.MessageBean;
import com.ixrovio.dating.message.utils.MessageUtils;
import com.ixrovio.dating.message.xmpp.ChatMessageListener;
import com.ixrovio.dating.message.xmpp.CustomStanzaListener;
import com.ixrovio.dating.message.xmpp.XMPPConnectionListener;
import com.ixrovio.dating.message.xmpp.extension.ClientIDExtension;
import com.ixrovio.dating.message.xmpp.extension.ClientTypeExtension;
import com.ixrovio.dating.message.xmpp.extension.ExtraExtension;
import com.ixrovio.dating.message.xmpp.extension.ServerIDExtension;
import com.ixrovio.dating.message.xmpp.extension.TimeExtension;
import com.ixrovio.dating.message.xmpp.extension.TypeExtension;
import com.ixrovio.dating.message.xmpp.iq.ContactSendIQ;
import com.ixrovio.dating.message.xmpp.iq.DeleteContactSendIQ;
import com.ixrovio.dating.message.xmpp.iq.MarkAsReadSendIQ;
import com.ixrovio.dating.message.xmpp.provider.ClientIDProvider;
import com.ixrovio.dating.message.xmpp.provider.ClientTypeProvider;
import com.ixrovio.dating.message.xmpp.provider.ContactProvider;
import com.ixrovio.dating.message.xmpp.provider.DeleteContactProvider;
import com.ixrovio.dating.message.xmpp.provider.ExtraProvider;
import com.ixrovio.dating.message.xmpp.provider.ReceiptsProvider;
import com.ixrovio.dating.message.xmpp.provider.ServerIDProvider;
import com.ixrovio.dating.message.xmpp.provider.TimeProvider;
import com.ixrovio.dating.message.xmpp.provider.TypeProvider;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.model.SystemSettingsBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.utils.PackageUtils;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;

public class IMService implements PingFailedListener {
    private static volatile IMService mInstance;
    /**
     * Queued connection work runs here in submission order, so a queued close and a queued
     * re-login never overlap.
     */
    private ExecutorService singleThread;
    /**
     * Null until getConnection builds it. Close and re-login reset it to null so the next
     * getConnection builds a fresh one.
     */
    private XMPPTCPConnection connection;
    /**
     * One instance is reused, so each new connection gets the same object; the filter added at
     * login lets every stanza through to it.
     */
    private final CustomStanzaListener customStanzaListener = new CustomStanzaListener();
    public final static int IS_CONNECTION_LOADING = 1;
    public final static int IS_CONNECTION_SUCCESS = 2;
    public final static int IS_CONNECTION_FAIL = 3;
    /**
     * Milliseconds, given to each new connection as Smack's reply timeout.
     */
    private long replyTimeout;

    private IMService() {
        singleThread = Executors.newSingleThreadExecutor();
        connection = null;
        replyTimeout = 30000;
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first read see a fully
     * built instance.
     */
    public static IMService getInstance() {
        if (mInstance == null) {
            synchronized (IMService.class) {
                if (mInstance == null) {
                    mInstance = new IMService();
                }
            }
        }
        return mInstance;
    }

    public void loginInIM() {
        singleThread.submit(new Runnable() {
            @Override
            public void run() {
                loginInIMSync(0, null);
            }
        });
    }

    /**
     * Makes one login attempt and, on any exception, recurses with retryTimes plus one. Attempts 0
     * to 4 run, so there are at most five, and a call with 5 posts FAIL and calls loginFailure. A
     * null profile fails at once without connecting. Each outcome reaches the caller both as a bus
     * event and through the optional callback.
     */
    public void loginInIMSync(int retryTimes, final LoginIMCallBack callBack) {
        setConnectionState(IS_CONNECTION_LOADING);
        ProfileBean user = BaseApp.getInstance().getMyProfile();
        if (retryTimes > 4 || user == null) {
            if (callBack != null)
                callBack.loginFailure();
            setConnectionState(IS_CONNECTION_FAIL);
            return;
        }
        try {
            // If the cached settings are empty this stays null, so isConnected throws, the catch
            // retries, and the chain ends in FAIL after five attempts.
            connection = getConnection();
            // A new or dropped connection gets the full connect and login; one already connected
            // is only checked for authentication.
            if (!connection.isConnected()) {
                connection.connect();
                // If connect() comes back already authenticated, login, listener setup and
                // presence are skipped; SUCCESS is posted and the callback is notified.
                if (connection.isAuthenticated()) {
                    setConnectionState(IS_CONNECTION_SUCCESS);
                    if (callBack != null) {
                        callBack.loginSuccess();
                    }
                    return;
                }
                // The account name is the profile id with a fixed prefix, e.g. id 42 logs in as
                // threesome_42; getJID builds and getUserID parses the same form.
                connection.login("threesome_" + user.getId(), user.getRandomStr());
                // Listeners are attached to this connection object only, so the fresh object built
                // after a close or re-login gets them again on its own login.
                connection.addConnectionListener(XMPPConnectionListener.getConnectionListener());
                ChatManager.getInstanceFor(connection).addIncomingListener(ChatMessageListener.getInstance());
                connection.addAsyncStanzaListener(customStanzaListener, new StanzaFilter() {
                    @Override
                    public boolean accept(Stanza stanza) {
                        return true;
                    }
                });
                //每隔20秒去检测心跳
                PingManager.getInstanceFor(connection).setPingInterval(20);
                // A failed ping reaches pingFailed on this singleton, which queues reLoginInIM.
                PingManager.getInstanceFor(connection).registerPingFailedListener(this);

                // Presence is sent here by hand because the configuration turns off automatic
                // presence on login.
                Presence presence = new Presence(Presence.Type.available);
                presence.setPriority(1);
                connection.sendStanza(presence);
                setConnectionState(IS_CONNECTION_SUCCESS);

                if (callBack != null)
                    callBack.loginSuccess();
            } else if (connection.isAuthenticated()) {
                setConnectionState(IS_CONNECTION_SUCCESS);
                if (callBack != null)
                    callBack.loginSuccess();
            } else {
                // Thrown so the catch path disconnects and retries from a clean state.
                throw new IllegalStateException("Connected but not authenticated");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An "already connected" error moves on to the next attempt without a disconnect.
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("client is already connected")) {
                loginInIMSync(retryTimes + 1, callBack);
                return;
            }
            // Disconnecting first makes isConnected false on the next attempt, so that attempt
            // runs connect and login again on the same object.
            if (connection != null && connection.isConnected()) {
                connection.disconnect();
            }
            loginInIMSync(retryTimes + 1, callBack);
        }
    }

    /**
     * True only when the socket is up and the login has completed.
     */
    public boolean isConnectedServer() {
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    private void setConnectionState(int state) {
        BusProvider.getInstance().post(new EventIMConnectionChange(state));
    }


    /**
     * Builds the connection lazily from the JSON system settings cached in ACache under
     * cache_system_settings. When that entry is empty, the current field is returned unchanged,
     * which is null before any connection exists. Once built, the same object is returned until
     * close or re-login clears the field, so changed settings take effect only after that.
     */
    public XMPPTCPConnection getConnection() {
        SystemSettingsBean systemSettingsBean;
        ACache aCache = ACache.get(BaseApp.getInstance(), PackageUtils.getPackageName());
        String settingsInfo = aCache.getAsString("cache_system_settings");
        if (TextUtils.isEmpty(settingsInfo)) {
            return connection;
        } else {
            systemSettingsBean = new Gson().fromJson(settingsInfo, SystemSettingsBean.class);
        }
        if (connection == null) {
            try {
                String xmppDomain = systemSettingsBean.getXmppServiceDomain();

                // The settings' XMPP domain serves as domain, host name and resolved address; TLS
                // is required and 5222 is the standard XMPP client port. A failed DNS lookup is
                // caught below and leaves the field null.
                XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                        .setResource("mobile")
                        .setXmppDomain(xmppDomain)
                        .setHost(xmppDomain)
                        .setHostAddress(InetAddress.getByName(xmppDomain))
                        .setPort(5222)
                        .setCompressionEnabled(false)
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                        .setSendPresence(false)
                        .enableDefaultDebugger()
                        .build();

                connection = new XMPPTCPConnection(config);
                // Stream management lets a briefly dropped session resume instead of logging in
                // again; the preferred resumption time is 10 seconds.
                XMPPTCPConnection.setUseStreamManagementResumptionDefault(true);
                connection.setUseStreamManagement(true);
                connection.setUseStreamManagementResumption(true);
                connection.setPreferredResumptionTime(10);

                //设置超时时间
                connection.setReplyTimeout(replyTimeout);
                // Providers are registered statically in ProviderManager, keyed by element name
                // and namespace, so running this again for each new connection replaces entries
                // rather than adding more.
                initProvider();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return connection;
    }

    //初始化自己的Provider
    private void initProvider() {
        ProviderManager.addExtensionProvider(ServerIDExtension.ElementName, ServerIDExtension.NameSpace, new ServerIDProvider());
        ProviderManager.addExtensionProvider(ClientIDExtension.ElementName, ClientIDExtension.NameSpace, new ClientIDProvider());
        ProviderManager.addExtensionProvider(TimeExtension.ElementName, TimeExtension.NameSpace, new TimeProvider());
        ProviderManager.addExtensionProvider(TypeExtension.ElementName, TypeExtension.NameSpace, new TypeProvider());
        ProviderManager.addExtensionProvider(ClientTypeExtension.ElementName, ClientTypeExtension.NameSpace, new ClientTypeProvider());
        // The receipts element is registered under a literal name and namespace;
        // MessageParserService serializes messages with the same namespace string.
        ProviderManager.addExtensionProvider("received", "custom:message:receipts", new ReceiptsProvider());
        ProviderManager.addExtensionProvider(ExtraExtension.ElementName, ExtraExtension.NameSpace, new ExtraProvider());
        ProviderManager.addIQProvider(ContactSendIQ.ElementName, ContactSendIQ.NameSpace, new ContactProvider());
        ProviderManager.addIQProvider(DeleteContactSendIQ.ElementName, DeleteContactSendIQ.NameSpace, new DeleteContactProvider());
    }


    /**
     * Does nothing while the session is connected and authenticated. Otherwise it unregisters the
     * ping listener, posts FAIL, disconnects and drops the old connection, then logs in from
     * attempt 0 with a freshly built one.
     */
    public void reLoginInIM() {
        singleThread.submit(new Runnable() {
            @Override
            public void run() {

                if (connection == null || !connection.isConnected() || !connection.isAuthenticated()) {
                    if (connection != null) {
                        // Unregistering before the object is dropped stops the discarded
                        // connection's ping manager from calling back into this instance.
                        PingManager.getInstanceFor(connection).unregisterPingFailedListener(IMService.this);
                        setConnectionState(IS_CONNECTION_FAIL);
                        connection.disconnect();
                        connection = null;
                    }
                    loginInIMSync(0, null);
                }
            }
        });
    }


    //关闭连接
    public void closeConnection() {
        // The null check runs on the caller thread, while the teardown runs later on the executor,
        // after any login already queued.
        if (connection == null)
            return;
        singleThread.submit(new Runnable() {
            @Override
            public void run() {
                PingManager.getInstanceFor(connection).unregisterPingFailedListener(IMService.this);
                setConnectionState(IS_CONNECTION_FAIL);
                connection.disconnect();
                connection = null;
            }
        });
    }

    /**
     * Returns the digits between an underscore and @ in the JID text, e.g.
     * threesome_42@host/mobile gives "42". The loop keeps the last match. A null JID or a JID with
     * no match gives an empty string.
     */
    public static String getUserID(Jid jid) {
        String pat = "_(\\d+)@";
        String userID = "";
        if (jid != null) {
            String name = jid.toString();
            Pattern p = Pattern.compile(pat); //用于匹配的字符串
            Matcher m = p.matcher(name);
            while (m.find()) {
                userID = m.group(1);
            }
        }
        return userID;
    }


    public EntityBareJid getJID(long userID) {
        EntityBareJid jid = null;
        try {
            // e.g. id 42 gives threesome_42@ followed by the connected server's domain; any
            // exception here is logged and null is returned.
            jid = JidCreate.entityBareFrom("threesome_" + userID + "@" + connection.getXMPPServiceDomain());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jid;
    }

    private Chat getChat(long serverID) {
        ChatManager chatManager = ChatManager.getInstanceFor(connection);
        EntityBareJid toJID = getJID(serverID);
        return chatManager.chatWith(toJID);
    }

    /**
     * sendingMessage only means the stanza was handed to the chat, not that it arrived. On an
     * exception, the bean's send state is set to -1 and sendFailure is called.
     */
    public void sendMessage(MessageBean messageBean, SendMessageCallBack callBack) {
        try {
            if (messageBean != null) {
                Message message = MessageUtils.convertMessageBeanToMessage(messageBean);
                Chat chat = getChat(messageBean.getToId());
                chat.send(message);

                if (callBack != null)
                    callBack.sendingMessage();
            } else {
                if (callBack != null)
                    callBack.sendFailure();
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageBean.setSendState(-1);
            if (callBack != null)
                callBack.sendFailure();
        }
    }


    public void processMessageReceipts(String serverID, long toID, String fromClientID, Message.Type messageType) {
        // Only posts the receipt on the bus for subscribers; nothing is sent over the network.
        BusProvider.getInstance().post(new EventMessageReceipts(messageType, serverID, toID, fromClientID));
    }


    //标记所有未读消息为已读
    public void markUnReadMessageAsRead(long toID) {
        // Only the socket state is checked here; a send error is logged and dropped, so the caller
        // gets no result either way.
        if (connection == null || !connection.isConnected()) {
            return;
        }
        MarkAsReadSendIQ markAsReadSendIQ = new MarkAsReadSendIQ(toID);
        try {
            connection.sendStanza(markAsReadSendIQ);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pingFailed() {
        reLoginInIM();
    }

    public long getReplyTimeout() {
        return replyTimeout;
    }

    /**
     * Receives the outcome of loginInIMSync; loginInIM and reLoginInIM pass none.
     */
    public interface LoginIMCallBack {
        void loginSuccess();

        void loginFailure();
    }

    public interface SendMessageCallBack {
        void sendingMessage();

        void sendFailure();
    }

    public interface DeleteConversationCallBack {
        void deleteConversationSuccess();

        void deleteConversationFailure();
    }
}
