package third.threesome.dating.contacts;

import android.text.Spanned;
import android.text.style.MaskFilterSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.dating.contacts.ViewedMeActivity;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.DateUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Backend;
import stubs.server.Store;
import third.threesome.dating.DispatchActivity;
import third.threesome.dating.LocalBackend;
import third.threesome.dating.R;
import third.threesome.dating.basic.main.MainActivityApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static third.threesome.dating.browse.BrowseTest.names;
import static third.threesome.dating.me.MeTestSupport.click;
import static third.threesome.dating.me.MeTestSupport.follow;
import static third.threesome.dating.me.MeTestSupport.openMeTab;
import static third.threesome.dating.me.MeTestSupport.text;

/**
 * The contacts lists from the Me tab: likes me (liking back makes a match), matches, my
 * likes (unlike), and the visitors.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @BeforeClass
    public static void startBackend() {
        LocalBackend.start();
    }

    @Before
    public void setUp() {
        LocalBackend.forgetClicks();
    }

    static Store.User user(String name) {
        Store store = Backend.store();
        // ids count from 10001 and are shared with the photos and moments
        for (long id = 10001; id < 10500; id++) {
            if (store.user(id) != null && store.user(id).name().equals(name)) return store.user(id);
        }
        throw new AssertionError("no user " + name);
    }

    /** The list of the fragment shown under the tag, once it has rows (or its empty state). */
    static RecyclerView list(FragmentActivity activity, final String tag, final int rows) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        LocalBackend.waitFor(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null
                && ((RecyclerView) fm.findFragmentByTag(tag).getView().findViewById(R.id.mRecyclerView))
                .getChildCount() == rows);
        return fm.findFragmentByTag(tag).getView().findViewById(R.id.mRecyclerView);
    }

    @Test
    public void likesMeMatchesMyLikesAndVisitors() {
        ProfileBean me = LocalBackend.signIn("olivia@demo.example", "demo1234");
        Store store = Backend.store();
        Store.User olivia = store.user(me.getId());
        // James already likes Olivia; she likes Mia & Noah; Ava & Lucas open her profile; Liam
        // likes her, then his account is removed.
        store.like(olivia, user("Mia & Noah").id);
        store.details(user("Ava & Lucas"), olivia.id);
        store.like(user("Liam"), olivia.id);
        store.setAccountStatus(user("Liam").id, Store.REMOVED);

        MainActivityApp main = follow(Robolectric.buildActivity(DispatchActivity.class).setup().get(),
                MainActivityApp.class);
        View meTab = openMeTab(main);

        // Likes me: the removed Liam, whose row deletes his like, and James, blurred for an
        // unpaid member, with the upgrade banner.
        click(meTab.findViewById(R.id.tvLikesMe));
        ContactsLikesActivityApp likes = follow(main, ContactsLikesActivityApp.class);
        assertTrue(likes.findViewById(R.id.mTabLikesMe).isSelected());
        View row = list(likes, "LikesMeFragment", 2).getChildAt(0);
        assertEquals("Liam, ", text(row, R.id.tvUsername));
        click(row.findViewById(R.id.btnDelete));
        LocalBackend.waitFor(() -> !names(store.contacts(olivia, "liked_me")).contains("Liam"));
        row = list(likes, "LikesMeFragment", 1).getChildAt(0);
        assertEquals("James, ", text(row, R.id.tvUsername));
        Spanned name = (Spanned) ((TextView) row.findViewById(R.id.tvUsername)).getText();
        assertEquals(1, name.getSpans(0, name.length(), MaskFilterSpan.class).length);
        assertEquals(View.VISIBLE, likes.getSupportFragmentManager().findFragmentByTag("LikesMeFragment")
                .getView().findViewById(R.id.mUpgradeLayout).getVisibility());

        // Liking him back makes a match.
        click(row.findViewById(R.id.btnLike));
        LocalBackend.waitFor(() -> names(store.contacts(olivia, "matched")).contains("James"));

        click(likes.findViewById(R.id.mTabMatches));
        assertTrue(likes.findViewById(R.id.mTabMatches).isSelected());
        assertFalse(likes.findViewById(R.id.mTabLikesMe).isSelected());
        row = list(likes, "MatchedFragment", 1).getChildAt(0);
        assertEquals("James, ", text(row, R.id.tvUsername));
        // the age his birthday gives today, as his profile shows it
        String today = DateUtils.timeStamp2Date(System.currentTimeMillis() + "", "yyyy-MM-dd");
        assertEquals("" + DateUtils.getTimeDiff("1990-11-11", today)[0], text(row, R.id.tvAge));

        // My likes: Mia & Noah; unliking empties the list.
        click(likes.findViewById(R.id.mTabLikes));
        row = list(likes, "MyLikesFragment", 1).getChildAt(0);
        assertEquals("Mia & Noah, ", text(row, R.id.tvUsername));
        assertEquals(likes.getString(R.string.label_unlike), text(row, R.id.btnDelete));
        click(row.findViewById(R.id.btnDelete));
        final View myLikes = likes.getSupportFragmentManager().findFragmentByTag("MyLikesFragment").getView();
        LocalBackend.waitFor(() -> myLikes.findViewById(R.id.lnlEmpty).getVisibility() == View.VISIBLE);
        assertEquals(likes.getString(R.string.tips_my_likes_empty), text(myLikes, R.id.emptyStateTitleTextView));
        assertEquals(0, store.contacts(olivia, "my_likes").size());

        // Visitors: Ava & Lucas, once.
        click(meTab.findViewById(R.id.tvViewedMe));
        ViewedMeActivity visitors = follow(main, ViewedMeActivity.class);
        row = list(visitors, "ViewedMeFragment", 1).getChildAt(0);
        assertEquals("Ava & Lucas, " + DateUtils.getTimeDiff("1992-09-05", today)[0], text(row, R.id.tvUsername));
        assertEquals("Visited you 1 time", text(row, R.id.tvCnt));
    }
}
