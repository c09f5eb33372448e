/*
 * Walks the Me tab's jobs from sign-in through to the backend. Each test starts the main screen
 * with MeTestSupport.startMain, opens the Me page, follows the activities the app starts and taps
 * through them with MeTestSupport.click, confirm and pickPhoto. Results are awaited with
 * LocalBackend.waitFor and then checked twice: on the screen and in the backend's store, which
 * details reads back for the signed-in user. Photos are drawn into the cache folder by writePhoto
 * and returned as the gallery's answer by pickPhoto. The backend starts once for the whole class.
 */
package third.threesome.dating.me;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrovio.dating.basic.profiles.PhotoAlbumsActivity;
import com.ixrovio.dating.basic.profiles.PhotoVerifyActivity;
import com.ixrovio.dating.basic.profiles.PrivatePhotoAccessActivity;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.selector.manager.SelectorManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import stubs.server.Backend;
import stubs.server.Store;
import third.threesome.dating.LocalBackend;
import third.threesome.dating.R;
import third.threesome.dating.basic.main.MainActivityApp;
import third.threesome.dating.basic.profile.EditProfilesActivityApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static third.threesome.dating.me.MeTestSupport.text;

/**
 * The Me tab from the app's start: my profile, editing a field, the photo album upload,
 * photo verification and the private photo access list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabTest {

    @BeforeClass
    public static void startBackend() {
        LocalBackend.start();
    }

    /**
     * Left empty because every view tap in these tests goes through MeTestSupport.click, which
     * forgets the last tap itself.
     */
    @Before
    public void setUp() {
    }

    /** My profile as the backend holds it. */
    private static JSONObject details(ProfileBean me) {
        Store.User self = Backend.store().user(me.getId());
        // Viewer and viewed are both the signed-in user, so this returns my own profile as the
        // store keeps it.
        return Backend.store().details(self, self.id);
    }

    @Test
    public void meTabShowsMyProfile() {
        MainActivityApp main = MeTestSupport.startMain("emma@demo.example").get();
        View page = MeTestSupport.openMeTab(main);

        assertEquals("Emma", text(page, R.id.tvUsername));
        // The expected gender text is the selector cache's entry for key "2", so the check follows
        // whatever text that cache holds.
        String woman = SelectorManager.getInstance().getGender().getData("2");
        // The actual text is passed as the failure message, so a mismatch shows what the page
        // displayed.
        assertTrue(text(page, R.id.tvDetails), text(page, R.id.tvDetails).endsWith(", " + woman));
        assertTrue(text(page, R.id.tvRegion), text(page, R.id.tvRegion).contains("Los Angeles"));
        // Emma's photo is verified (get_notice's photoVerifyStatus 1).
        LocalBackend.waitFor(() -> page.findViewById(R.id.vVerified).getVisibility() == View.VISIBLE);
        // The verified state appears as text in the vPending view, the same view that reads
        // pending after a verification request.
        assertEquals(main.getString(R.string.label_verified), text(page, R.id.vPending));
        // Not a premium member: the upgrade banner.
        assertEquals(main.getString(R.string.label_sub_title), text(page, R.id.tvTitle));
    }

    @Test
    public void editingFieldsSavesThemOnTheBackend() {
        MainActivityApp main = MeTestSupport.startMain("emma@demo.example").get();
        ProfileBean me = BaseApp.getInstance().getMyProfile();
        View page = MeTestSupport.openMeTab(main);
        MeTestSupport.click(page.findViewById(R.id.btnEditProfiles));
        EditProfilesActivityApp edit = MeTestSupport.follow(main, EditProfilesActivityApp.class);
        TextView height = edit.findViewById(R.id.tvHeight);
        // The edit screen fills its fields after it starts, so the height is read only once it has
        // text; it must match the selector text for key "18".
        LocalBackend.waitFor(() -> height.getText().length() > 0);
        assertEquals(SelectorManager.getInstance().getHeight().getData("18"), height.getText().toString());

        // Body type: pick another value from the list.
        String before = details(me).getString("bodyType");
        MeTestSupport.click(edit.findViewById(R.id.lnlBodyType));
        LocalBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<Map.Entry<String, String>> bodyTypes = SelectorManager.getInstance().getBodyType().getCacheDataList();
        // Chooses an entry that differs from the stored value: if the first key equals the current
        // body type, index 1 is taken, otherwise index 0.
        int pick = bodyTypes.get(0).getKey().equals(before) ? 1 : 0;
        // clickOnItem taps the picker row at that index, so the picker's rows must follow the
        // cache list's order for the key read next to match.
        shadowOf(picker).clickOnItem(pick);
        String key = bodyTypes.get(pick).getKey();
        // The test waits on the app's cached profile and then checks the store and the label,
        // showing the value reached both the backend and the screen.
        LocalBackend.waitFor(() -> key.equals(BaseApp.getInstance().getMyProfile().getBodyType()));
        assertEquals(key, details(me).getString("bodyType"));
        assertEquals(bodyTypes.get(pick).getValue(), text(edit.getWindow().getDecorView(), R.id.tvBodyType));

        // About me: Save shows while there is text, and sends it.
        EditText aboutMe = edit.findViewById(R.id.tvAboutMe);
        aboutMe.setText("Sunsets, tacos and long walks.");
        View save = edit.findViewById(R.id.btnSave);
        // Save appears as soon as the field holds text, with no further tap or focus change.
        assertEquals(View.VISIBLE, save.getVisibility());
        MeTestSupport.click(save);
        // Save hiding again marks the end of the save; only after that is the store read.
        LocalBackend.waitFor(() -> save.getVisibility() == View.GONE);
        assertEquals("Sunsets, tacos and long walks.",
                details(me).getString("introduce"));
    }

    @Test
    public void uploadingAPhotoPutsItInTheAlbum() throws Exception {
        MainActivityApp main = MeTestSupport.startMain("emma@demo.example").get();
        ProfileBean me = BaseApp.getInstance().getMyProfile();
        View page = MeTestSupport.openMeTab(main);
        MeTestSupport.click(page.findViewById(R.id.btnPhotoAlbums));
        PhotoAlbumsActivity albums = MeTestSupport.follow(main, PhotoAlbumsActivity.class);
        RecyclerView grid = albums.findViewById(R.id.mRecyclerView);

        // Public tab: the main photo, Emma's public photo, then empty slots up to nine more.
        LocalBackend.waitFor(() -> grid.getAdapter().getItemCount() == 10 && grid.getChildCount() > 2);
        // The first slot shows the tips view, and the second, which already holds a photo, shows
        // its delete button.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.ivTips).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.btnDelete).getVisibility());

        // Tap the first empty slot and pick a photo from the gallery.
        MeTestSupport.click(grid.getChildAt(2));
        // pickPhoto works on the upload dialog that the empty-slot tap opened; the drawn photo is
        // 600 by 600 pixels.
        MeTestSupport.pickPhoto(albums, MeTestSupport.writePhoto(albums, 600, 600, "album.png"));

        // The photo goes to the S3 stand-in, then its key to upload_photo; the album reloads.
        LocalBackend.waitFor(() -> Backend.store().photos(Backend.store().user(me.getId()), "0,1", "3").size() == 2);
        // A vBg view in the third slot marks it as filled after the album reloads.
        LocalBackend.waitFor(() -> grid.getChildCount() > 2 && grid.getChildAt(2).findViewById(R.id.vBg) != null);
        JSONArray publicPhotos = Backend.store().photos(Backend.store().user(me.getId()), "0,1", "3");
        // The newest upload is taken to be the last entry of the list.
        JSONObject uploaded = publicPhotos.getJSONObject(publicPhotos.size() - 1);
        HttpURLConnection stored = (HttpURLConnection) new URL(uploaded.getString("imageUrl")).openConnection();
        // The stored URL must answer 200 with a non-empty body, so the file itself reached storage
        // and not only its key.
        assertEquals(200, stored.getResponseCode());
        try (InputStream in = stored.getInputStream()) {
            assertTrue(in.read(new byte[64]) > 0);
        }

        // Delete the first public photo, then tap the next one: the gallery opens on that photo.
        MeTestSupport.click(grid.getChildAt(1).findViewById(R.id.btnDelete));
        MeTestSupport.confirm();
        // Deleting the second slot empties it while the uploaded photo keeps the third slot, which
        // is why the next tap still targets index 2.
        LocalBackend.waitFor(() -> grid.getChildAt(1).findViewById(R.id.vBg) == null);
        MeTestSupport.click(grid.getChildAt(2).findViewById(R.id.ivAvatar));
        // The gallery is a dialog fragment, fetched by tag once its dialog is showing.
        View gallery = MeTestSupport.dialog(albums, "GalleryDialogFragment").getView();
        // The indicator reads position over count: the tapped photo is the second of two.
        assertEquals("2 / 2", text(gallery, R.id.tvIndicator));
        // deleting it there clears its own slot
        MeTestSupport.click(gallery.findViewById(R.id.btnMore));
        // Deleting from the photo's menu has no confirm step here, unlike the delete button in the
        // grid.
        MeTestSupport.click(MeTestSupport.dialog(albums, "OperatePhotoDialog").getView().findViewById(R.id.btnDelete));
        LocalBackend.waitFor(() -> grid.getChildAt(2).findViewById(R.id.vBg) == null);
        // and the gallery counts from one over the photos left
        assertEquals("1 / 1", text(gallery, R.id.tvIndicator));
    }

    @Test
    public void photoVerifyRequestLeavesMyPhotoPending() throws Exception {
        MainActivityApp main = MeTestSupport.startMain("liam@demo.example").get();
        ProfileBean me = BaseApp.getInstance().getMyProfile();
        View page = MeTestSupport.openMeTab(main);
        MeTestSupport.click(page.findViewById(R.id.btnVerifyPhoto));
        // peek leaves the started intent in place so that follow can still take it; the wait
        // covers a start that comes after the tap returns.
        LocalBackend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        PhotoVerifyActivity verify = MeTestSupport.follow(main, PhotoVerifyActivity.class);
        assertEquals(verify.getString(R.string.label_photo_verify),
                text(verify.getWindow().getDecorView(), R.id.tvTitleCenter));

        // No photo yet: the button first asks for one.
        View upload = verify.findViewById(R.id.btnUploadPhoto);
        // The first tap opens the upload dialog that pickPhoto then drives; this photo is 800 by
        // 600, not square.
        MeTestSupport.click(upload);
        MeTestSupport.pickPhoto(verify, MeTestSupport.writePhoto(verify, 800, 600, "face.png"));
        com.facebook.drawee.view.SimpleDraweeView preview = verify.findViewById(R.id.ivPhoto);
        // A controller set on the preview marks the chosen photo as loaded.
        LocalBackend.waitFor(() -> preview.getController() != null);
        // Choosing alone uploads nothing: the store's list read with "0,1" and "7" is still empty.
        assertTrue(Backend.store().photos(Backend.store().user(me.getId()), "0,1", "7").isEmpty());

        // The second tap on the same button sends the chosen photo, and the screen finishes on
        // success.
        MeTestSupport.click(upload);
        LocalBackend.waitFor(verify::isFinishing);
        assertEquals(verify.getString(R.string.tips_upload_verify_photo_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Backend.store().photos(Backend.store().user(me.getId()), "0,1", "7").size());
        // The same request also changes the notice's photoVerifyStatus and the canVerify answer in
        // the store, and both are pinned to the values they take now.
        assertEquals(12, Backend.store().notice(Backend.store().user(me.getId())).getIntValue("photoVerifyStatus"));
        assertEquals(0, Backend.store().canVerify(Backend.store().user(me.getId())));

        // Back on the Me tab the photo shows as pending.
        assertEquals(main.getString(R.string.label_pending), text(page, R.id.vPending));
        // The Me page is the view obtained before the verify screen opened; it updates without
        // being opened again.
        assertEquals(View.VISIBLE, page.findViewById(R.id.vPending).getVisibility());
    }

    @Test
    public void privatePhotoAccessListsRequestsToShareWith() {
        Store.User olivia = MeTestSupport.user("olivia@demo.example");
        MainActivityApp main = MeTestSupport.startMain("james@demo.example").get();
        ProfileBean me = BaseApp.getInstance().getMyProfile();
        // Olivia only requests and nothing is shared, so her row must offer Share.
        Backend.store().requestPrivate(olivia, me.getId());

        View page = MeTestSupport.openMeTab(main);
        MeTestSupport.click(page.findViewById(R.id.btnPhotoAlbums));
        PhotoAlbumsActivity albums = MeTestSupport.follow(main, PhotoAlbumsActivity.class);
        // The album grid is allowed to load before the private tab is chosen.
        LocalBackend.waitFor(() -> ((RecyclerView) albums.findViewById(R.id.mRecyclerView)).getChildCount() > 0);
        MeTestSupport.click(albums.findViewById(R.id.tvPrivatePhoto));
        View privateAccess = albums.findViewById(R.id.btnPrivateAccess);
        // The top layout must be visible once the private tab is chosen, before its access button
        // is tapped.
        assertEquals(View.VISIBLE, albums.findViewById(R.id.mTopLayout).getVisibility());
        MeTestSupport.click(privateAccess);
        PrivatePhotoAccessActivity access = MeTestSupport.follow(albums, PrivatePhotoAccessActivity.class);

        // Requests to me: Olivia's, with a Share button.
        LocalBackend.waitFor(() -> access.getSupportFragmentManager().findFragmentByTag("RequestMyAccessFragment") != null
                && ((RecyclerView) access.getSupportFragmentManager().findFragmentByTag("RequestMyAccessFragment")
                .getView().findViewById(R.id.mRecyclerView)).getChildCount() == 1);
        RecyclerView requests = access.getSupportFragmentManager().findFragmentByTag("RequestMyAccessFragment")
                .getView().findViewById(R.id.mRecyclerView);
        View row = requests.getChildAt(0);
        // The username text is pinned exactly, including the trailing comma and space.
        assertEquals("Olivia, ", text(row, R.id.tvUsername));
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnShare).getVisibility());

        MeTestSupport.click(row.findViewById(R.id.btnShare));
        // The same row switches in place from Share to a visible Unshare.
        LocalBackend.waitFor(() -> requests.getChildAt(0).findViewById(R.id.btnUnshare).getVisibility() == View.VISIBLE);
        List<JSONObject> toMe = Backend.store().accessList(Backend.store().user(me.getId()), true);
        assertEquals(1, toMe.size());
        assertEquals(11, toMe.get(0).getIntValue("requestStatus"));
        // fromId is held as a string, so Olivia's numeric id is compared in its text form.
        assertEquals("" + olivia.id, toMe.get(0).getString("fromId"));
    }
}
