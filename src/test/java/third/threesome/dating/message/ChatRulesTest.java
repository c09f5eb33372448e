/*
 * Tests the chat screen's rules under Robolectric against a locally started backend: a partner's
 * block refusing messages, blocking from the chat's menu, sending without permission, sending
 * while offline, and deleting a conversation. Each test signs in the same account, builds the chat
 * activity from an intent carrying the partner's profile, and usually waits through
 * ChatTest.connected before acting. The backend's Store is the shared state: tests write to it
 * directly (block, addMessage) and read it back (history, messageErrorCode, partners) to check
 * what the app really sent. tearDown closes the singleton IMService connection and waits until it
 * reports disconnected, so each test starts offline.
 */
package third.threesome.dating.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ixrovio.dating.message.IMService;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.ProfileBean;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.server.Backend;
import stubs.server.Store;
import third.threesome.dating.LocalBackend;
import third.threesome.dating.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static third.threesome.dating.me.MeTestSupport.user;

/**
 * The rules a chat rests on: who may send, blocks either way, the chat menu, the connection.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    /**
     * Profile returned by the sign-in in setUp; its id is the own side of every history, block and
     * error-code lookup below.
     */
    private ProfileBean emma;

    @BeforeClass
    public static void startBackend() {
        LocalBackend.start();
    }

    @Before
    public void setUp() {
        LocalBackend.forgetClicks();
        emma = LocalBackend.signIn("emma@demo.example", "demo1234");
        // Waits for the cached system settings, so the chat screen can find its server when it
        // starts.
        ChatTest.waitForSettings();
    }

    @After
    public void tearDown() {
        // IMService is a singleton that outlives each test, so it is closed and the wait confirms
        // it, which sendingWhileOfflineOnlySaysSo relies on because it opens the chat without
        // connecting.
        IMService.getInstance().closeConnection();
        LocalBackend.waitFor(() -> !IMService.getInstance().isConnectedServer());
    }

    @Test
    public void partnerWhoBlockedMeRefusesTheMessage() {
        Store.User liam = user("liam@demo.example");
        Activity chat = ChatTest.connected(chat(liam).setup().get());
        // The first send must succeed, with a history of 1, so the later refusal can only come
        // from the block.
        send(chat, "Hello Liam");
        LocalBackend.waitFor(() -> history(liam).size() == 1);

        // The partner blocks the signed-in user directly in the store, with no step in the app, so
        // the chat screen learns of it only through the next send.
        Backend.store().block(liam, emma.getId());
        send(chat, "Still there?");
        String refused = chat.getString(R.string.tips_message_error_blocked_me, "Liam");
        LocalBackend.waitFor(() -> refused.equals(ChatTest.text(chat, R.id.tvPrompt)));
        // The count stays at 1 because only the message sent before the block was stored.
        assertEquals(1, history(liam).size());
    }

    @Test
    public void blockingFromTheChatMenuStopsSending() {
        Store.User james = user("james@demo.example");
        Activity chat = ChatTest.connected(chat(james).setup().get());
        DialogFragment menu = openMenu(chat);
        TextView block = menu.getView().findViewById(R.id.btnBlock);
        assertEquals("Block", block.getText().toString());
        LocalBackend.forgetClicks();
        block.performClick();
        // The block button first opens a confirmation dialog, and its positive button carries out
        // the block.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        String blocked = chat.getString(R.string.tips_message_error_you_blocked, "James");
        LocalBackend.waitFor(() -> blocked.equals(ChatTest.text(chat, R.id.tvPrompt)));
        // messageErrorCode is treated as a set of bit flags, so masking with MSG_I_BLOCKED tests
        // that one bit alone; a code holding MSG_I_BLOCKED plus another flag still gives
        // MSG_I_BLOCKED after the AND.
        assertEquals(Store.MSG_I_BLOCKED, Backend.store().messageErrorCode(emma.getId(), james.id) & Store.MSG_I_BLOCKED);

        send(chat, "Hi James");
        assertEquals(blocked, ChatTest.text(chat, R.id.tvPrompt));
        // No activity was started, so a blocked send does not fall through to the payment screen
        // either.
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertTrue(history(james).isEmpty());
        // Reopening the menu shows "Unblock", so the menu's label follows the current block state.
        assertEquals("Unblock", ((TextView) openMenu(chat).getView().findViewById(R.id.btnBlock)).getText().toString());
    }

    @Test
    public void sendingWithoutPermissionOpensPayment() {
        Store.User olivia = user("olivia@demo.example");
        Activity chat = ChatTest.connected(chat(olivia).setup().get());
        send(chat, "Hi Olivia");
        Intent next = ChatTest.nextStarted(chat);
        // Only the end of the class name is compared, so the package the payment activity lives in
        // does not matter; the class name is also the failure message.
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith("PaymentActivityApp"));
        assertTrue(history(olivia).isEmpty());
        assertTrue(ChatTest.rows(chat).isEmpty());
    }

    @Test
    public void sendingWhileOfflineOnlySaysSo() {
        Store.User liam = user("liam@demo.example");
        // Built without ChatTest.connected, so the chat stays offline; the visible swipe layout
        // shows the screen has loaded, and mTopLayout is the reconnect bar.
        Activity chat = chat(liam).setup().get();
        LocalBackend.waitFor(() -> chat.findViewById(R.id.mSwipeRefreshLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.mTopLayout).getVisibility());
        // The size is taken first rather than assumed zero, because another test may already have
        // stored messages with this partner.
        int before = history(liam).size();
        send(chat, "Are you there?");
        assertEquals(chat.getString(R.string.tips_im_connected_error), ShadowToast.getTextOfLatestToast());
        assertEquals(before, history(liam).size());
        assertFalse(ChatTest.rows(chat).contains("Are you there?"));
    }

    @Test
    public void deletingTheConversationFromTheMenu() {
        Store.User mia = user("mia.noah@demo.example");
        // Seeds one message from the partner to the signed-in user before the chat opens, so the
        // loaded list must hold exactly that one row.
        Backend.store().addMessage(null, mia.id, emma.getId(), "0", "Hey Emma, coffee?");
        Activity chat = ChatTest.connected(chat(mia).setup().get());
        LocalBackend.waitFor(() -> ChatTest.rows(chat).size() == 1);
        assertEquals(Arrays.asList("Hey Emma, coffee?"), ChatTest.rows(chat));

        LocalBackend.forgetClicks();
        openMenu(chat).getView().findViewById(R.id.btnDelete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(chat.getString(R.string.tips_delete_conversion), ((TextView) confirm.findViewById(R.id.tvMsg)).getText().toString());
        confirm.findViewById(R.id.btnPositive).performClick();
        // Confirming the delete finishes the chat, and the store no longer lists the partner among
        // the signed-in user's partners.
        LocalBackend.waitFor(chat::isFinishing);
        assertFalse(Backend.store().partners(emma.getId()).contains(mia.id));
    }

    // ----------------------------------------------------------------

    /** The chat with the user as the route "ChatActivity" starts it (AppUtils.toChat). */
    private org.robolectric.android.controller.ActivityController<ChatActivityApp> chat(Store.User partner) {
        // Returns the controller without creating the activity, so each caller runs setup()
        // itself; the profile copies id, name and status from the store user and travels under the
        // extra key "extra_profile_bean".
        ProfileBean bean = new ProfileBean();
        bean.setId(partner.id);
        bean.setName(partner.name());
        bean.setStatus(partner.status());
        Intent intent = new Intent(BaseApp.getInstance(), ChatActivityApp.class).putExtra("extra_profile_bean", bean);
        return Robolectric.buildActivity(ChatActivityApp.class, intent);
    }

    private java.util.List<Store.Message> history(Store.User partner) {
        return Backend.store().history(emma.getId(), partner.id);
    }

    /**
     * Fills the input and taps send; the always-true waitFor gives the wait helper one pass before
     * the caller asserts anything.
     */
    private static void send(Activity chat, String text) {
        ((TextView) chat.findViewById(R.id.inputEditText)).setText(text);
        LocalBackend.forgetClicks();
        chat.findViewById(R.id.btnSend).performClick();
        LocalBackend.waitFor(() -> true);
    }

    /** Taps the toolbar's "more" button and returns the menu it opens. */
    private static DialogFragment openMenu(Activity chat) {
        LocalBackend.forgetClicks();
        chat.findViewById(R.id.ivMore).performClick();
        // The menu is a DialogFragment tagged "ChatMoreDialog"; the wait rules out null, so the
        // second lookup by the same tag can be cast and returned.
        LocalBackend.waitFor(() -> ((FragmentActivity) chat).getSupportFragmentManager().findFragmentByTag("ChatMoreDialog") != null);
        return (DialogFragment) ((FragmentActivity) chat).getSupportFragmentManager().findFragmentByTag("ChatMoreDialog");
    }
}
