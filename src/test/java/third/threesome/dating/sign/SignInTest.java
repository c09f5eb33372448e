/*
 * Robolectric tests for signing in from a signed-out launch. The dispatcher sends to splash and
 * splash to the sign-in screen; signIn then types the credentials and waits for either the next
 * screen or the prompt. Results are checked on the screen, in BaseApp's cached profile and in the
 * backend Store. The forgot-password test reads the new password from the store's outbox and signs
 * in with it. The photo test registers its account directly on the store. Clearing cached profiles
 * in setUp makes the dispatcher take the signed-out path.
 */
package third.threesome.dating.sign;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixrovio.dating.basic.settings.ForgotPasswordActivity;
import com.ixrovio.dating.basic.splash.SplashActivity;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.crypt.Base64;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.Backend;
import stubs.server.Store;
import third.threesome.dating.DispatchActivity;
import third.threesome.dating.LocalBackend;
import third.threesome.dating.R;
import third.threesome.dating.basic.sign.SignInActivityApp;
import third.threesome.dating.basic.sign.SignPhotoActivityApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static third.threesome.dating.settings.SettingsTest.tap;

/**
 * Sign in from the app's start, a wrong password, and forgot password.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void startBackend() {
        LocalBackend.start();
    }

    @Before
    public void setUp() {
        LocalBackend.forgetClicks();
        // Each test starts signed out, whatever an earlier test of this JVM left cached.
        BaseApp.getInstance().clearMyProfiles();
    }

    /** Splash -> sign in, from the launcher, signed out. */
    static SignInActivityApp openSignIn() {
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        // Robolectric records started intents but does not launch them, so each next screen is
        // built here from the intent it was given.
        Intent toSplash = shadowOf(dispatch).getNextStartedActivity();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        tap(splash.findViewById(R.id.btnSignIn));
        Intent toSignIn = shadowOf(splash).getNextStartedActivity();
        // Confirms that the splash button led to sign-in before building that screen from the same
        // intent, so its extras carry over.
        assertEquals(SignInActivityApp.class.getName(), toSignIn.getComponent().getClassName());
        return Robolectric.buildActivity(SignInActivityApp.class, toSignIn).setup().get();
    }

    static Intent signIn(final SignInActivityApp signIn, String email, String password) {
        ((EditText) signIn.findViewById(R.id.etEmail)).setText(email);
        ((EditText) signIn.findViewById(R.id.etPassword)).setText(password);
        tap(signIn.findViewById(R.id.btnSignIn));
        final TextView prompt = signIn.findViewById(R.id.tvPrompt);
        // A one-slot array lets the lambda hand back the intent, because lambdas may capture only
        // effectively final locals.
        final Intent[] next = new Intent[1];
        // The wait ends on either outcome: a started activity on success or the visible prompt on
        // failure. getNextStartedActivity removes the intent it returns, so the intent is kept in
        // next[0] rather than read again.
        LocalBackend.waitFor(() -> {
            next[0] = shadowOf(signIn).getNextStartedActivity();
            return next[0] != null || prompt.getVisibility() == View.VISIBLE;
        });
        // null means the prompt showed and no screen was started.
        return next[0];
    }

    @Test
    public void signInFromTheStartLeavesForTheMainScreen() {
        SignInActivityApp signIn = openSignIn();
        assertEquals(signIn.getString(R.string.label_sign_in),
                ((TextView) signIn.findViewById(R.id.tvTitleCenter)).getText().toString());

        Intent next = signIn(signIn, "emma@demo.example", "demo1234");

        // Emma has a main photo, so the code goes on to the main screen.
        assertEquals("third.threesome.dating.basic.main.MainActivityApp", next.getComponent().getClassName());
        // Sign-in finishes itself after starting the main screen.
        assertTrue(signIn.isFinishing());
        // The cached token must sign in on the store as Emma.
        Store.User emma = Backend.store().auth(BaseApp.getInstance().getMyProfile().getToken());
        assertEquals("emma@demo.example", BaseApp.getInstance().getMyProfile().getEmail());
        assertEquals("Emma", emma.name());
        // The cached profile keeps the password in its Base64 form.
        assertEquals(Base64.encode("demo1234".getBytes()), BaseApp.getInstance().getMyProfile().getRandomStr());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        SignInActivityApp signIn = openSignIn();

        Intent next = signIn(signIn, "liam@demo.example", "not-his-password");

        // No screen was started and nothing was cached. The prompt shows the server's own text
        // rather than a string resource.
        assertNull(next);
        assertEquals("Wrong email or password",
                ((TextView) signIn.findViewById(R.id.tvPrompt)).getText().toString());
        assertTrue(!signIn.isFinishing());
        assertNull(BaseApp.getInstance().getMyProfile());
    }

    @Test
    public void forgotPasswordSendsANewPasswordThatSignsIn() {
        SignInActivityApp signIn = openSignIn();
        // btnPassword on this screen is the forgot-password link.
        tap(signIn.findViewById(R.id.btnPassword));
        Intent toForgot = shadowOf(signIn).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), toForgot.getComponent().getClassName());
        final ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, toForgot).setup().get();

        ((EditText) forgot.findViewById(R.id.etEmail)).setText("olivia@demo.example");
        tap(forgot.findViewById(R.id.btnDone));
        final View tips = forgot.findViewById(R.id.tvTips);
        // tvTips appears once the request has come back, so the wait polls for its visibility.
        LocalBackend.waitFor(() -> tips.getVisibility() == View.VISIBLE);

        // The email form is hidden and the button becomes a sign-in button.
        assertEquals(View.GONE, forgot.findViewById(R.id.mTopLayout).getVisibility());
        assertEquals(forgot.getString(R.string.label_sign_in),
                ((TextView) forgot.findViewById(R.id.btnDone)).getText().toString());
        // Nothing else was opened over the screen while the signed-out request went out.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        List<String[]> outbox = Backend.store().outbox();
        // The newest mail: slot 0 is the recipient, and slot 2, used below, is the new password.
        String[] mail = outbox.get(outbox.size() - 1);
        assertEquals("olivia@demo.example", mail[0]);

        // The same button now leads back to splash and closes this screen.
        tap(forgot.findViewById(R.id.btnDone));
        Intent toSplash = shadowOf(forgot).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        assertTrue(forgot.isFinishing());

        // The mailed password is the account's password now.
        SignInActivityApp again = openSignIn();
        // Signing in with the mailed password reaches the main screen, so the store has replaced
        // the old password.
        Intent next = signIn(again, "olivia@demo.example", mail[2]);
        assertEquals("third.threesome.dating.basic.main.MainActivityApp", next.getComponent().getClassName());
    }
    @Test
    public void emailAndPasswordAreCheckedBeforeAnyRequest() {
        SignInActivityApp signIn = openSignIn();
        TextView prompt = signIn.findViewById(R.id.tvPrompt);

        ((EditText) signIn.findViewById(R.id.etEmail)).setText("emma.demo.example");
        ((EditText) signIn.findViewById(R.id.etPassword)).setText("demo1234");
        // An email with no at sign gets the format prompt.
        tap(signIn.findViewById(R.id.btnSignIn));
        assertEquals(signIn.getString(R.string.tips_email_format_invalid), prompt.getText().toString());

        ((EditText) signIn.findViewById(R.id.etEmail)).setText("emma@demo.example");
        ((EditText) signIn.findViewById(R.id.etPassword)).setText("");
        // A valid email with an empty password gets a required-field prompt.
        tap(signIn.findViewById(R.id.btnSignIn));
        assertEquals("Password is required", prompt.getText().toString());
        assertEquals(View.VISIBLE, prompt.getVisibility());

        // The condition holds at once; the checks after it find no started screen and no cached
        // profile.
        LocalBackend.waitFor(() -> true);
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertNull(BaseApp.getInstance().getMyProfile());
    }

    @Test
    public void withoutAMainPhotoSignInAsksForOneUntilSkipped() {
        Map<String, String> form = new HashMap<>();
        form.put("email", "nophoto@new.example");
        // The store is given the Base64 of the password, the same form the profile keeps, while
        // the sign-in screen is given the plain text.
        form.put("password", Base64.encode("nophoto1".getBytes()));
        form.put("name", "Nophoto");
        Backend.store().register(form);

        // The account has no main photo, so sign-in goes to the photo screen instead of the main
        // one.
        Intent next = signIn(openSignIn(), "nophoto@new.example", "nophoto1");
        assertEquals(SignPhotoActivityApp.class.getName(), next.getComponent().getClassName());
        SignPhotoActivityApp photo = Robolectric.buildActivity(SignPhotoActivityApp.class, next).setup().get();

        // Continue without a photo: the prompt, and the picker again.
        tap(photo.findViewById(R.id.btnContinue));
        // Continuing without a photo opens the picker dialog again, and the wait lasts until its
        // fragment has been added.
        LocalBackend.waitFor(() -> photo.getSupportFragmentManager().findFragmentByTag("UploadPhotoDialog") != null);
        assertEquals("Profile photo is required", ((TextView) photo.findViewById(R.id.tvPrompt)).getText().toString());
        // No screen is started. Dismissing the picker makes the skip button reachable.
        assertNull(shadowOf(photo).getNextStartedActivity());
        ((DialogFragment) photo.getSupportFragmentManager().findFragmentByTag("UploadPhotoDialog")).dismiss();

        // Skip starts the main screen and closes the photo screen.
        tap(photo.findViewById(R.id.btnSkip));
        assertEquals("third.threesome.dating.basic.main.MainActivityApp",
                shadowOf(photo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(photo.isFinishing());

        // The skip is remembered for this account: the next sign-in goes straight on.
        BaseApp.getInstance().clearMyProfiles();
        // After the cache is cleared, a second sign-in of the same account goes straight to the
        // main screen.
        next = signIn(openSignIn(), "nophoto@new.example", "nophoto1");
        assertEquals("third.threesome.dating.basic.main.MainActivityApp", next.getComponent().getClassName());
    }
}
