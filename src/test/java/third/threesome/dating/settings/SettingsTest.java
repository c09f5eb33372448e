/*
 * Robolectric tests drive the settings screens from a signed-in launch and check each change in
 * two places: the backend Store and the profile that BaseApp caches. Each test signs a seeded demo
 * account in through LocalBackend. openSettings then follows the launcher through the main
 * screen's Me tab to SettingsActivity, and each sub-screen is reached from there with follow. tap
 * and text are static, so the sign-in and sign-up tests reuse them. The backend is started once
 * per class, and the click memory is cleared before each test.
 */
package third.threesome.dating.settings;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ixrovio.dating.basic.settings.BlockUsersActivity;
import com.ixrovio.dating.basic.settings.DeleteAccountActivity;
import com.ixrovio.dating.basic.settings.EmailSettingsActivity;
import com.ixrovio.dating.basic.settings.FeedbackActivity;
import com.ixrovio.dating.basic.settings.PasswordSettingsActivity;
import com.ixrovio.dating.basic.settings.SettingsActivity;
import com.ixrovio.dating.basic.splash.SplashActivity;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.crypt.Base64;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backend;
import stubs.server.Store;
import third.threesome.dating.DispatchActivity;
import third.threesome.dating.LocalBackend;
import third.threesome.dating.R;
import third.threesome.dating.basic.main.MainActivityApp;
import third.threesome.dating.me.MeTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static third.threesome.dating.me.MeTestSupport.follow;

/**
 * Settings, opened from the Me tab of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Runs once before this class's tests; every screen opened below talks to the backend it
     * starts.
     */
    @BeforeClass
    public static void startBackend() {
        LocalBackend.start();
    }

    @Before
    public void setUp() {
        LocalBackend.forgetClicks();
    }

    /** A user's tap: ViewUtils drops taps that come too close together. */
    public static void tap(View view) {
        // Cleared right before the click so that a tap coming quickly after another still reaches
        // the listener. performClick returns false when the view has no click listener, which
        // fails the assertion.
        LocalBackend.forgetClicks();
        assertTrue(view.performClick());
    }

    public static String text(Activity activity, int id) {
        // The view is cast to TextView, so the id must name a TextView or a subclass such as
        // Button or EditText. An id that is not found gives null and then a NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** From the launcher, signed in: the main screen, the Me tab, then its settings button. */
    public static SettingsActivity openSettings() {
        // setup() runs the dispatcher's create, start and resume. With a profile already cached it
        // goes on to the main screen, which follow picks up.
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        MainActivityApp main = follow(dispatch, MainActivityApp.class);
        tap(MeTestSupport.tab(main, R.string.label_profiles));
        // The settings button exists only once the Me tab's content has been built, so this polls
        // until findViewById stops returning null.
        LocalBackend.waitFor(() -> main.findViewById(R.id.btnSettings) != null);
        tap(main.findViewById(R.id.btnSettings));
        return follow(main, SettingsActivity.class);
    }

    @Test
    public void settingsFromTheMeTab() {
        // auth turns the sign-in token into the Store's own user record, so later checks read the
        // server side directly rather than through the app.
        final Store.User liam = Backend.store().auth(LocalBackend.signIn("liam@demo.example", "demo1234").getToken());
        final SettingsActivity settings = openSettings();
        assertEquals(settings.getString(R.string.label_settings), text(settings, R.id.tvTitleCenter));

        // Push switch
        Switch push = settings.findViewById(R.id.mSwitch);
        // The seeded account starts with push on. One click turns it off, which both the store and
        // the cached profile record as the string "0".
        assertTrue(push.isChecked());
        // The switch is clicked directly rather than through tap, so the return value of
        // performClick is not asserted; clearing the click memory first keeps the click from being
        // dropped.
        LocalBackend.forgetClicks();
        push.performClick();
        // The server saves first; the app caches the value when its answer arrives.
        LocalBackend.waitFor(() -> "0".equals(Backend.store().details(liam, liam.id).getString("pushSettings"))
                && "0".equals(BaseApp.getInstance().getMyProfile().getPushSettings()));

        // Change password
        tap(settings.findViewById(R.id.btnPassword));
        final PasswordSettingsActivity password = follow(settings, PasswordSettingsActivity.class);
        ((EditText) password.findViewById(R.id.etPasswordOld)).setText("demo1234");
        ((EditText) password.findViewById(R.id.etPasswordNew)).setText("newpass99");
        ((EditText) password.findViewById(R.id.etPassword)).setText("newpass99");
        tap(password.findViewById(R.id.btnDone));
        // The password screen closes itself on success, so the toast and the stored password are
        // checked only after it is finishing.
        LocalBackend.waitFor(password::isFinishing);
        assertEquals(password.getString(R.string.tips_password_update_successful), ShadowToast.getTextOfLatestToast());
        // The store keeps the password as the Base64 of its bytes, so the stored value must equal
        // encode("newpass99").
        assertEquals(Base64.encode("newpass99".getBytes()), liam.randomStr());
        // the old password went to the server's check only
        assertNull(BaseApp.getInstance().getMyProfile().getOldPassword());

        // Change email
        tap(settings.findViewById(R.id.btnUpdateEmail));
        final EmailSettingsActivity email = follow(settings, EmailSettingsActivity.class);
        assertEquals("li***@demo.example", text(email, R.id.tvEmail));
        ((EditText) email.findViewById(R.id.etEmail)).setText("liam.new@demo.example");
        ((EditText) email.findViewById(R.id.etPassword)).setText("newpass99");
        // The new email is confirmed with the password set just above, not the seeded one.
        tap(email.findViewById(R.id.btnDone));
        LocalBackend.waitFor(email::isFinishing);
        assertEquals("liam.new@demo.example", Backend.store().details(liam, liam.id).getString("email"));
        assertEquals("liam.new@demo.example", BaseApp.getInstance().getMyProfile().getEmail());

        // Block list: Liam has blocked Emma; unblock her from the list.
        long emmaId = 0;
        // Looks for Emma among Liam's matched contacts. If no contact is named Emma, emmaId stays
        // 0 and the block below uses 0.
        for (JSONObject o : Backend.store().contacts(liam, "matched")) {
            if ("Emma".equals(o.getString("name"))) emmaId = o.getLongValue("id");
        }
        // The block is made on the store, not through the app, so the list screen has to fetch it
        // when it opens.
        Backend.store().block(liam, emmaId);
        tap(settings.findViewById(R.id.btnBlock));
        final BlockUsersActivity blocked = follow(settings, BlockUsersActivity.class);
        final RecyclerView list = blocked.findViewById(R.id.mRecyclerView);
        // The list fills only after its request returns; exactly one row, Emma's, is expected.
        LocalBackend.waitFor(() -> list.getChildCount() == 1);
        // The row's username view holds the name followed by a comma and a space.
        assertEquals("Emma, ", ((TextView) list.getChildAt(0).findViewById(R.id.tvUsername)).getText().toString());
        tap(list.getChildAt(0).findViewById(R.id.btnUnblock));
        // Unblocking removes the row. The store then has no blocked contacts, and Emma's details
        // have blockedByMe set to 0.
        LocalBackend.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(Backend.store().contacts(liam, "blocked").isEmpty());
        assertEquals(0, Backend.store().details(liam, emmaId).getIntValue("blockedByMe"));

        // Feedback
        tap(settings.findViewById(R.id.btnFeedback));
        final FeedbackActivity feedback = follow(settings, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.etContent)).setText("Love the app!");
        assertEquals(feedback.getString(R.string.label_send), text(feedback, R.id.btnDone));
        // Counted before sending, so the check below needs exactly one new entry however many
        // earlier tests added.
        final int before = Backend.store().feedbacks().size();
        tap(feedback.findViewById(R.id.btnDone));
        LocalBackend.waitFor(feedback::isFinishing);
        assertEquals(before + 1, Backend.store().feedbacks().size());
        boolean found = false;
        // Each feedback entry is an array holding the sender id in slot 0 and the text in slot 1.
        // The |= keeps found true once any entry matches.
        for (Object[] f : Backend.store().feedbacks()) found |= (Long) f[0] == liam.id && "Love the app!".equals(f[1]);
        assertTrue(found);

        // Log out, back to the splash screen.
        String token = BaseApp.getInstance().getMyProfile().getToken();
        tap(settings.findViewById(R.id.btnLogout));
        // Logout first asks for confirmation; the positive button of the latest dialog confirms
        // it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(confirm.findViewById(R.id.btnPositive));
        LocalBackend.waitFor(settings::isFinishing);
        // getNextStartedActivity returns the intent that the settings screen launched, and it must
        // be for the splash screen.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(BaseApp.getInstance().getMyProfile());
        // The token read before logout must now be refused by the store with TOKEN_INVALID. If
        // auth still returns, the AssertionError fails the test.
        try {
            Backend.store().auth(token);
            throw new AssertionError("the token still signs in");
        } catch (Store.ApiException e) {
            assertEquals(Store.TOKEN_INVALID, e.code);
        }
    }

    /** Opens the password check of "Delete account" and types the password into it. */
    static Dialog enterPassword(SettingsActivity settings, String typed) {
        tap(settings.findViewById(R.id.btnDelete));
        // The delete button opens a dialog, and the latest dialog is this password check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(typed);
        tap(dialog.findViewById(R.id.btnDone));
        // Returned so that the caller can check whether the check stayed open.
        return dialog;
    }

    /** Delete account after a password change: the new password opens it, a reason is required. */
    @Test
    public void deleteAccountAfterAPasswordChange() {
        final Store.User ava = Backend.store().auth(LocalBackend.signIn("ava.lucas@demo.example", "demo1234").getToken());
        final SettingsActivity settings = openSettings();
        // The password is changed first, so the delete check below has to accept the new one.
        tap(settings.findViewById(R.id.btnPassword));
        final PasswordSettingsActivity password = follow(settings, PasswordSettingsActivity.class);
        ((EditText) password.findViewById(R.id.etPasswordOld)).setText("demo1234");
        ((EditText) password.findViewById(R.id.etPasswordNew)).setText("brandnew7");
        ((EditText) password.findViewById(R.id.etPassword)).setText("brandnew7");
        tap(password.findViewById(R.id.btnDone));
        LocalBackend.waitFor(password::isFinishing);

        // The old password no longer passes the check.
        Dialog check = enterPassword(settings, "demo1234");
        // A wrong password leaves the dialog open, shows a toast and starts no screen. Dismissing
        // the dialog lets the next enterPassword open a fresh one.
        assertTrue(check.isShowing());
        assertEquals(settings.getString(R.string.tips_incorrect_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        check.dismiss();

        enterPassword(settings, "brandnew7");
        final DeleteAccountActivity delete = follow(settings, DeleteAccountActivity.class);
        // Sending with an empty reason keeps the screen open. The prompt reads the request text
        // filled in with the reason label.
        tap(delete.findViewById(R.id.btnDone));
        assertEquals(delete.getString(R.string.tips_param_request, delete.getString(R.string.label_leave_reason)),
                text(delete, R.id.tvPrompt));

        ((EditText) delete.findViewById(R.id.etContent)).setText("Met someone");
        tap(delete.findViewById(R.id.btnDone));
        // The latest dialog is the final confirmation, and its positive button sends the deletion.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive));
        LocalBackend.waitFor(delete::isFinishing);
        // The store marks the account REMOVED, the app returns to the splash screen, and the
        // cached profile is gone.
        assertEquals(Store.REMOVED, ava.status());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(delete).getNextStartedActivity().getComponent().getClassName());
        assertNull(BaseApp.getInstance().getMyProfile());
    }

    /** A wrong current password is caught on the phone: nothing is sent, the prompt says so. */
    @Test
    public void wrongCurrentPasswordChangesNothing() {
        final Store.User mia = Backend.store().auth(LocalBackend.signIn("mia.noah@demo.example", "demo1234").getToken());
        SettingsActivity settings = openSettings();
        tap(settings.findViewById(R.id.btnPassword));
        PasswordSettingsActivity password = follow(settings, PasswordSettingsActivity.class);
        ((EditText) password.findViewById(R.id.etPasswordOld)).setText("guess1234");
        ((EditText) password.findViewById(R.id.etPasswordNew)).setText("newpass99");
        ((EditText) password.findViewById(R.id.etPassword)).setText("newpass99");
        // The prompt is read at once with no wait, and the screen stays open.
        tap(password.findViewById(R.id.btnDone));
        assertEquals(password.getString(R.string.tips_origin_password_error), text(password, R.id.tvPrompt));
        assertFalse(password.isFinishing());
        // The stored password is still the Base64 of the seeded one.
        assertEquals(Base64.encode("demo1234".getBytes()), mia.randomStr());
    }
}
