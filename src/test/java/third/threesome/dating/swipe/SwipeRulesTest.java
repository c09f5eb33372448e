/*
 * Exercises the rules of the swipe deck through real touch events and the local backend. The
 * helpers drag the top card with a synthetic gesture and read the server's count of swipes for
 * today, and the tests compare that count with what the screen shows. The first test signs up a
 * user with no photo, checks that the prompt card springs back, feeds in a main photo through the
 * upload event bus, and then checks a short drag and a long one. The second test sets an age
 * filter that leaves nothing to swipe and follows the empty screen on to Browse.
 */
package third.threesome.dating.swipe;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.constant.TabMenuItem;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.stackcards.StackCardsView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubs.server.Backend;
import stubs.server.Store;
import third.threesome.dating.LocalBackend;
import third.threesome.dating.R;
import third.threesome.dating.basic.main.MainActivityApp;
import third.threesome.dating.browse.BrowseTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rules of the swipe deck: a drag short of the distance springs back and sends nothing, the upload
 * prompt of a user without a main photo cannot be swiped away until a main photo arrives, and an
 * empty round leads to Browse.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeRulesTest {

    @BeforeClass
    public static void startBackend() {
        LocalBackend.start();
    }

    @Before
    public void setUp() {
        LocalBackend.forgetClicks();
    }

    /** Drags the top card by dx, slowly; lifts the finger when release is set. */
    static void drag(View cards, float dx, boolean release) {
        // Each event shares the down time t, so together they form one gesture. The twenty moves
        // are 50 ms apart, so the finger travels for a full second. With dx = -1080, for example,
        // each move adds -54 px, and the last move lands at x - 1080.
        long t = SystemClock.uptimeMillis();
        float x = cards.getWidth() / 2f, y = 100;
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            cards.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x + dx * i / 20, y, 0));
        }
        if (release) {
            // The UP comes 100 ms after the last move, at the final position. Callers that pass
            // false lift the finger themselves, as the first test does.
            cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x + dx, y, 0));
        }
    }

    static View topCard(StackCardsView cards) {
        // The last child is the one drawn on top, so it is taken as the card under the finger.
        return cards.getChildAt(cards.getChildCount() - 1);
    }

    static int swipedToday(Store.User u) {
        // Reads the server's record rather than the UI, so a swipe only counts once the app has
        // sent it. The cast assumes the store keeps this value as an Integer.
        return (Integer) Backend.store().swipeInfo(u).get("totalRoundInToday");
    }

    @Test
    public void promptCardStaysUntilAMainPhotoArrivesAndShortDragsSpringBack() {
        Map<String, String> form = new HashMap<>();
        form.put("name", "Noa");
        form.put("gender", "2");
        form.put("age", "30");
        form.put("filter_gender", "7");
        // Only name, gender, age and filter_gender are given. The user has no main photo, as the
        // next assertion requires.
        Store.User noa = Backend.store().addDemoUser("noa@demo.example", "demo1234", form, 0);
        ProfileBean me = LocalBackend.signIn("noa@demo.example", "demo1234");
        // A null main photo and an empty one are both accepted here as meaning no photo.
        assertEquals("", me.getMainPhoto() == null ? "" : me.getMainPhoto());

        MainActivityApp[] main = new MainActivityApp[1];
        View tab = SwipeTest.openSwipeTab(main);
        final StackCardsView cards = tab.findViewById(R.id.mCardsView);
        View prompt = topCard(cards);
        // Profile cards carry a title view and the prompt card does not, which is how the later
        // wait spots the first real card.
        assertNull(prompt.findViewById(R.id.tvTitle));

        // Thrown far, the prompt comes back.
        drag(cards, -cards.getWidth(), true);
        LocalBackend.waitFor(() -> topCard(cards).getTranslationX() == 0);
        // Compares references, so the very same prompt view must have returned rather than a
        // rebuilt one.
        assertTrue(topCard(cards) == prompt);
        assertEquals(0, swipedToday(noa));

        // A tap offers the upload.
        LocalBackend.forgetClicks();
        prompt.performClick();
        final FragmentManager fm = main[0].getSupportFragmentManager();
        // The dialog may appear after the click returns, so the test waits for its tag before
        // dismissing it.
        LocalBackend.waitFor(() -> fm.findFragmentByTag("UploadPhotoDialog") != null);
        ((DialogFragment) fm.findFragmentByTag("UploadPhotoDialog")).dismiss();

        // The main photo lands as the upload reports it: the prompt goes, swiping is on.
        String url = Backend.store().addPhoto(noa, "noa.png", "http://127.0.0.1/noa.png", "1", true).getString("imageUrl");
        PhotoBean photo = new PhotoBean();
        photo.setImageUrl(url);
        // The event carries the same URL the store now holds, so the app can take it as its main
        // photo without a server round trip.
        BusProvider.getInstance().post(new PhotoUploadSuccessEvent(1, Collections.singletonList(photo)));
        LocalBackend.waitFor(() -> topCard(cards).findViewById(R.id.tvTitle) != null);
        assertEquals(url, BaseApp.getInstance().getMyProfile().getMainPhoto());
        assertEquals(0, swipedToday(noa));

        // Short of the distance: the like stamp shows while dragging, the card returns, nothing is sent.
        final View card = topCard(cards);
        // Moves only a tenth of the width, for example 108 px of 1080, and keeps the finger down
        // so the stamps can be read mid-drag.
        drag(cards, cards.getWidth() * 0.1f, false);
        // A drag to the right shows the like stamp and leaves the dislike stamp hidden.
        assertTrue(card.findViewById(R.id.btnLike).getAlpha() > 0);
        assertEquals(0f, card.findViewById(R.id.btnDislike).getAlpha(), 0f);
        long t = SystemClock.uptimeMillis();
        // The finger lifts at the starting x, not where the drag ended, so the release adds no
        // distance.
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cards.getWidth() / 2f, 100, 0));
        LocalBackend.waitFor(() -> card.getTranslationX() == 0);
        assertEquals(0f, card.findViewById(R.id.btnLike).getAlpha(), 0f);
        assertTrue(topCard(cards) == card);
        assertEquals(0, swipedToday(noa));

        // Past it to the left: a pass.
        String title = ((TextView) card.findViewById(R.id.tvTitle)).getText().toString();
        // Titles read "Name, age", so the name is the text before the first ", ".
        String name = title.substring(0, title.indexOf(", "));
        assertTrue(BrowseTest.names(Backend.store().swipe(noa, 20)).contains(name));
        // Half the width to the left, 540 px of 1080, is enough to throw the card, whereas the 10%
        // drag was not.
        drag(cards, -cards.getWidth() * 0.5f, true);
        LocalBackend.waitFor(() -> swipedToday(noa) == 1);
        assertTrue(topCard(cards) != card);
        // The count went up while no like was recorded, so the swipe was a pass.
        assertEquals(0, Backend.store().contacts(noa, "my_likes").size());
        // The passed user no longer comes back from the server's swipe list.
        assertTrue(!BrowseTest.names(Backend.store().swipe(noa, 20)).contains(name));
    }

    @Test
    public void anEmptyRoundOffersBrowse() {
        ProfileBean me = LocalBackend.signIn("emma@demo.example", "demo1234");
        Map<String, String> filter = new HashMap<>();
        filter.put("filter_min_age", "90");
        // A minimum age of 90 gives this account an empty round, which the waits below depend on.
        Backend.store().update(Backend.store().user(me.getId()), filter);

        MainActivityApp main = SwipeTest.openMain();
        main.findViewById(R.id.mTabMenuLayout).findViewWithTag(TabMenuItem.TAB_MENU_SWIPE).performClick();
        final FragmentManager fm = main.getSupportFragmentManager();
        // The fragment and its view are created after the tab click, so each is null-checked
        // before the empty layout is read.
        LocalBackend.waitFor(() -> fm.findFragmentByTag("SwipeFragment") != null
                && fm.findFragmentByTag("SwipeFragment").getView() != null
                && fm.findFragmentByTag("SwipeFragment").getView().findViewById(R.id.mEmptyLayout)
                .getVisibility() == View.VISIBLE);
        View tab = fm.findFragmentByTag("SwipeFragment").getView();
        assertEquals(main.getString(R.string.tips_swipe_list_empty),
                ((TextView) tab.findViewById(R.id.tvLabel)).getText().toString());
        // With no cards, the like and pass bar stays hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.mBottomLayout).getVisibility());
        assertEquals(0, ((ViewGroup) tab.findViewById(R.id.mCardsView)).getChildCount());

        LocalBackend.forgetClicks();
        tab.findViewById(R.id.btnRefresh).performClick();
        // Refresh on the empty screen switches tabs, so Browse must become visible while Swipe is
        // no longer visible.
        LocalBackend.waitFor(() -> fm.findFragmentByTag("BrowseFragment").isVisible()
                && !fm.findFragmentByTag("SwipeFragment").isVisible());
    }
}
