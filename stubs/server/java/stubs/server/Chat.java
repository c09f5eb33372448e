// Backend replacement for the app's own server: test code in stubs/, not shipped in the app.
package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Backend replacement (test code, not shipped in the app): the chat server, XMPP on port 5222 (the
 * app's IMService connects to that fixed port) of {@link Backend#host()}, which is also the XMPP
 * domain (system settings' xmppServiceDomain). STARTTLS is required, with the program's own
 * certificate; then SASL PLAIN as "threesome_&lt;id&gt;" with the profile's randomStr, resource
 * binding, session, an empty roster, ping and presence. Chat messages with a body go from the
 * sender's session to every available session of the addressee, from the sender's full JID; each
 * is stored through {@link Store#addMessage} first, and waits for the addressee's next initial
 * presence while no session of theirs is available. A message between two users of whom one has
 * blocked the other (or to a user who is not active) is refused with an error message whose
 * cs-type holds can_message's error bits. The custom IQs of the client answer from the store.
 */
final class Chat {
    static final int PORT = 5222;
    static final String STREAMS = "http://etherx.jabber.org/streams", TLS = "urn:ietf:params:xml:ns:xmpp-tls",
            SASL = "urn:ietf:params:xml:ns:xmpp-sasl", BIND = "urn:ietf:params:xml:ns:xmpp-bind",
            SESSION = "urn:ietf:params:xml:ns:xmpp-session", STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";
    /** Namespaces of the client's own extensions and IQs. */
    static final String CID = "custom:message:id", CS_TYPE = "custom:message:type", SID = "custom:message:sid",
            TIME = "custom:message:time", RECEIPTS = "custom:message:receipts", CONTACTS = "custom:iq:contact",
            DELETE_CONTACT = "custom:iq:contact:delete", MARK_READ = "custom:iq:markread";
    /** The error bits for which a message is refused. */
    static final int REFUSED = Store.MSG_BLOCKED_ME | Store.MSG_I_BLOCKED | Store.MSG_UNAVAILABLE;

    private final Store mStore;
    private final String mDomain;
    private final SSLContext mTls;
    private final ServerSocket mServer;
    private final Pattern mAccount;
    /** Every open session; also the lock for the sessions' state and the waiting messages. */
    private final Set<Session> mOpen = new HashSet<>();
    /** user id -> messages waiting for the user: {sender's full JID, message}. */
    private final Map<Long, List<Object[]>> mWaiting = new HashMap<>();

    Chat(Store store, String domain, SSLContext tls) throws IOException {
        mStore = store;
        mDomain = domain;
        mTls = tls;
        mAccount = Pattern.compile("threesome_(\\d+)@" + Pattern.quote(domain) + "(/.*)?");
        mServer = new ServerSocket();
        mServer.setReuseAddress(true);
        mServer.bind(new InetSocketAddress(InetAddress.getByName(domain), PORT), 50);
        thread(this::accept);
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "chat");
        t.setDaemon(true);
        t.start();
    }

    private void accept() {
        while (!mServer.isClosed()) {
            try {
                Session s = new Session(mServer.accept());
                synchronized (mOpen) {
                    mOpen.add(s);
                }
                thread(s);
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** The user id of "threesome_<id>@domain[/resource]", or -1. */
    long userId(String jid) {
        Matcher m = mAccount.matcher(jid);
        return m.matches() ? Long.parseLong(m.group(1)) : -1;
    }

    String bareJid(long id) {
        return "threesome_" + id + "@" + mDomain;
    }

    /** Sends the message to the addressee's available sessions, or keeps it until one is. */
    private void deliver(long toId, String fromJid, Store.Message m) {
        synchronized (mOpen) {
            boolean sent = false;
            for (Session s : mOpen) {
                if (s.mAvailable && s.mUser.id == toId) {
                    s.send(chat(fromJid, s.mJid, m));
                    sent = true;
                }
            }
            if (!sent) mWaiting.computeIfAbsent(toId, k -> new ArrayList<>()).add(new Object[]{fromJid, m});
        }
    }

    /**
     * A chat message as the client reads it: body, client id (cID) and type (cs-type) as sent, with
     * the server's id (sID, the stored message's time, unique in the store) and time (ms).
     */
    private static String chat(String from, String to, Store.Message m) {
        return "<message type='chat' id='" + esc(m.id) + "' from='" + esc(from) + "' to='" + esc(to) + "'><body>"
                + esc(m.body) + "</body><cID xmlns='" + CID + "'>" + esc(m.id) + "</cID><cs-type xmlns='" + CS_TYPE
                + "'>" + esc(m.type) + "</cs-type><sID xmlns='" + SID + "'>" + m.createAt + "</sID><time xmlns='"
                + TIME + "'>" + m.createAt + "</time></message>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
                .replace("\"", "&quot;");
    }

    /** One element of the stream, read whole. */
    static final class El {
        final String name, ns;
        final Map<String, String> attrs = new HashMap<>();
        final List<El> children = new ArrayList<>();
        final StringBuilder text = new StringBuilder();

        El(String name, String ns) {
            this.name = name;
            this.ns = ns == null ? "" : ns;
        }

        /** Reads the element at the reader's start tag up to its end tag. */
        static El read(XMLStreamReader r) throws XMLStreamException {
            El e = new El(r.getLocalName(), r.getNamespaceURI());
            for (int i = 0; i < r.getAttributeCount(); i++) e.attrs.put(r.getAttributeLocalName(i), r.getAttributeValue(i));
            for (int t = r.next(); t != XMLStreamConstants.END_ELEMENT; t = r.next()) {
                if (t == XMLStreamConstants.START_ELEMENT) {
                    e.children.add(read(r));
                } else if (t == XMLStreamConstants.CHARACTERS || t == XMLStreamConstants.CDATA) {
                    e.text.append(r.getText());
                }
            }
            return e;
        }

        String attr(String key) {
            String v = attrs.get(key);
            return v == null ? "" : v;
        }

        String childText(String childName) {
            for (El c : children) if (c.name.equals(childName)) return c.text.toString();
            return null;
        }
    }

    /** One client connection, read on its own thread. */
    private final class Session implements Runnable {
        private Socket mSocket;
        private InputStream mIn;
        private OutputStream mOut;
        private boolean mSecure;
        Store.User mUser;
        /** The full JID once a resource is bound. */
        String mJid;
        boolean mAvailable;

        Session(Socket socket) throws IOException {
            mSocket = socket;
            mIn = socket.getInputStream();
            mOut = socket.getOutputStream();
        }

        @Override
        public void run() {
            try {
                XMLStreamReader r = open();
                for (int t = r.next(); t != XMLStreamConstants.END_ELEMENT; t = r.next()) {
                    if (t != XMLStreamConstants.START_ELEMENT) continue;
                    El e = El.read(r);
                    if (!mSecure) {
                        if (!e.name.equals("starttls")) {
                            streamError("policy-violation");
                            return;
                        }
                        send("<proceed xmlns='" + TLS + "'/>");
                        SSLSocket tls = (SSLSocket) mTls.getSocketFactory().createSocket(mSocket, null, mSocket.getPort(), true);
                        tls.setUseClientMode(false);
                        tls.startHandshake();
                        mSocket = tls;
                        mIn = tls.getInputStream();
                        mOut = tls.getOutputStream();
                        mSecure = true;
                        r = open();
                    } else if (mUser == null) {
                        if (!e.name.equals("auth")) {
                            streamError("not-authorized");
                            return;
                        }
                        if (auth(e)) r = open();
                    } else if (e.name.equals("iq")) {
                        iq(e);
                    } else if (mJid != null && e.name.equals("message")) {
                        message(e);
                    } else if (mJid != null && e.name.equals("presence") && e.attr("to").isEmpty()) {
                        presence(e.attr("type"));
                    }
                }
                send("</stream:stream>");
            } catch (Exception e) {
                // the stream ended or broke
            } finally {
                end();
            }
        }

        /** Reads the client's stream header and answers with ours and the features of this step. */
        private XMLStreamReader open() throws XMLStreamException {
            XMLStreamReader r = XMLInputFactory.newFactory().createXMLStreamReader(mIn, "UTF-8");
            while (r.next() != XMLStreamConstants.START_ELEMENT) {
                // prolog
            }
            String features = !mSecure ? "<starttls xmlns='" + TLS + "'><required/></starttls>"
                    : mUser == null ? "<mechanisms xmlns='" + SASL + "'><mechanism>PLAIN</mechanism></mechanisms>"
                    : "<bind xmlns='" + BIND + "'/><session xmlns='" + SESSION + "'/>";
            send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='" + STREAMS + "' id='"
                    + UUID.randomUUID() + "' from='" + esc(mDomain) + "' version='1.0' xml:lang='en'><stream:features>"
                    + features + "</stream:features>");
            return r;
        }

        /** SASL PLAIN: authzid NUL "threesome_<id>" NUL randomStr. */
        private boolean auth(El e) {
            String[] plain = new String[0];
            if (e.attr("mechanism").equals("PLAIN")) {
                plain = new String(Base64.getDecoder().decode(e.text.toString().trim()), Store.UTF8).split("\0", -1);
            }
            mUser = plain.length == 3 ? mStore.chatLogin(plain[1], plain[2]) : null;
            send(mUser == null ? "<failure xmlns='" + SASL + "'><not-authorized/></failure>" : "<success xmlns='" + SASL + "'/>");
            return mUser != null;
        }

        private void iq(El iq) {
            String type = iq.attr("type"), to = iq.attr("to");
            if (!type.equals("get") && !type.equals("set")) return;
            El q = iq.children.isEmpty() ? new El("", "") : iq.children.get(0);
            String answer = null, condition = "service-unavailable";
            try {
                if (!to.isEmpty() && !to.equals(mDomain) && !to.equals(bareJid(mUser.id))) {
                    // addressed to another user: nothing is routed between users but messages
                } else if (q.ns.equals(BIND) && mJid == null) {
                    bind(q.childText("resource"));
                    answer = "<bind xmlns='" + BIND + "'><jid>" + esc(mJid) + "</jid></bind>";
                } else if (mJid == null) {
                    condition = "not-authorized";
                } else if (q.ns.equals(SESSION) || q.ns.equals("urn:xmpp:ping")) {
                    answer = "";
                } else if (q.ns.equals("jabber:iq:roster") && type.equals("get")) {
                    answer = "<query xmlns='jabber:iq:roster'/>";
                } else if (q.ns.equals(CONTACTS) && type.equals("get")) {
                    StringBuilder items = new StringBuilder("<query xmlns='" + CONTACTS + "'>");
                    for (long id : mStore.partners(mUser.id)) items.append("<item><userID>").append(id).append("</userID></item>");
                    answer = items.append("</query>").toString();
                } else if (q.ns.equals(DELETE_CONTACT) && type.equals("set")) {
                    mStore.deleteConversation(mUser.id, Long.parseLong(q.childText("userID").trim()));
                    answer = "";
                } else if (q.ns.equals(MARK_READ) && type.equals("set")) {
                    mStore.markRead(mUser.id, Long.parseLong(q.childText("userID").trim()));
                    answer = "";
                }
            } catch (RuntimeException e) {
                condition = "bad-request";
            }
            String head = "<iq id='" + esc(iq.attr("id")) + "'" + (to.isEmpty() ? "" : " from='" + esc(to) + "'")
                    + (mJid == null ? "" : " to='" + esc(mJid) + "'");
            send(answer != null ? head + " type='result'>" + answer + "</iq>"
                    : head + " type='error'><error type='cancel'><" + condition + " xmlns='" + STANZAS + "'/></error></iq>");
        }

        /** Binds the resource; an older session with the same full JID is closed (conflict). */
        private void bind(String resource) {
            String jid = bareJid(mUser.id) + "/" + (resource == null || resource.trim().isEmpty()
                    ? UUID.randomUUID().toString() : resource.trim());
            Session old = null;
            synchronized (mOpen) {
                for (Session s : mOpen) if (jid.equals(s.mJid)) old = s;
                mJid = jid;
            }
            if (old != null) old.streamError("conflict");
        }

        private void presence(String type) {
            synchronized (mOpen) {
                if (type.equals("unavailable")) {
                    mAvailable = false;
                } else if (type.isEmpty() && !mAvailable) {
                    mAvailable = true;
                    List<Object[]> waiting = mWaiting.remove(mUser.id);
                    if (waiting != null) for (Object[] w : waiting) send(chat((String) w[0], mJid, (Store.Message) w[1]));
                }
            }
        }

        /**
         * Stores and routes a chat message, and answers the sender with a receipt: a message to the
         * sender's stream whose "to" is the partner (the client matches its chat by that id), with
         * the client id, the server id and time. A refusal goes back as an error message instead.
         */
        private void message(El m) {
            String body = m.childText("body"), to = m.attr("to"), cid = m.childText("cID");
            if (body == null || m.attr("type").equals("error")) return;
            long toId = userId(to);
            int code;
            try {
                code = toId < 0 ? Store.MSG_UNAVAILABLE : mStore.messageErrorCode(mUser.id, toId);
            } catch (Store.ApiException e) {
                code = Store.MSG_UNAVAILABLE;
            }
            String ids = (cid == null ? "" : "<cID xmlns='" + CID + "'>" + esc(cid) + "</cID>");
            if ((code & REFUSED) != 0) {
                send("<message type='error' id='" + esc(m.attr("id")) + "' from='" + esc(toId < 0 ? mDomain : to)
                        + "' to='" + esc(mJid) + "'>" + ids + "<cs-type xmlns='" + CS_TYPE + "'>" + code
                        + "</cs-type><error type='cancel'><not-allowed xmlns='" + STANZAS + "'/></error></message>");
                return;
            }
            Store.Message stored = mStore.addMessage(cid, mUser.id, toId, m.childText("cs-type"), body);
            send("<message type='chat' from='" + esc(mDomain) + "' to='" + bareJid(toId) + "'><received xmlns='" + RECEIPTS
                    + "' cID='" + esc(stored.id) + "' sID='" + stored.createAt + "' time='" + stored.createAt + "'/>"
                    + "<cID xmlns='" + CID + "'>" + esc(stored.id) + "</cID></message>");
            deliver(toId, mJid, stored);
        }

        private void streamError(String condition) {
            send("<stream:error><" + condition + " xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
            end();
        }

        synchronized void send(String xml) {
            try {
                mOut.write(xml.getBytes(Store.UTF8));
                mOut.flush();
            } catch (IOException e) {
                // the reader thread sees the closed socket and ends the session
                try {
                    mSocket.close();
                } catch (IOException ignored) {
                }
            }
        }

        void end() {
            synchronized (mOpen) {
                mOpen.remove(this);
                mAvailable = false;
            }
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
