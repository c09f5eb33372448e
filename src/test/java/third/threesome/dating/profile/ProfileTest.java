/*
 * Drives UserProfilesActivityApp under Robolectric against the stub backend and checks each action
 * on the screen against the stub store's own records. A test signs in, then opens a profile either
 * from a row of the main screen's browse list or directly from a ProfileBean built from the
 * store's browse results. The static helpers build on one another: openMain, finding and tapping a
 * row while scrolling the list until the row appears, following the started activity, and waiting
 * for its scroll view to become visible before anything is tapped. Dialog fragments are found by
 * tag and plain dialogs through ShadowDialog, and store changes are awaited with
 * LocalBackend.waitFor rather than asserted at once.
 */
package third.threesome.dating.profile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrovio.library.dialog.WinkDialog;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.AppUtils;

import java.util.HashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backend;
import stubs.server.Store;
import third.threesome.dating.LocalBackend;
import third.threesome.dating.R;
import third.threesome.dating.basic.main.MainActivityApp;
import third.threesome.dating.basic.profile.UserProfilesActivityApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static third.threesome.dating.me.MeTestSupport.follow;
import static third.threesome.dating.me.MeTestSupport.text;
import static third.threesome.dating.settings.SettingsTest.tap;
import static third.threesome.dating.swipe.SwipeTest.openMain;

/**
 * Another user's profile, opened from the browse list of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @BeforeClass
    public static void startBackend() {
        LocalBackend.start();
    }

    @Before
    public void setUp() {
        LocalBackend.forgetClicks();
    }

    /** The user as the lists show them to me. */
    static ProfileBean listed(Store.User me, String name) {
        // Runs the store's browse query for this user with an empty filter map and converts the
        // first entry whose name matches exactly into a ProfileBean; the test fails if no entry
        // matches.
        for (JSONObject o : Backend.store().browse(me, new HashMap<>())) {
            if (name.equals(o.getString("name"))) return JSON.toJavaObject(o, ProfileBean.class);
        }
        throw new AssertionError(name + " is not listed");
    }

    /** The profile screen a list row opens for the user. */
    static UserProfilesActivityApp open(MainActivityApp main, ProfileBean bean) {
        // toUserProfile starts the profile activity from main, and follow picks up the activity
        // that call started.
        AppUtils.toUserProfile(main, bean);
        return follow(main, UserProfilesActivityApp.class);
    }

    /** From the launcher, signed in: the main screen's browse list, then a tap on the user's row. */
    static UserProfilesActivityApp openFromBrowse(String name) {
        MainActivityApp main = openMain();
        final RecyclerView list = main.findViewById(R.id.mRecyclerView);
        final View[] row = new View[1];
        // Each check looks for the row among the list's current children. If the row is missing
        // but the list has children, the list scrolls half its height so the next check sees new
        // rows; an empty list is not scrolled and the check simply runs again. The one-element
        // array lets the lambda hand back the view it found.
        LocalBackend.waitFor(() -> {
            row[0] = rowOf(list, name);
            if (row[0] == null && list.getChildCount() > 0) list.scrollBy(0, list.getHeight() / 2);
            return row[0] != null;
        });
        tap(row[0]);
        final UserProfilesActivityApp profile = follow(main, UserProfilesActivityApp.class);
        // Callers get the screen only once its scroll view is visible, so their first taps land on
        // a shown profile.
        LocalBackend.waitFor(() -> profile.findViewById(R.id.mScrollView).getVisibility() == View.VISIBLE);
        return profile;
    }

    static View rowOf(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View item = rv.getChildAt(i);
            TextView tv = item.findViewById(R.id.tvUsername);
            // Matched by prefix, so the name passed in only has to start the row's username text;
            // the returned view is the row's lnlRootView, the one that gets tapped. Null comes
            // back when no current child matches.
            if (tv != null && tv.getText().toString().startsWith(name)) return item.findViewById(R.id.lnlRootView);
        }
        return null;
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Null while no fragment has that tag, which the waits use both for a dialog that has not
        // appeared yet and for one that has been dismissed.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The gallery opens on the photos; its wink button opens the wink picker, and Done sends the first wink. */
    static void sendWink(FragmentActivity profile) {
        tap(profile.findViewById(R.id.vMask));
        LocalBackend.waitFor(() -> dialog(profile, "GalleryDialogFragment") != null);
        tap(dialog(profile, "GalleryDialogFragment").getView().findViewById(R.id.btnWink));
        // The picker's view is awaited as well as the fragment, since the fragment can be found by
        // tag before its view exists.
        LocalBackend.waitFor(() -> dialog(profile, WinkDialog.TAG) != null && dialog(profile, WinkDialog.TAG).getView() != null);
        View wink = dialog(profile, WinkDialog.TAG).getView();
        // The first child of the flow layout is the wink chosen.
        tap(((ViewGroup) wink.findViewById(R.id.mFlowLayout)).getChildAt(0));
        tap(wink.findViewById(R.id.btnDone));
    }

    @Test
    public void likeWithMatchMessageGalleryBlockAndReport() {
        // The store user is resolved from the new session token, so later store queries are made
        // as Olivia.
        Store.User olivia = Backend.store().auth(LocalBackend.signIn("olivia@demo.example", "demo1234").getToken());
        final UserProfilesActivityApp profile = openFromBrowse("James");
        // James's id is read from the extra on the intent the row tap started, so it is not
        // hard-coded; 0 if the extra is absent.
        long jamesId = profile.getIntent().getLongExtra("extra_user_id", 0);

        View details = profile.findViewById(R.id.flDetails);
        assertEquals("James", text(details, R.id.tvUsername));
        assertTrue(text(details, R.id.tvRegion), text(details, R.id.tvRegion).contains("New York"));
        assertEquals("Weekend hiker and cook.", text(details, R.id.tvAboutMe));
        assertEquals(profile.getString(R.string.label_verified), text(details, R.id.tvVerified));
        // The main photo and James's two public photos.
        assertEquals("1/3", text(profile.findViewById(R.id.mPhotoAlbums), R.id.tvIndex));

        Store.User james = Backend.store().user(jamesId);
        // The wink total is read before sending, so the wait checks for exactly one more whatever
        // earlier tests left behind.
        final int winks = Backend.store().notice(james).getIntValue("totalWinks");
        sendWink(profile);
        LocalBackend.waitFor(() -> Backend.store().notice(james).getIntValue("totalWinks") == winks + 1);
        LocalBackend.waitFor(() -> dialog(profile, WinkDialog.TAG) == null);
        assertEquals(profile.getString(R.string.tips_wink_successful), ShadowToast.getTextOfLatestToast());
        // The gallery is still open after the wink; it is dismissed before the like button is
        // tapped.
        dialog(profile, "GalleryDialogFragment").dismissAllowingStateLoss();

        // James already likes Olivia: her like is a match, and a match asks for a rating.
        tap(profile.findViewById(R.id.btnLike));
        LocalBackend.waitFor(() -> dialog(profile, "ContactsMatchDialog") != null);
        // likedByMe and likedMe both at 1 is the match: each user now likes the other.
        assertEquals(1, Backend.store().details(olivia, jamesId).getIntValue("likedByMe"));
        assertEquals(1, Backend.store().details(olivia, jamesId).getIntValue("likedMe"));
        assertNotNull(dialog(profile, "RateUsDialog"));
        dialog(profile, "ContactsMatchDialog").dismissAllowingStateLoss();
        dialog(profile, "RateUsDialog").dismissAllowingStateLoss();

        tap(profile.findViewById(R.id.btnMessage));
        assertEquals("third.threesome.dating.message.ChatActivityApp",
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // More -> Block -> confirm.
        tap(profile.findViewById(R.id.btnMore));
        LocalBackend.waitFor(() -> dialog(profile, "ReportMoreDialog") != null);
        tap(dialog(profile, "ReportMoreDialog").getView().findViewById(R.id.btnBlock));
        // The block confirmation is a plain Dialog rather than a tagged fragment, so it is taken
        // from ShadowDialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(confirm.findViewById(R.id.btnPositive));
        final View blockedTips = profile.findViewById(R.id.tvBlockedTips);
        LocalBackend.waitFor(() -> blockedTips.getVisibility() == View.VISIBLE);
        assertEquals(1, Backend.store().details(olivia, jamesId).getIntValue("blockedByMe"));

        // More -> Report -> a reason -> report.
        tap(profile.findViewById(R.id.btnMore));
        // The wait also requires the block button to read the unblock label, so the menu shows the
        // block before Report is tapped.
        LocalBackend.waitFor(() -> dialog(profile, "ReportMoreDialog") != null
                && ((TextView) dialog(profile, "ReportMoreDialog").getView().findViewById(R.id.btnBlock)).getText()
                .toString().equals(profile.getString(R.string.label_unblock)));
        tap(dialog(profile, "ReportMoreDialog").getView().findViewById(R.id.btnReport));
        LocalBackend.waitFor(() -> dialog(profile, "ReportDialog") != null);
        final DialogFragment report = dialog(profile, "ReportDialog");
        RecyclerView reasons = report.getView().findViewById(R.id.rvDataList);
        tap(reasons.getChildAt(0).findViewById(R.id.lnlReason));
        // The report count is taken before the tap; the new report is then the entry at that
        // index, an array whose first two items are the reporter's id and the reported user's id.
        final int before = Backend.store().reports().size();
        tap(report.getView().findViewById(R.id.btnReport));
        LocalBackend.waitFor(() -> Backend.store().reports().size() == before + 1);
        Object[] sent = Backend.store().reports().get(before);
        assertEquals(olivia.id, sent[0]);
        assertEquals(jamesId, sent[1]);
    }

    @Test
    public void privatePhotoRequest() {
        Store.User olivia = Backend.store().auth(LocalBackend.signIn("olivia@demo.example", "demo1234").getToken());
        final UserProfilesActivityApp profile = openFromBrowse("Mia & Noah");
        long id = profile.getIntent().getLongExtra("extra_user_id", 0);

        View albums = profile.findViewById(R.id.mPhotoAlbums);
        // The couple has one private photo, so the request button starts with the request-access
        // label.
        assertEquals("1", text(albums, R.id.tvPrivatePhoto));
        final TextView request = albums.findViewById(R.id.btnRequest);
        assertEquals(profile.getString(R.string.btn_request_access), request.getText().toString());
        tap(request);
        LocalBackend.waitFor(() -> request.getText().toString().equals(profile.getString(R.string.btn_request_sent)));
        assertTrue(!request.isEnabled());
        // The request shows in two places: the button switches to the sent label and is disabled,
        // and the store's privatePhotoAccessStatus for Olivia's view of this profile holds 10.
        assertEquals(10, Backend.store().details(olivia, id).getIntValue("privatePhotoAccessStatus"));
    }

    /** A wink answered while the screen is put away, or after it was turned, closes the picker without a crash. */
    @Test
    public void aWinkAnsweredWhileTheScreenIsAwayOrTurned() {
        Store.User olivia = Backend.store().auth(LocalBackend.signIn("olivia@demo.example", "demo1234").getToken());
        MainActivityApp main = openMain();
        AppUtils.toUserProfile(main, listed(olivia, "James"));
        // Built with an ActivityController from the intent main started, instead of through
        // follow, so the test can pause, stop, save state and recreate the screen itself.
        ActivityController<UserProfilesActivityApp> screen = Robolectric.buildActivity(
                UserProfilesActivityApp.class, shadowOf(main).getNextStartedActivity()).setup();
        LocalBackend.waitFor(() -> screen.get().findViewById(R.id.mScrollView).getVisibility() == View.VISIBLE);
        String sent = screen.get().getString(R.string.tips_wink_successful);

        sendWink(screen.get());
        // Stopping and saving state right after Done puts the screen away before the wink's answer
        // comes back; the toast shows the answer arrived, and after resume the picker has to be
        // gone.
        screen.pause().stop().saveInstanceState(new Bundle());
        LocalBackend.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        screen.start().resume();
        LocalBackend.waitFor(() -> dialog(screen.get(), WinkDialog.TAG) == null);

        // The toast is reset so the second wait can only pass on the toast from the second wink.
        ShadowToast.reset();
        dialog(screen.get(), "GalleryDialogFragment").dismissAllowingStateLoss();
        sendWink(screen.get());
        // Recreating replaces the activity behind screen.get() while the second wink is answered;
        // the toast still has to appear, with no crash.
        screen.recreate();
        LocalBackend.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Unliking asks first; cancel keeps the like, confirm takes it back. */
    @Test
    public void unlikeAsksFirst() {
        Store.User emma = Backend.store().auth(LocalBackend.signIn("emma@demo.example", "demo1234").getToken());
        UserProfilesActivityApp profile = openFromBrowse("Liam");
        long liamId = profile.getIntent().getLongExtra("extra_user_id", 0);
        ImageView like = profile.findViewById(R.id.btnLike);
        // Emma's existing like on Liam shows as ic_profile_like_activity before anything is
        // tapped.
        assertEquals(R.drawable.ic_profile_like_activity, shadowOf(like.getDrawable()).getCreatedFromResId());

        tap(like);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative));
        // Checked at once after cancel: the store still records Emma's like.
        assertEquals(1, Backend.store().details(emma, liamId).getIntValue("likedByMe"));

        tap(like);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive));
        LocalBackend.waitFor(() -> Backend.store().details(emma, liamId).getIntValue("likedByMe") == 0);
        // After confirm, both the store and the icon have to change; the icon switches to
        // ic_profile_like_accent.
        LocalBackend.waitFor(() -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.ic_profile_like_accent);
    }

    /** An account that is no longer active shows its notice instead of the profile, and leads back to browse. */
    @Test
    public void unavailableAccount() {
        Store.User olivia = Backend.store().auth(LocalBackend.signIn("olivia@demo.example", "demo1234").getToken());
        MainActivityApp main = openMain();
        ProfileBean ava = listed(olivia, "Ava & Lucas");
        // The status is set both in the store and on the bean, because open hands the bean
        // straight to the profile screen.
        Backend.store().setAccountStatus(ava.getId(), Store.REMOVED);
        ava.setStatus(Store.REMOVED);
        UserProfilesActivityApp profile = open(main, ava);

        String notAvailable = profile.getString(R.string.title_account_not_available);
        assertEquals(notAvailable, text(profile.findViewById(R.id.mTopLayout), R.id.tvTopBarCenter));
        assertEquals(notAvailable, text(profile.findViewById(R.id.lnlCustom), R.id.tvTips));
        // The profile's scroll view is hidden (GONE), and both the top bar title and the tips text
        // show the not-available title.
        assertEquals(View.GONE, profile.findViewById(R.id.mScrollView).getVisibility());

        tap(profile.findViewById(R.id.btnRefresh));
        Intent toMain = shadowOf(profile).getNextStartedActivity();
        assertEquals(MainActivityApp.class.getName(), toMain.getComponent().getClassName());
        // Refresh starts the main screen with 1 as its target menu item extra and finishes the
        // profile screen.
        assertEquals(1, toMain.getSerializableExtra("extra_target_menu_item"));
        assertTrue(profile.isFinishing());
    }
}
