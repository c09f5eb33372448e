/*
 * Drives the swipe tab from a cold launch of the app against the local backend, and exposes
 * helpers that SwipeRulesTest also uses. openMain replays the launcher's hand-off to the main
 * screen. openSwipeTab then opens the tab and waits until cards can be swiped, and cardTitles and
 * press read and drive the deck. The single test likes a user who already liked back, closes the
 * match dialog and passes the rest of the round. It then adds a new user and starts the next round
 * to show that user.
 */
package third.threesome.dating.swipe;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ixrovio.library.constant.TabMenuItem;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.stackcards.StackCardsView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.Backend;
import stubs.server.Store;
import third.threesome.dating.DispatchActivity;
import third.threesome.dating.LocalBackend;
import third.threesome.dating.R;
import third.threesome.dating.basic.main.MainActivityApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static third.threesome.dating.browse.BrowseTest.names;

/**
 * The swipe tab from the app's start: a like that matches, passes to the end of the round,
 * and the next round.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeTest {

    @BeforeClass
    public static void startBackend() {
        LocalBackend.start();
    }

    @Before
    public void setUp() {
        LocalBackend.forgetClicks();
    }

    /** Signed in: launcher -> main screen. */
    public static MainActivityApp openMain() {
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        // Robolectric records the intent the dispatcher started, and that intent is replayed so
        // the main screen gets the same extras. This relies on the dispatcher going straight to
        // the main screen, which only happens when someone is signed in.
        Intent toMain = shadowOf(dispatch).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivityApp.class, toMain).setup().get();
    }

    /** Main screen -> Swipe tab; returns the tab's view once cards show. */
    static View openSwipeTab(MainActivityApp[] main) {
        // The activity goes back through the one-element array, because callers need it for the
        // fragment manager while the return value is the tab's view.
        main[0] = openMain();
        main[0].findViewById(R.id.mTabMenuLayout).findViewWithTag(TabMenuItem.TAB_MENU_SWIPE).performClick();
        final FragmentManager fm = main[0].getSupportFragmentManager();
        // The bottom bar is the sign of loaded cards, since an empty round keeps it GONE, so this
        // wait would time out for an account with nothing to swipe.
        LocalBackend.waitFor(() -> fm.findFragmentByTag("SwipeFragment") != null
                && fm.findFragmentByTag("SwipeFragment").getView() != null
                && fm.findFragmentByTag("SwipeFragment").getView().findViewById(R.id.mBottomLayout)
                .getVisibility() == View.VISIBLE);
        return fm.findFragmentByTag("SwipeFragment").getView();
    }

    /** Titles of the cards shown, top card first. */
    static List<String> cardTitles(View tab) {
        StackCardsView cards = tab.findViewById(R.id.mCardsView);
        List<String> titles = new ArrayList<>();
        // Walks the children from last to first, so the top card's title comes first. Every card
        // must have a title view, so the photo prompt card must not be in the deck.
        for (int i = cards.getChildCount() - 1; i >= 0; i--) {
            titles.add(((TextView) cards.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    static void press(View tab, int buttonId) {
        LocalBackend.forgetClicks();
        // The lookup is limited to the bottom bar, so the like or pass button is found there even
        // if a card holds a view with the same id.
        tab.findViewById(R.id.mBottomLayout).findViewById(buttonId).performClick();
    }

    @Test
    public void likeMatchesThenPassesToTheEndAndStartsTheNextRound() {
        ProfileBean me = LocalBackend.signIn("olivia@demo.example", "demo1234");
        Store.User olivia = Backend.store().user(me.getId());
        MainActivityApp[] main = new MainActivityApp[1];
        final View tab = openSwipeTab(main);

        // James already likes Olivia, so he comes first in her round.
        List<String> titles = cardTitles(tab);
        // Passing the whole list as the message shows the order of the deck when the check fails.
        assertTrue(titles.toString(), titles.get(0).startsWith("James, "));

        press(tab, R.id.btnLike);
        final FragmentManager fm = main[0].getSupportFragmentManager();
        LocalBackend.waitFor(() -> fm.findFragmentByTag("ContactsMatchDialog") != null
                && fm.findFragmentByTag("ContactsMatchDialog").getView() != null);
        DialogFragment match = (DialogFragment) fm.findFragmentByTag("ContactsMatchDialog");
        assertEquals("You and James like each other. Say hi!",
                ((TextView) match.getView().findViewById(R.id.tvSubtitle)).getText().toString());
        // Both sides of the match are checked: the dialog's text and the server's matched list.
        assertEquals(names(Backend.store().contacts(olivia, "matched")).toString(), "[James]");

        LocalBackend.forgetClicks();
        match.getView().findViewById(R.id.btnCancel).performClick();
        LocalBackend.waitFor(() -> fm.findFragmentByTag("ContactsMatchDialog") == null);

        // Pass everyone else in the round.
        int left = Backend.store().swipe(olivia, 20).size();
        assertTrue(left > 0);
        for (int i = 0; i < left; i++) {
            final int passed = i + 1;
            press(tab, R.id.btnDislike);
            // The like already counted as one swipe of today, so after passing i + 1 users the
            // total is i + 2. For example, with 3 left the waits expect 2, 3 and then 4.
            LocalBackend.waitFor(() -> (Integer) Backend.store().swipeInfo(olivia).get("totalRoundInToday") == 1 + passed);
        }
        final View terminated = tab.findViewById(R.id.mTerminatedLayout);
        LocalBackend.waitFor(() -> terminated.getVisibility() == View.VISIBLE);
        // The server agrees that the round has run out.
        assertEquals(0, Backend.store().swipe(olivia, 20).size());

        // Someone new signs up; the next round shows them.
        Map<String, String> form = new HashMap<>();
        form.put("name", "Zoe");
        form.put("gender", "2");
        form.put("age", "26");
        // Zoe is added after the round ended, so only the next round can include her.
        Backend.store().addDemoUser("zoe@demo.example", "demo1234", form, 0);

        LocalBackend.forgetClicks();
        tab.findViewById(R.id.btnStart).performClick();
        // The scanning layout is already visible right after the click, before any cards have
        // loaded.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.mCardScanningLayout).getVisibility());
        LocalBackend.waitFor(() -> tab.findViewById(R.id.mCardLayout).getVisibility() == View.VISIBLE
                && ((ViewGroup) tab.findViewById(R.id.mCardsView)).getChildCount() > 0);
        assertEquals(View.GONE, terminated.getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.mBottomLayout).getVisibility());
        // The new round holds exactly one card, Zoe's, titled with her name and age.
        assertEquals("[Zoe, 26]", cardTitles(tab).toString());
    }
}
