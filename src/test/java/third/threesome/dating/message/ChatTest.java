/*
 * Runs a whole chat between two seeded accounts: the app's side through Robolectric activities,
 * and the partner's side through a separate Smack XMPP connection that logs in as the partner with
 * resource "desktop" and records each incoming message. The static helpers here (openChat,
 * connected, waitForSettings, nextStarted, text, rows, conversationRows) are also used by
 * ChatRulesTest and read state through views, so assertions see what is on screen. Assertions also
 * check the backend Store, through history for stored messages and unreadTotal for unread counts.
 * The order matters: settings must be cached before the main screen starts, and the chat must be
 * connected before sending.
 */
package third.threesome.dating.message;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.dating.message.IMService;
import com.ixrovio.dating.message.model.MessageBean;
import com.ixrovio.dating.message.xmpp.extension.ClientIDExtension;
import com.ixrovio.dating.message.xmpp.extension.TypeExtension;
import com.ixrovio.dating.message.xmpp.iq.DeleteContactSendIQ;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.PackageUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.Backend;
import stubs.server.Store;
import third.threesome.dating.DispatchActivity;
import third.threesome.dating.LocalBackend;
import third.threesome.dating.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The messages job: emma (matched with liam in the seed data) chats with liam over the chat
 * server, while liam writes from another client (a Smack client of the test, resource "desktop").
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Smack's async listener appends from its own thread while the test thread scans the list in
     * waitFor, so a copy-on-write list keeps both sides free of concurrent-modification errors.
     */
    private final List<Message> liamInbox = new CopyOnWriteArrayList<>();
    /**
     * Null until connectLiam runs, and only emmaAndLiamChat calls it, hence the null check in
     * tearDown.
     */
    private XMPPTCPConnection liamClient;
    private ProfileBean emma;
    private Store.User liam;

    @BeforeClass
    public static void startBackend() {
        LocalBackend.start();
    }

    @Before
    public void setUp() {
        LocalBackend.forgetClicks();
        emma = LocalBackend.signIn("emma@demo.example", "demo1234");
        // The store's login takes the password Base64-encoded; the returned user's id and
        // randomStr later become the XMPP username and password in connectLiam.
        liam = Backend.store().login("liam@demo.example", ChatTest.base64("demo1234"));
    }

    @After
    public void tearDown() {
        if (liamClient != null) liamClient.disconnect();
        IMService.getInstance().closeConnection();
    }

    @Test
    public void emmaAndLiamChat() throws Exception {
        ActivityController<? extends Activity> mainController = startMain();
        Activity main = mainController.get();
        // The tab tagged 4 is the one read as messagesTab further down; tapping it shows the
        // conversations page, which starts empty.
        main.findViewById(R.id.mTabMenuLayout).findViewWithTag(4).performClick();
        LocalBackend.waitFor(() -> text(conversations(main), R.id.tvEmptyTips).startsWith("No conversations"));

        // open the chat with liam, as his profile's Message button does
        Activity chat = openChat(mainController, liam.id, "Liam");
        assertEquals("Liam", text(chat, R.id.tvTitleCenter));
        // the login registered every provider of IMService, the last one included
        assertTrue(ProviderManager.getIQProvider(DeleteContactSendIQ.ElementName, DeleteContactSendIQ.NameSpace) != null);
        TextView input = chat.findViewById(R.id.inputEditText);
        input.setText("Hi Liam!");
        chat.findViewById(R.id.btnSend).performClick();
        // Waits on the store rather than the screen, so the message has reached the server before
        // the cleared input and the drawn row are checked.
        LocalBackend.waitFor(() -> history().size() == 1);
        assertEquals("Hi Liam!", history().get(0).body);
        assertEquals(emma.getId(), history().get(0).fromId);
        assertEquals("", input.getText().toString());
        assertEquals(Arrays.asList("Hi Liam!"), rows(chat));
        // the server's receipt marks it sent
        ListView list = chat.findViewById(R.id.mChatListView);
        // The wait ends once the first row's send state is anything other than -2, and the next
        // line then requires exactly 1, so any other outcome fails.
        LocalBackend.waitFor(() -> ((MessageBean) list.getAdapter().getItem(0)).getSendState() != -2);
        assertEquals(1, ((MessageBean) list.getAdapter().getItem(0)).getSendState());

        // liam gets it on his client and answers: the answer shows in the open chat
        connectLiam();
        // The partner connects only after the message was sent, so it arriving in the inbox means
        // the server kept it until this client came online.
        LocalBackend.waitFor(() -> liamInbox.stream().anyMatch(m -> "Hi Liam!".equals(m.getBody())));
        liamSays("Hi Emma, how are you?");
        LocalBackend.waitFor(() -> rows(chat).size() == 2);
        assertEquals(Arrays.asList("Hi Liam!", "Hi Emma, how are you?"), rows(chat));

        // leaving the chat marks it read; the list then holds the conversation without unread
        chat.onBackPressed();
        LocalBackend.waitFor(chat::isFinishing);
        mainController.resume();
        // The main controller is resumed because openChat paused it; index 2 of a conversation row
        // is "" when the unread badge is hidden, so an empty value means no unread messages.
        LocalBackend.waitFor(() -> conversationRows(main).size() == 1 && conversationRows(main).get(0)[2].isEmpty());
        assertEquals("Liam", conversationRows(main).get(0)[0]);
        assertEquals("Hi Emma, how are you?", conversationRows(main).get(0)[1]);

        // a new message from liam reaches the list with its unread count
        liamSays("Are you free tonight?");
        // The unread count is 1, not 2, because leaving the chat marked the earlier reply read.
        LocalBackend.waitFor(() -> "1".equals(conversationRows(main).get(0)[2]));
        assertEquals("Are you free tonight?", conversationRows(main).get(0)[1]);
        assertEquals(1, Backend.store().unreadTotal(emma.getId()));
        View messagesTab = main.findViewById(R.id.mTabMenuLayout).findViewWithTag(4);
        LocalBackend.waitFor(() -> "1".equals(text(messagesTab, R.id.tvTabBadge)));

        // the row opens the chat again, whose history comes from the server
        ((RecyclerView) conversations(main).findViewById(R.id.mRecyclerView)).getChildAt(0).performClick();
        mainController.pause();
        // Robolectric records started activities without launching them, so the chat is built from
        // the intent the row click recorded, after pausing main as openChat does.
        Activity again = Robolectric.buildActivity(ChatActivityApp.class, nextStarted(main)).setup().get();
        // The three rows come from the server's history, since this is a new activity with nothing
        // carried over from the finished chat.
        LocalBackend.waitFor(() -> rows(again).size() == 3);
        assertEquals(Arrays.asList("Hi Liam!", "Hi Emma, how are you?", "Are you free tonight?"), rows(again));
    }

    @Test
    public void chatOpenedAfterABlockShowsTheBlockedPrompt() {
        Backend.store().block(liam, emma.getId());
        try {
            Activity chat = openChat(startMain(), liam.id, "Liam");
            int before = history().size();
            chat.<TextView>findViewById(R.id.inputEditText).setText("Hello?");
            chat.findViewById(R.id.btnSend).performClick();
            String refused = chat.getString(R.string.tips_message_error_blocked_me, "Liam");
            LocalBackend.waitFor(() -> refused.equals(text(chat, R.id.tvPrompt)));
            assertEquals(null, shadowOf(chat).getNextStartedActivity());
            assertEquals(before, history().size());
        } finally {
            // The block is lifted in finally, so later tests that chat with the same partner start
            // unblocked even when an assertion here fails.
            Backend.store().unblock(liam, emma.getId());
        }
    }

    /** A failed ping after the stream dropped logs in again, and the chat stays connected. */
    @Test
    public void aFailedPingAfterADropLogsInAgain() throws Exception {
        openChat(startMain(), liam.id, "Liam");
        // Drops the stream under the service and reports a failed ping directly; the test then
        // expects the service to connect again by itself.
        IMService.getInstance().getConnection().disconnect();
        IMService.getInstance().pingFailed();
        LocalBackend.waitFor(() -> IMService.getInstance().isConnectedServer());
        // The half-second sleep and second check make sure the connection stays up rather than
        // coming up briefly after the ping.
        Thread.sleep(500);
        assertTrue(IMService.getInstance().isConnectedServer());
    }

    // ---------------------------------------------------------------- app steps

    private ActivityController<? extends Activity> startMain() {
        waitForSettings();
        // The dispatch activity decides the first real screen; its started intent is resolved to a
        // class by name and built with that same intent.
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        Intent next = nextStarted(dispatch);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup();
        } catch (ClassNotFoundException e) {
            // A missing class becomes an AssertionError, so the test fails without callers having
            // to declare the checked exception.
            throw new AssertionError(e);
        }
    }

    /** Opens the chat as the profile's Message button does (AppUtils.toChat). */
    static Activity openChat(ActivityController<? extends Activity> fromController, long id, String name) {
        // Builds the ProfileBean with status fixed at 1; under Robolectric toChat only records the
        // intent, which is built into the chat after the caller is paused, and returned once
        // connected.
        Activity from = fromController.get();
        ProfileBean partner = new ProfileBean();
        partner.setId(id);
        partner.setName(name);
        partner.setStatus(1);
        com.ixrovio.library.utils.AppUtils.toChat(from, partner);
        Intent intent = nextStarted(from);
        fromController.pause();
        return connected(Robolectric.buildActivity(ChatActivityApp.class, intent).setup().get());
    }

    /**
     * Waits until the chat is connected and its history loaded; the reconnect bar shows while the
     * chat server is not connected, and a tap on it connects.
     */
    static Activity connected(Activity chat) {
        // Taps the bar only when it shows and the service is down; when the chat connected on its
        // own, the wait below is enough.
        if (chat.findViewById(R.id.mTopLayout).getVisibility() == View.VISIBLE && !IMService.getInstance().isConnectedServer()) {
            LocalBackend.forgetClicks();
            chat.findViewById(R.id.mTopLayout).performClick();
        }
        // All three must hold at once: service connected, reconnect bar gone and the list
        // container visible, which marks the history as loaded.
        LocalBackend.waitFor(() -> IMService.getInstance().isConnectedServer()
                && chat.findViewById(R.id.mTopLayout).getVisibility() == View.GONE
                && chat.findViewById(R.id.mSwipeRefreshLayout).getVisibility() == View.VISIBLE);
        return chat;
    }

    /** Waits until the app has the system settings, which name the chat server. */
    static void waitForSettings() {
        LocalBackend.waitFor(() -> ACache.get(BaseApp.getInstance(), PackageUtils.getPackageName())
                .getAsString("cache_system_settings") != null);
    }

    static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A null intent fails here with a readable message instead of a NullPointerException in
        // the caller.
        assertTrue("no activity started", next != null);
        return next;
    }

    /** The Messages tab's page. */
    static View conversations(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // The fragment's view is returned, not the fragment; if no ConversationFragmentApp is
            // attached the method fails the test.
            if (f instanceof third.threesome.dating.message.fragment.ConversationFragmentApp) return f.getView();
        }
        throw new AssertionError("no Messages page");
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        View view = root.findViewById(id);
        // A missing id, a view that is not a TextView, or one not shown (isShown also checks the
        // ancestors) all read as "", so callers compare strings without null checks and hidden
        // text equals empty text.
        return view instanceof TextView && view.isShown() ? ((TextView) view).getText().toString() : "";
    }

    /** The texts of the chat's rows, as the list draws them. */
    static List<String> rows(Activity chat) {
        ListView list = chat.findViewById(R.id.mChatListView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as convertView makes the adapter inflate every row, so positions
            // scrolled out of sight are read too; each row must have a tvContent TextView.
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.tvContent)).getText().toString());
        }
        return out;
    }

    /** Name, last message and unread badge ("" when hidden) of each shown conversation row. */
    static List<String[]> conversationRows(Activity main) {
        RecyclerView list = conversations(main).findViewById(R.id.mRecyclerView);
        List<String[]> out = new ArrayList<>();
        // Unlike rows, this reads only the RecyclerView's attached children, so off-screen
        // conversations are left out; a missing or hidden list gives an empty result.
        for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView unread = row.findViewById(R.id.tvUnread);
            out.add(new String[]{((TextView) row.findViewById(R.id.tvName)).getText().toString(),
                    ((TextView) row.findViewById(R.id.tvContent)).getText().toString(),
                    unread.getVisibility() == View.VISIBLE ? unread.getText().toString() : ""});
        }
        return out;
    }

    private List<Store.Message> history() {
        return Backend.store().history(emma.getId(), liam.id);
    }

    // ---------------------------------------------------------------- liam's client

    private void connectLiam() throws Exception {
        // Domain and host both come from Backend.host, TLS is required, and automatic presence is
        // turned off so that presence is sent by hand after login.
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(Backend.host())
                .setHostAddress(InetAddress.getByName(Backend.host()))
                .setPort(5222)
                .setResource("desktop")
                .setUsernameAndPassword("threesome_" + liam.id, liam.randomStr())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setSendPresence(false)
                .build();
        liamClient = new XMPPTCPConnection(config);
        // The listener is added before connecting, so messages delivered right after login are not
        // lost; the filter passes only message stanzas, which makes the cast safe.
        liamClient.addAsyncStanzaListener(stanza -> liamInbox.add((Message) stanza), StanzaTypeFilter.MESSAGE);
        liamClient.connect().login();
        liamClient.sendStanza(new Presence(Presence.Type.available));
    }

    private void liamSays(String body) throws Exception {
        // Addressed to the bare JID built as "threesome_" plus the user id, the same pattern
        // connectLiam uses for its own username.
        Message message = new Message(JidCreate.entityBareFrom("threesome_" + emma.getId() + "@" + Backend.host()), body);
        message.setType(Message.Type.chat);
        ClientIDExtension cid = new ClientIDExtension();
        // Each message gets a new random UUID as its client id, so no two messages share one, even
        // with the same body.
        cid.setCID(UUID.randomUUID().toString());
        message.addExtension(cid);
        TypeExtension type = new TypeExtension();
        type.setType("0");
        message.addExtension(type);
        liamClient.sendStanza(message);
    }

    static String base64(String plain) {
        // getBytes uses the platform's default charset, which makes no difference for ASCII input;
        // the result is what the store's login compares against.
        return java.util.Base64.getEncoder().encodeToString(plain.getBytes());
    }
}
