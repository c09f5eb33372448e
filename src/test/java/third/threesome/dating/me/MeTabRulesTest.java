/*
 * Checks three refusals and removals on the Me tab against the local backend's store. Each test
 * arranges data in the store, drives the app and reads the store back. Every screen is reached
 * through MeTestSupport: startMain and openMeTab, then follow for each activity the app starts,
 * with click and confirm for taps and the confirm dialog. Results are awaited with
 * LocalBackend.waitFor before they are asserted, on views as well as in the store. The backend
 * starts once for the class, and the last tap is forgotten before each test.
 */
package third.threesome.dating.me;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.dating.basic.profiles.PhotoAlbumsActivity;
import com.ixrovio.dating.basic.profiles.PrivatePhotoAccessActivity;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.ProfileBean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backend;
import stubs.server.Store;
import third.threesome.dating.LocalBackend;
import third.threesome.dating.R;
import third.threesome.dating.basic.main.MainActivityApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the Me tab's jobs rest on: who may ask for verification, deleting an album photo,
 * and taking back a private photo share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabRulesTest {

    @BeforeClass
    public static void startBackend() {
        LocalBackend.start();
    }

    @Before
    public void setUp() {
        // Clears the remembered last tap, so a tap left over from the previous test is not taken
        // as a repeat of this test's first one.
        LocalBackend.forgetClicks();
    }

    @Test
    public void withoutAMainPhotoVerificationIsRefused() {
        Store.User olivia = MeTestSupport.user("olivia@demo.example");
        // The seeded photo is deleted before sign-in, so the profile the app loads already lacks
        // it.
        Backend.store().deletePhoto(olivia, "seed-3-0.png");

        MainActivityApp main = MeTestSupport.startMain("olivia@demo.example").get();
        View page = MeTestSupport.openMeTab(main);
        MeTestSupport.click(page.findViewById(R.id.btnVerifyPhoto));

        // The refusal shows only as a toast with this text, so the test waits until the latest
        // toast matches it.
        LocalBackend.waitFor(() -> main.getString(R.string.tipa_can_not_verify).equals(ShadowToast.getTextOfLatestToast()));
        // No activity was started, so the verification screen never opened.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void deletingAnAlbumPhotoEmptiesItsSlot() {
        MainActivityApp main = MeTestSupport.startMain("emma@demo.example").get();
        ProfileBean me = BaseApp.getInstance().getMyProfile();
        View page = MeTestSupport.openMeTab(main);
        MeTestSupport.click(page.findViewById(R.id.btnPhotoAlbums));
        PhotoAlbumsActivity albums = MeTestSupport.follow(main, PhotoAlbumsActivity.class);
        RecyclerView grid = albums.findViewById(R.id.mRecyclerView);
        // More than two children means both the first slot and the slot with the public photo are
        // laid out before either is read.
        LocalBackend.waitFor(() -> grid.getChildCount() > 2);

        // The main photo has no delete button; the public photo has.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.btnDelete).getVisibility());
        // Tapping delete only opens the confirm dialog; confirm then waits for it and taps its
        // positive button.
        MeTestSupport.click(grid.getChildAt(1).findViewById(R.id.btnDelete));
        MeTestSupport.confirm();

        // The slot stays in the grid but loses its vBg view, which is how an empty slot looks.
        LocalBackend.waitFor(() -> grid.getChildAt(1).findViewById(R.id.vBg) == null);
        // In the store, the list read with "0,1" and "3" is now empty while the list read with "1"
        // still holds its single photo, so only the tapped photo was removed.
        assertTrue(Backend.store().photos(Backend.store().user(me.getId()), "0,1", "3").isEmpty());
        assertEquals(1, Backend.store().photos(Backend.store().user(me.getId()), "0,1", "1").size());
    }

    @Test
    public void stoppingAShareRemovesTheRequest() {
        Store.User olivia = MeTestSupport.user("olivia@demo.example");
        MainActivityApp main = MeTestSupport.startMain("james@demo.example").get();
        ProfileBean me = BaseApp.getInstance().getMyProfile();
        // Olivia's request and James's share are put in the store after sign-in but before the
        // access screen opens, so the screen's first load already finds one shared request.
        Backend.store().requestPrivate(olivia, me.getId());
        Backend.store().sharePrivate(Backend.store().user(me.getId()), olivia.id);

        View page = MeTestSupport.openMeTab(main);
        MeTestSupport.click(page.findViewById(R.id.btnPhotoAlbums));
        PhotoAlbumsActivity albums = MeTestSupport.follow(main, PhotoAlbumsActivity.class);
        MeTestSupport.click(albums.findViewById(R.id.tvPrivatePhoto));
        MeTestSupport.click(albums.findViewById(R.id.btnPrivateAccess));
        PrivatePhotoAccessActivity access = MeTestSupport.follow(albums, PrivatePhotoAccessActivity.class);

        // The fragment is looked up inside the condition because it may not exist when waiting
        // starts; one row stands for Olivia's request.
        LocalBackend.waitFor(() -> {
            Fragment f = access.getSupportFragmentManager().findFragmentByTag("RequestMyAccessFragment");
            return f != null && ((RecyclerView) f.getView().findViewById(R.id.mRecyclerView)).getChildCount() == 1;
        });
        View list = access.getSupportFragmentManager().findFragmentByTag("RequestMyAccessFragment").getView();
        View row = ((RecyclerView) list.findViewById(R.id.mRecyclerView)).getChildAt(0);
        // A request that is already shared shows no Share button, only Unshare.
        assertEquals(View.GONE, row.findViewById(R.id.btnShare).getVisibility());
        MeTestSupport.click(row.findViewById(R.id.btnUnshare));
        MeTestSupport.confirm();

        TextView empty = list.findViewById(R.id.tvEmptyTips);
        // The empty tip showing means the list reloaded without the row.
        LocalBackend.waitFor(() -> empty.isShown());
        assertEquals(access.getString(R.string.tips_request_my_access_empty), empty.getText().toString());
        // The store's list of requests to James is empty, so stopping the share removed the
        // request itself and not only the share.
        assertTrue(Backend.store().accessList(Backend.store().user(me.getId()), true).isEmpty());

        // James asked nobody: the other tab is empty too.
        MeTestSupport.click(access.findViewById(R.id.tvMyRequested));
        // The wait requires the fragment to be visible as well as present, so its empty tip is
        // read only after the switch to that tab.
        LocalBackend.waitFor(() -> {
            Fragment f = access.getSupportFragmentManager().findFragmentByTag("MyRequestedAccessFragment");
            return f != null && f.isVisible() && f.getView().findViewById(R.id.tvEmptyTips).isShown();
        });
        // Each tab has its own empty text, so this string differs from the one checked above.
        assertEquals(access.getString(R.string.tips_my_requested_access_empty),
                ((TextView) access.getSupportFragmentManager().findFragmentByTag("MyRequestedAccessFragment")
                        .getView().findViewById(R.id.tvEmptyTips)).getText().toString());
    }
}
