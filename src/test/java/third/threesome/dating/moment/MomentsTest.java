/*
 * Walks the moments features end to end under Robolectric: the feed's seed content, publishing a
 * photo moment, likes and comments on the details screen, notices, and a user's own posts with
 * delete. The static helpers here (openMain, openFeed, feed, row, rowTexts, feedRow,
 * openPublishWithPhoto, tapMenu, momentId, momentsOf) are also used by MomentsRulesTest. Row
 * helpers scroll the RecyclerView and wait for a view holder, so they reach items not bound yet.
 * Each test pairs what the screen shows with what the backend Store holds, read through momentsOf,
 * momentActions and notice.
 */
package third.threesome.dating.moment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ixrovio.dating.moments.MomentPublishActivity;
import com.ixrovio.dating.moments.NoticesActivity;
import com.ixrovio.dating.moments.UserPostsActivity;
import com.ixrovio.dating.moments.fragment.MomentsFragment;
import com.ixrovio.dating.moments.model.MomentBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.constant.TabMenuItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubs.server.Backend;
import stubs.server.Store;
import third.threesome.dating.LocalBackend;
import third.threesome.dating.R;
import third.threesome.dating.basic.main.MainActivityApp;
import third.threesome.dating.swipe.SwipeTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static third.threesome.dating.me.MeTestSupport.click;
import static third.threesome.dating.me.MeTestSupport.confirm;
import static third.threesome.dating.me.MeTestSupport.follow;
import static third.threesome.dating.me.MeTestSupport.pickPhoto;
import static third.threesome.dating.me.MeTestSupport.text;
import static third.threesome.dating.me.MeTestSupport.writePhoto;

/**
 * The moments feed, publishing, details with comments and likes, notices, a user's posts
 * and deleting one's own moment, from the app's start against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentsTest {

    @BeforeClass
    public static void startBackend() {
        LocalBackend.start();
    }

    @Before
    public void setUp() {
        LocalBackend.forgetClicks();
    }

    // ------------------------------------------------------------------ the user's steps

    /** Signs in and starts the app: the main screen. */
    static MainActivityApp openMain(String email) {
        LocalBackend.signIn(email, "demo1234");
        // the user has let the app read photos before
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage permissions are granted on the application shadow before the main screen starts,
        // and the start itself is delegated to SwipeTest.openMain.
        return SwipeTest.openMain();
    }

    /** Signs in, starts the app, opens the Moments tab and waits for the feed's first page. */
    static MainActivityApp openFeed(String email) {
        final MainActivityApp main = openMain(email);
        tab(main, TabMenuItem.TAB_MENU_MOMENTS);
        // feed returns null until the moments fragment has a view, so the wait checks that first
        // and then needs at least one item.
        LocalBackend.waitFor(() -> feed(main) != null && feed(main).getAdapter().getItemCount() > 0);
        return main;
    }

    static void tab(MainActivityApp main, int tab) {
        ViewGroup tabs = main.findViewById(R.id.mTabMenuLayout);
        // The tab constant doubles as the view tag in the tab layout.
        click(tabs.findViewWithTag(tab));
        LocalBackend.waitFor(() -> true);
    }

    static MomentsFragment momentsFragment(FragmentActivity host) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped, so one not yet created or already torn down is
            // never returned; the first match wins, and null means none.
            if (f instanceof MomentsFragment && f.getView() != null) {
                return (MomentsFragment) f;
            }
        }
        return null;
    }

    /** The list of the moments feed the activity shows (the main screen holds other tabs' lists too). */
    static RecyclerView feed(FragmentActivity host) {
        MomentsFragment fragment = momentsFragment(host);
        // The list is searched for inside the fragment's own view, so a list with the same id in
        // another tab is never picked.
        return fragment == null ? null : (RecyclerView) fragment.getView().findViewById(R.id.mRecyclerView);
    }

    /** The row view at that adapter position, scrolled into sight. */
    static View row(final RecyclerView list, final int position) {
        // A RecyclerView has view holders only for laid-out positions, so it scrolls first and
        // waits; after the wait the second lookup is non-null.
        list.scrollToPosition(position);
        LocalBackend.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of view id in every row of the list, scrolling through it. */
    static List<String> rowTexts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Visits every adapter position, scrolling each into sight, then returns to the top; a
        // list of 5 items gives 5 texts in adapter order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(row(list, i), id));
        }
        list.scrollToPosition(0);
        return texts;
    }

    /** The feed row whose text is given. */
    static View feedRow(RecyclerView list, String content) {
        List<String> texts = rowTexts(list, R.id.tvDesc);
        // The failure message is the full list of texts, which shows what the feed did hold; with
        // duplicate texts indexOf picks the first.
        assertTrue(texts.toString(), texts.contains(content));
        return row(list, texts.indexOf(content));
    }

    /** Post in the feed's title bar, choose a photo from the gallery, crop it: the publish screen opens. */
    static MomentPublishActivity openPublishWithPhoto(MainActivityApp main) throws Exception {
        click(momentsFragment(main).getView().findViewById(R.id.btnAdd));
        // The 800 by 600 photo file is written and handed to the picker opened by the add button.
        pickPhoto(main, writePhoto(main, 800, 600, "gallery-" + System.nanoTime() + ".png"));

        final Intent[] next = new Intent[1];
        // A one-element array carries the intent out of the lambda, which may only capture
        // effectively final locals; the loop ends on the first started activity recorded on main.
        LocalBackend.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(MomentPublishActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(MomentPublishActivity.class, next[0]).setup().get();
    }

    /** Taps the action view of a toolbar menu item. */
    static void tapMenu(Activity activity, int itemId) {
        // The item is shown as an action view, so its view is tapped instead of a menu selection;
        // the always-true wait lets the toolbar menu settle first.
        LocalBackend.waitFor(() -> true);
        Toolbar toolbar = activity.findViewById(R.id.mToolbar);
        click(toolbar.getMenu().findItem(itemId).getActionView());
    }

    static long myId() {
        return BaseApp.getInstance().getMyProfile().getId();
    }

    /** The id of the feed's moment with that text. */
    static String momentId(MainActivityApp main, String content) {
        // Reads the feed fragment's dataList rather than the views, so moments not yet bound are
        // found too; the first match wins.
        for (MomentBean bean : momentsFragment(main).dataList) {
            if (content.equals(bean.getContent())) {
                return bean.getId();
            }
        }
        throw new AssertionError("no moment " + content);
    }

    static Store.User user(long id) {
        return Backend.store().user(id);
    }

    /** The backend's moments of that author, newest first. */
    static List<JSONObject> momentsOf(long authorId) {
        // The author's own store user is the requester and the author's id is passed as a string;
        // the result is newest first.
        return Backend.store().moments(user(authorId), "" + authorId, null);
    }

    // ------------------------------------------------------------------ the job

    @Test
    public void feedShowsTheSeedMomentsAndPublishesAPhotoMoment() throws Exception {
        final MainActivityApp main = openFeed("emma@demo.example");
        final RecyclerView list = feed(main);
        View first = row(list, 0);
        assertEquals("New painting finished!", text(first, R.id.tvDesc));
        assertEquals("Olivia", text(first, R.id.tvUsername));
        List<String> texts = rowTexts(list, R.id.tvDesc);
        assertTrue(texts.toString(), texts.contains("Who is up for a picnic this weekend?"));
        // Emma's own seed moment, liked and commented on by Liam
        View own = feedRow(list, "Sunset at the pier tonight");
        // The like and comment buttons show their counts as text.
        assertEquals("1", text(own, R.id.btnLike));
        assertEquals("1", text(own, R.id.btnComments));
        // delete on one's own moments, report/block on the others'
        assertEquals(View.VISIBLE, own.findViewById(R.id.btnDelete).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.ivMore).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.btnDelete).getVisibility());
        // Row 0 is looked up afresh after rowTexts and feedRow have scrolled the list.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ivMore).getVisibility());

        final MomentPublishActivity publish = openPublishWithPhoto(main);
        assertEquals(View.VISIBLE, publish.findViewById(R.id.flPhoto).getVisibility());
        assertEquals(View.GONE, publish.findViewById(R.id.lnlTakePhoto).getVisibility());
        ((EditText) publish.findViewById(R.id.etContent)).setText("Morning run by the sea");
        tapMenu(publish, R.id.action_post);
        LocalBackend.waitFor(publish::isFinishing);

        // the feed reloads with the new moment on top
        LocalBackend.waitFor(() -> list.getAdapter().getItemCount() == texts.size() + 1);
        View top = row(list, 0);
        assertEquals("Morning run by the sea", text(top, R.id.tvDesc));
        assertEquals(View.VISIBLE, top.findViewById(R.id.ivPhoto).getVisibility());

        // the backend holds it with the photo that went to the storage stand-in
        JSONObject stored = momentsOf(myId()).get(0);
        assertEquals("Morning run by the sea", stored.getString("content"));
        String imageUrl = stored.getJSONArray("imagesList").getJSONObject(0).getString("imageUrl");
        assertEquals("2", stored.getJSONArray("imagesList").getJSONObject(0).getString("type"));
        try (InputStream in = new URL(imageUrl).openStream()) {
            // read returns -1 at end of stream, so a value of 0 or more shows that at least one
            // byte came back from the stored image URL.
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void detailsSaveALikeAndAComment() {
        MainActivityApp main = openFeed("emma@demo.example");
        // The id is read while the feed fragment holds its data, before the details screen opens.
        String momentId = momentId(main, "New painting finished!");
        click(feedRow(feed(main), "New painting finished!"));
        final MomentDetailsActivityApp details = follow(main, MomentDetailsActivityApp.class);
        assertEquals(details.getString(R.string.label_moments_details_title), text(details.findViewById(R.id.mToolbar), R.id.tvTitleCenter));
        final RecyclerView rows = details.findViewById(R.id.mRecyclerView);
        final View header = row(rows, 0);
        assertEquals("New painting finished!", text(header, R.id.tvDesc));
        assertEquals("Olivia", text(header, R.id.tvUsername));
        // Olivia's moment: no delete for Emma
        assertFalse(((Toolbar) details.findViewById(R.id.mToolbar)).getMenu().findItem(R.id.action_delete).isVisible());
        // the likes tab loads first: nobody yet
        LocalBackend.waitFor(() -> header.findViewById(R.id.tvTips).getVisibility() == View.VISIBLE);

        click(header.findViewById(R.id.btnLike));
        LocalBackend.waitFor(() -> "1".equals(text(header, R.id.btnLike)));
        assertEquals(View.GONE, header.findViewById(R.id.tvTips).getVisibility());
        assertEquals("Emma liked this moment", text(row(rows, 1), R.id.tvTips));
        List<JSONObject> likes = Backend.store().momentActions(user(myId()), momentId, false);
        assertEquals(1, likes.size());
        assertEquals(myId(), likes.get(0).getLongValue("id"));

        click(header.findViewById(R.id.btnComments));
        // Tapping the comments button switches the header to the comments tab, whose tips view
        // appears once it has loaded.
        LocalBackend.waitFor(() -> header.findViewById(R.id.tvCommentsTips).getVisibility() == View.VISIBLE);
        final EditText input = details.findViewById(R.id.etContent);
        input.setText("Love the colours");
        click(details.findViewById(R.id.btnPost));
        // Clearing the input is what signals that the comment was posted.
        LocalBackend.waitFor(() -> input.getText().length() == 0);
        View comment = row(rows, 1);
        assertEquals("Emma", text(comment, R.id.tvUsername));
        assertEquals("Love the colours", text(comment, R.id.tvDesc));
        assertEquals("1", text(header, R.id.btnComments));
        List<JSONObject> comments = Backend.store().momentActions(user(myId()), momentId, true);
        assertEquals(1, comments.size());
        assertEquals("Love the colours", comments.get(0).getString("comments"));
    }

    @Test
    public void noticesListOthersLikesAndCommentsAndOpenTheMoment() {
        MainActivityApp main = openFeed("emma@demo.example");
        click(momentsFragment(main).getView().findViewById(R.id.btnNotices));
        final NoticesActivity notices = follow(main, NoticesActivity.class);
        final RecyclerView rows = notices.findViewById(R.id.mRecyclerView);
        LocalBackend.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // Liam liked, then commented on Emma's seed moment: newest first
        assertEquals("Liam", text(row(rows, 0), R.id.tvUsername));
        assertEquals(notices.getString(R.string.tips_somebody_comment_moment), text(row(rows, 0), R.id.tvDesc));
        assertEquals(notices.getString(R.string.tips_somebody_like_moment), text(row(rows, 1), R.id.tvDesc));
        // fetching the list marks them seen
        assertEquals(0, Backend.store().notice(user(myId())).getIntValue("newMomentsLikes"));
        assertEquals(0, Backend.store().notice(user(myId())).getIntValue("newMomentsComments"));

        // Row 1 is the older notice, the like; tapping its photo opens that moment's details.
        click(row(rows, 1).findViewById(R.id.ivPhoto));
        MomentDetailsActivityApp details = follow(notices, MomentDetailsActivityApp.class);
        final RecyclerView detailRows = details.findViewById(R.id.mRecyclerView);
        LocalBackend.waitFor(() -> detailRows.getAdapter().getItemCount() == 2);
        assertEquals("Sunset at the pier tonight", text(row(detailRows, 0), R.id.tvDesc));
        assertEquals("Liam liked this moment", text(row(detailRows, 1), R.id.tvTips));
        // her own moment: the delete item shows
        assertTrue(((Toolbar) details.findViewById(R.id.mToolbar)).getMenu().findItem(R.id.action_delete).isVisible());
    }

    @Test
    public void myPostsListOnlyMineAndDeleteOne() {
        MainActivityApp main = openMain("emma@demo.example");
        // Published straight into the store before the posts page opens, so it shows in the first
        // load.
        Backend.store().publish(user(myId()), "An old moment to remove", null);
        tab(main, TabMenuItem.TAB_MENU_PROFILE);
        click(main.findViewById(R.id.btnMoments));
        UserPostsActivity posts = follow(main, UserPostsActivity.class);
        assertEquals(posts.getString(R.string.label_moments_posts_title), text(posts.findViewById(R.id.mToolbar), R.id.tvTitleCenter));
        // Hosted by the posts screen, the moments fragment hides its top layout.
        assertEquals(View.GONE, momentsFragment(posts).getView().findViewById(R.id.mTopLayout).getVisibility());
        final RecyclerView list = feed(posts);
        // The wait ends when the list matches the store's count of the author's moments.
        LocalBackend.waitFor(() -> list.getAdapter().getItemCount() == momentsOf(myId()).size());
        for (String name : rowTexts(list, R.id.tvUsername)) {
            assertEquals("Emma", name);
        }

        final int before = list.getAdapter().getItemCount();
        click(feedRow(list, "An old moment to remove").findViewById(R.id.btnDelete));
        confirm();
        // Deleting asks for confirmation; afterwards the list has one item fewer and the store no
        // longer holds that content.
        LocalBackend.waitFor(() -> list.getAdapter().getItemCount() == before - 1);
        assertFalse(rowTexts(list, R.id.tvDesc).contains("An old moment to remove"));
        for (JSONObject moment : momentsOf(myId())) {
            assertFalse("An old moment to remove".equals(moment.getString("content")));
        }
    }
}
