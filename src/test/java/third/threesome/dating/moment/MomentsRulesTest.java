/*
 * Tests moment edge cases using MomentsTest's navigation helpers and MeTestSupport's UI helpers:
 * posting after removing the picked photo, taking a photo on the publish screen, refusing a moment
 * with neither text nor photo, an empty comment, and the feed's like button as a toggle. Each test
 * signs in through openFeed, acts only by tapping views, then checks the rows on screen and the
 * backend store through momentsOf and momentActions. Photo tests go through the publish screen,
 * where removing the photo brings back the take-photo entry.
 */
package third.threesome.dating.moment;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ixrovio.dating.moments.MomentPublishActivity;
import com.ixrovio.library.route.RouteX;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.Backend;
import third.threesome.dating.LocalBackend;
import third.threesome.dating.R;
import third.threesome.dating.basic.main.MainActivityApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static third.threesome.dating.me.MeTestSupport.click;
import static third.threesome.dating.me.MeTestSupport.confirm;
import static third.threesome.dating.me.MeTestSupport.follow;
import static third.threesome.dating.me.MeTestSupport.pickPhoto;
import static third.threesome.dating.me.MeTestSupport.text;
import static third.threesome.dating.me.MeTestSupport.writePhoto;
import static third.threesome.dating.moment.MomentsTest.feed;
import static third.threesome.dating.moment.MomentsTest.feedRow;
import static third.threesome.dating.moment.MomentsTest.momentId;
import static third.threesome.dating.moment.MomentsTest.momentsOf;
import static third.threesome.dating.moment.MomentsTest.myId;
import static third.threesome.dating.moment.MomentsTest.openFeed;
import static third.threesome.dating.moment.MomentsTest.openPublishWithPhoto;
import static third.threesome.dating.moment.MomentsTest.row;
import static third.threesome.dating.moment.MomentsTest.tapMenu;
import static third.threesome.dating.moment.MomentsTest.user;

/**
 * The rules of the moments: a moment without its photo, an empty moment, an empty comment, and the feed's
 * like button as a toggle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentsRulesTest {

    @BeforeClass
    public static void startBackend() {
        LocalBackend.start();
    }

    @Before
    public void setUp() {
        LocalBackend.forgetClicks();
    }

    /** Removes the picked photo on the publish screen, as the user would. */
    private static void removePhoto(MomentPublishActivity publish) {
        // Deleting the photo asks for confirmation; once the photo frame is gone, the take-photo
        // entry must be visible again in its place.
        click(publish.findViewById(R.id.btnDelete));
        confirm();
        LocalBackend.waitFor(() -> publish.findViewById(R.id.flPhoto).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, publish.findViewById(R.id.lnlTakePhoto).getVisibility());
    }

    @Test
    public void withoutItsPhotoAMomentIsPostedAsText() throws Exception {
        MainActivityApp main = openFeed("emma@demo.example");
        final RecyclerView list = feed(main);
        // The count is taken before publishing, so the wait later looks for exactly one more item.
        final int before = list.getAdapter().getItemCount();
        final MomentPublishActivity publish = openPublishWithPhoto(main);
        removePhoto(publish);
        ((EditText) publish.findViewById(R.id.etContent)).setText("Just words today");
        tapMenu(publish, R.id.action_post);
        LocalBackend.waitFor(publish::isFinishing);

        // The new moment is expected at position 0 of the feed and at index 0 of momentsOf, both
        // of which are newest first.
        LocalBackend.waitFor(() -> list.getAdapter().getItemCount() == before + 1);
        View top = row(list, 0);
        assertEquals("Just words today", text(top, R.id.tvDesc));
        assertEquals(View.GONE, top.findViewById(R.id.ivPhoto).getVisibility());
        JSONObject stored = momentsOf(myId()).get(0);
        assertEquals("Just words today", stored.getString("content"));
        // A text-only moment is stored with an imagesList that is present but empty.
        assertTrue(stored.getJSONArray("imagesList").isEmpty());
    }

    /** Opened without a photo, the screen shows the photo taken from its take-photo entry. */
    @Test
    public void aPhotoTakenOnThePublishScreenIsShown() throws Exception {
        MainActivityApp main = openFeed("emma@demo.example");
        // Unlike openPublishWithPhoto, the screen is opened through the route "PublishActivity"
        // with no photo, so the take-photo entry is showing.
        RouteX.getInstance().make(main).build("PublishActivity").navigation();
        final MomentPublishActivity publish = follow(main, MomentPublishActivity.class);
        click(publish.findViewById(R.id.lnlTakePhoto));
        // The nanoTime in the file name gives each run a new file.
        pickPhoto(publish, writePhoto(publish, 800, 600, "taken-" + System.nanoTime() + ".png"));
        LocalBackend.waitFor(() -> publish.findViewById(R.id.flPhoto).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, publish.findViewById(R.id.lnlTakePhoto).getVisibility());
    }

    @Test
    public void anEmptyMomentIsRefusedWithTheServerMessage() throws Exception {
        MainActivityApp main = openFeed("emma@demo.example");
        final int before = momentsOf(myId()).size();
        final MomentPublishActivity publish = openPublishWithPhoto(main);
        removePhoto(publish);
        tapMenu(publish, R.id.action_post);

        // ShadowToast returns null until a toast has shown, so the wait ends on the first toast.
        LocalBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The refusal text is compared as a literal string, not a string resource; the screen
        // stays open and the store count is unchanged.
        assertEquals("Please write something or add a photo", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
        assertEquals(before, momentsOf(myId()).size());
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        MainActivityApp main = openFeed("emma@demo.example");
        String momentId = momentId(main, "Who is up for a picnic this weekend?");
        click(feedRow(feed(main), "Who is up for a picnic this weekend?"));
        MomentDetailsActivityApp details = follow(main, MomentDetailsActivityApp.class);
        // The always-true wait lets the details screen settle before the post button is tapped.
        LocalBackend.waitFor(() -> true);

        click(details.findViewById(R.id.btnPost));
        // The toast is checked right after the click, with no wait, and the later store check
        // (true selects comments) confirms nothing was sent.
        assertEquals(details.getString(R.string.tips_moment_comment_requested), ShadowToast.getTextOfLatestToast());
        LocalBackend.waitFor(() -> true);
        assertTrue(Backend.store().momentActions(user(myId()), momentId, true).isEmpty());
    }

    @Test
    public void theFeedsLikeButtonLikesThenTakesTheLikeBack() {
        MainActivityApp main = openFeed("emma@demo.example");
        final RecyclerView list = feed(main);
        String momentId = momentId(main, "New painting finished!");
        click(feedRow(list, "New painting finished!").findViewById(R.id.btnLike));
        // The like button shows the like count as its text: "1" after the first tap and "" after
        // the second; the row is looked up again by its text each time.
        LocalBackend.waitFor(() -> "1".equals(text(feedRow(list, "New painting finished!"), R.id.btnLike)));
        List<JSONObject> likes = Backend.store().momentActions(user(myId()), momentId, false);
        assertEquals(1, likes.size());
        assertEquals(myId(), likes.get(0).getLongValue("id"));

        click(feedRow(list, "New painting finished!").findViewById(R.id.btnLike));
        LocalBackend.waitFor(() -> "".equals(text(feedRow(list, "New painting finished!"), R.id.btnLike)));
        assertTrue(Backend.store().momentActions(user(myId()), momentId, false).isEmpty());
    }
}
