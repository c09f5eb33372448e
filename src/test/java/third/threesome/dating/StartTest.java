/*
 * Checks where DispatchActivity sends the app, depending on whether a signed-in profile is cached.
 * When signed out, it finishes and starts SplashActivity. The splash's agreement text names both
 * the privacy policy and the service agreement, and its sign-in button opens the sign-in screen
 * and finishes the splash. When a profile was cached through LocalBackend.signIn, it starts the
 * main screen instead.
 */
package third.threesome.dating;

import android.content.Intent;
import android.widget.TextView;

import com.ixrovio.dating.basic.splash.SplashActivity;
import com.ixrovio.library.model.ProfileBean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start job: TRDApp and the launcher decide where the app goes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startBackend() {
        LocalBackend.start();
    }

    @Before
    public void setUp() {
        // Robolectric starts each test at the same clock, so without this a click made early in a
        // test could be rejected as a double click of an earlier test's click.
        LocalBackend.forgetClicks();
    }

    @Test
    public void signedOutShowsSplashWithAgreementAndButtons() {
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        // Robolectric only records the started intent, and this call takes it from the queue. The
        // next screen is not run until it is built below from that intent.
        Intent next = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(dispatch.isFinishing());

        // The splash is built from the recorded intent, so it receives whatever the dispatch
        // screen put into it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        String agreement = ((TextView) splash.findViewById(R.id.tvAgreement)).getText().toString();
        assertTrue(agreement, agreement.contains(splash.getString(R.string.label_privacy_policy)));
        assertTrue(agreement, agreement.contains(splash.getString(R.string.label_service_agreement)));

        splash.findViewById(R.id.btnSignIn).performClick();
        assertEquals("third.threesome.dating.basic.sign.SignInActivityApp",
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInLeavesForMainScreen() {
        // Signing in caches the profile before DispatchActivity is built, which is what makes it
        // choose the main screen.
        ProfileBean me = LocalBackend.signIn("emma@demo.example", "demo1234");
        assertTrue(me.getToken().length() > 0);

        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        assertEquals("third.threesome.dating.basic.main.MainActivityApp",
                shadowOf(dispatch).getNextStartedActivity().getComponent().getClassName());
    }
}
