/*
 * Robolectric tests walk sign-up from a signed-out launch through the three steps of one activity:
 * account; then gender, birthday and region; then about-me and join. Helpers fill in each step,
 * pick from dialogs found by fragment tag and walk the region list screen. They call idle between
 * actions so that queued main-looper work runs before the next check. Location goes through
 * Robolectric's LocationManager shadow, which reaches the region list either by a fix that no
 * geocoder resolves or by location being off. setUp also clears cached profiles, so the dispatcher
 * goes to splash.
 */
package third.threesome.dating.sign;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.ixrovio.dating.basic.splash.SplashActivity;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.RegisterBean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;

import stubs.server.Backend;
import stubs.server.Store;
import third.threesome.dating.DispatchActivity;
import third.threesome.dating.LocalBackend;
import third.threesome.dating.R;
import third.threesome.dating.RegionPickActivityApp;
import third.threesome.dating.basic.sign.SignPhotoActivityApp;
import third.threesome.dating.basic.sign.SignUpActivityApp;
import third.threesome.dating.me.MeTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static third.threesome.dating.settings.SettingsTest.tap;
import static third.threesome.dating.settings.SettingsTest.text;

/**
 * Sign up from the app's start through its three steps to the account on the backend,
 * then the sign-up photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpTest {

    @BeforeClass
    public static void startBackend() {
        LocalBackend.start();
    }

    @Before
    public void setUp() {
        LocalBackend.forgetClicks();
        // Each test starts as a fresh start would: signed out, nothing typed into sign-up yet.
        BaseApp.getInstance().clearMyProfiles();
        RegisterBean.clear();
    }

    static void idle() {
        // Runs the main looper's tasks that are due now, such as fragment commits and posted
        // callbacks, which Robolectric otherwise holds until asked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Splash -> sign up, from the launcher, signed out. */
    static SignUpActivityApp openSignUp() {
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        // Signed out, the dispatcher's started intent is used directly to build the splash screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(dispatch).getNextStartedActivity()).setup().get();
        tap(splash.findViewById(R.id.btnSignUp));
        Intent toSignUp = shadowOf(splash).getNextStartedActivity();
        assertEquals(SignUpActivityApp.class.getName(), toSignUp.getComponent().getClassName());
        SignUpActivityApp signUp = Robolectric.buildActivity(SignUpActivityApp.class, toSignUp).setup().get();
        // Idled so that views set up by posted work exist before the caller reads them.
        idle();
        return signUp;
    }

    static void fillAccount(SignUpActivityApp signUp, String name, String email, String password) {
        ((EditText) signUp.findViewById(R.id.etUsername)).setText(name);
        ((EditText) signUp.findViewById(R.id.etEmail)).setText(email);
        ((EditText) signUp.findViewById(R.id.etPassword)).setText(password);
        // Continue validates the account step, and idle lets the step change settle before the
        // caller checks the title or the prompt.
        tap(signUp.findViewById(R.id.btnContinue));
        idle();
    }

    static TextView findText(View view, String text) {
        // A depth-first search that tests the view itself and then each child in order, returning
        // the first match or null. contentEquals compares the characters exactly, so partial text
        // does not match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        idle();
        // Idled first so that the transaction of a just-shown dialog fragment has run; the lookup
        // uses the tag the dialog was shown under.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the failure message, naming the dialog that did not appear.
        assertNotNull(tag, dialog);
        return dialog;
    }

    /** Woman, and the birthday the date picker offers first; returns that birthday. */
    static String pickGenderAndBirthday(SignUpActivityApp signUp) {
        tap(signUp.findViewById(R.id.tvGender));
        // Item 1 of the gender list is the one shown as "Woman" and stored as gender "2".
        shadowOf((AlertDialog) dialog(signUp, "DataPickDialog").getDialog()).clickOnItem(1);
        idle();
        tap(signUp.findViewById(R.id.tvBirthday));
        // Saving the date picker unchanged keeps the date it first offers.
        tap(dialog(signUp, "DatePickerDialog").getDialog().findViewById(R.id.btnSave));
        idle();
        Calendar born = Calendar.getInstance();
        // The same date computed here, 25 years back from today; the format prints a four-digit
        // year, two-digit month and two-digit day joined by dashes.
        born.add(Calendar.YEAR, -25);
        return String.format(Locale.US, "%tY-%<tm-%<td", born);
    }

    /** The region list that sign-up opened: the rows in turn, then save. */
    static void pickFromRegionList(SignUpActivityApp signUp, String... rows) {
        // Sign-up must have started the region list; Robolectric only records that intent, so the
        // screen is built from it here.
        Intent toRegion = shadowOf(signUp).getNextStartedActivity();
        assertEquals(RegionPickActivityApp.class.getName(), toRegion.getComponent().getClassName());
        RegionPickActivityApp region = Robolectric.buildActivity(RegionPickActivityApp.class, toRegion).setup().get();
        for (String row : rows) {
            // Idled before each lookup so the list shows the rows for the previous pick.
            idle();
            TextView item = findText(region.findViewById(R.id.mRecyclerView), row);
            // The row text is the failure message when the row is not in the list.
            assertNotNull(row, item);
            tap(item);
        }
        // clickMenuItem returns true once the save item is handled. Saving finishes the list
        // screen, and the final idle runs whatever the save queued for sign-up.
        assertTrue(shadowOf(region).clickMenuItem(R.id.action_save));
        assertTrue(region.isFinishing());
        idle();
    }

    @Test
    public void signUpFromTheStartMakesTheAccountThenItsPhoto() throws Exception {
        SignUpActivityApp signUp = openSignUp();
        assertEquals(signUp.getString(R.string.label_welcome), text(signUp, R.id.tvTitleCenter));

        // Step 1: account.
        fillAccount(signUp, "Harper88", "harper@new.example", "harper123");
        // The account is accepted, so the title moves to step 2.
        assertEquals(signUp.getString(R.string.label_my_info), text(signUp, R.id.tvTitleCenter));

        // Step 2: gender, birthday, region.
        String birthday = pickGenderAndBirthday(signUp);
        assertEquals("Woman", text(signUp, R.id.tvGender));
        assertEquals(birthday, text(signUp, R.id.tvBirthday));

        // The region: the device's fix, which no geocoder turns into an address here, so the
        // app offers the region list.
        Context app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted and the GPS provider is enabled, so tapping region
        // goes on to wait for a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tap(signUp.findViewById(R.id.tvRegion));
        idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.70643);
        fix.setLongitude(-79.39864);
        fix.setAccuracy(3f);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix reaches the app. Since no address is found for it, a dialog with the
        // location-failed text appears, found by searching its view tree.
        shadowOf(locationManager).simulateLocation(fix);
        final String failed = signUp.getString(R.string.tips_gps_location_failed);
        LocalBackend.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && findText(latest.getWindow().getDecorView(), failed) != null;
        });
        // Its negative button opens the region list.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative));
        // Country, then state, then city; the field shows them in reverse order.
        pickFromRegionList(signUp, "Canada", "Ontario", "Toronto");
        assertEquals("Toronto, Ontario, Canada", text(signUp, R.id.tvRegion));

        // Continues to step 3.
        tap(signUp.findViewById(R.id.btnContinue));
        idle();

        // Step 3: about me, then join.
        assertEquals(signUp.getString(R.string.label_join_now), text(signUp, R.id.btnContinue));
        ((EditText) signUp.findViewById(R.id.tvAboutMe)).setText("Hiking on weekends, jazz at night.");
        // Join sends the account to the backend. The wait ends when sign-up starts its next
        // screen, and the intent is captured inside the condition.
        tap(signUp.findViewById(R.id.btnContinue));
        final SignUpActivityApp joining = signUp;
        final Intent[] next = new Intent[1];
        LocalBackend.waitFor(() -> (next[0] = shadowOf(joining).getNextStartedActivity()) != null);
        assertEquals(SignPhotoActivityApp.class.getName(), next[0].getComponent().getClassName());
        assertTrue(signUp.isFinishing());

        // The account on the backend, signed in on the app.
        Store.User me = Backend.store().auth(BaseApp.getInstance().getMyProfile().getToken());
        JSONObject details = Backend.store().details(me, me.id);
        assertEquals("Harper88", details.getString("name"));
        assertEquals("2", details.getString("gender"));
        assertEquals(birthday, details.getString("birthday"));
        // The age of 25 follows from the birthday set 25 years back.
        assertEquals(25, details.getIntValue("age"));
        assertEquals("CA", details.getString("countryGeoNameId"));
        assertEquals("CA-ON", details.getString("stateGeoNameId"));
        assertEquals("6167865", details.getString("cityGeoNameId"));
        assertEquals("Hiking on weekends, jazz at night.", details.getString("introduce"));
        // No photo has been uploaded yet, so mainPhoto is an empty string rather than absent.
        assertEquals("", details.getString("mainPhoto"));
        assertEquals("harper@new.example", BaseApp.getInstance().getMyProfile().getEmail());

        // The sign-up photo: picked from the gallery, cropped, uploaded as the main photo.
        final SignPhotoActivityApp photo = Robolectric.buildActivity(SignPhotoActivityApp.class, next[0]).setup().get();
        assertEquals(photo.getString(R.string.label_upload_photo), text(photo, R.id.tvTitleCenter));
        // Tapping the photo area starts the picker, and MeTestSupport supplies a written image
        // file as the pick.
        tap(photo.findViewById(R.id.mPhotoLayout));
        MeTestSupport.pickPhoto(photo, MeTestSupport.writePhoto(photo, 600, 800, "me.png"));
        final Store.User user = me;
        // Waits for three things: the store has a main photo, the avatar view exists, and its
        // Fresco view has a controller, meaning an image request has been set on it.
        LocalBackend.waitFor(() -> !Backend.store().details(user, user.id).getString("mainPhoto").isEmpty()
                && photo.findViewById(R.id.ivAvatar) != null
                && ((com.facebook.drawee.view.SimpleDraweeView) photo.findViewById(R.id.ivAvatar)).hasController());
        // The backend keeps the stored copy; the app goes on with its local file of the same photo.
        assertTrue(Backend.store().details(me, me.id).getString("mainPhoto").startsWith("https://127.0.0.1:" + Backend.storagePort() + "/"));

        tap(photo.findViewById(R.id.btnContinue));
        Intent toMain = shadowOf(photo).getNextStartedActivity();
        assertEquals("third.threesome.dating.basic.main.MainActivityApp", toMain.getComponent().getClassName());
        // The main screen is handed a local file URI, and the cached profile's main photo must
        // equal it.
        String local = toMain.getStringExtra("extra_user_photo");
        assertTrue(local, local.startsWith("file:///"));
        assertEquals(local, BaseApp.getInstance().getMyProfile().getMainPhoto());
        assertTrue(photo.isFinishing());
    }

    @Test
    public void theStepsKeepTheUserUntilTheirRulesAreMet() {
        SignUpActivityApp signUp = openSignUp();
        TextView prompt = signUp.findViewById(R.id.tvPrompt);

        // The name equals the email's local part here, and the account step refuses it with the
        // username-email prompt.
        fillAccount(signUp, "harper", "harper@new.example", "harper123");
        assertEquals(signUp.getString(R.string.tips_username_email_same), prompt.getText().toString());
        // A four-character password is refused as too short. The title stays welcome, so this is
        // still step 1.
        fillAccount(signUp, "Harper88", "harper@new.example", "harp");
        assertEquals(signUp.getString(R.string.tips_password_less), prompt.getText().toString());
        assertEquals(signUp.getString(R.string.label_welcome), text(signUp, R.id.tvTitleCenter));

        fillAccount(signUp, "Harper88", "harper@new.example", "harper123");
        // Continuing step 2 with no gender picked stays on that step and shows a required-field
        // prompt.
        tap(signUp.findViewById(R.id.btnContinue));
        assertEquals("Gender is required", text(signUp, R.id.tvPrompt));
        assertEquals(signUp.getString(R.string.label_continue), text(signUp, R.id.btnContinue));

        // Back to the first step: the account is as it was typed.
        signUp.onBackPressed();
        // Back moves one step back within the same activity; idle runs the step change before the
        // fields are read.
        idle();
        assertEquals("harper@new.example", text(signUp, R.id.etEmail));
        assertEquals("Harper88", text(signUp, R.id.etUsername));
    }

    @Test
    public void aTakenEmailIsRefusedWhenJoining() {
        SignUpActivityApp signUp = openSignUp();
        fillAccount(signUp, "Emma2024", "emma@demo.example", "demo1234");
        pickGenderAndBirthday(signUp);

        // Location services off: the app offers to open them; cancel goes to the region list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // With location off, tapping region shows the dialog offering to open location settings,
        // found by its text.
        shadowOf(locationManager).setLocationEnabled(false);
        tap(signUp.findViewById(R.id.tvRegion));
        idle();
        Dialog gpsOff = ShadowDialog.getLatestDialog();
        assertNotNull(findText(gpsOff.getWindow().getDecorView(), signUp.getString(R.string.tips_open_gps)));
        tap(gpsOff.findViewById(R.id.btnNegative));
        // A state without a pick of its cities.
        pickFromRegionList(signUp, "Canada", "Quebec");
        // With only two levels picked, the field shows state and country.
        assertEquals("Quebec, Canada", text(signUp, R.id.tvRegion));
        // Moves to step 3; the next click is join.
        tap(signUp.findViewById(R.id.btnContinue));
        idle();

        tap(signUp.findViewById(R.id.btnContinue));
        final TextView prompt = signUp.findViewById(R.id.tvPrompt);
        // The server's refusal shows in the prompt, and the wait ends once the prompt is visible.
        LocalBackend.waitFor(() -> prompt.getVisibility() == View.VISIBLE);
        assertEquals("This email is already registered", prompt.getText().toString());
        // Still on step 3, with no screen started and no profile cached.
        assertEquals(signUp.getString(R.string.label_join_now), text(signUp, R.id.btnContinue));
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertNull(BaseApp.getInstance().getMyProfile());
    }
}
