/*
 * Drives the main screen through Robolectric against the local backend. Each test signs in through
 * MeTestSupport.startMain, which builds the launcher's dispatch activity and then the main
 * activity from the intent that dispatch started. The first test compares the Me tab's badge with
 * the sum of three counters from the backend's store. It then moves through the tabs and one bus
 * event, and assertShown checks at each step that only the chosen page is visible in the content
 * frame. The second test hands the intent from AppUtils.toUserProfile back to the running
 * activity. The backend is started once for the class.
 */
package third.threesome.dating.me;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.constant.TabMenuItem;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.TabSwitchEvent;
import com.ixrovio.library.utils.AppUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.Backend;
import stubs.server.Store;
import third.threesome.dating.LocalBackend;
import third.threesome.dating.R;
import third.threesome.dating.basic.main.MainActivityApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen from the app's start, its tabs, and the badges from the server's counters.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void startBackend() {
        LocalBackend.start();
    }

    @Before
    public void setUp() {
        // Taps closer than the debounce time count as one, so the last remembered tap is cleared
        // before each test to keep this test's first tab click from being dropped.
        LocalBackend.forgetClicks();
    }

    private static TextView badge(View tab) {
        return tab.findViewById(R.id.tvTabBadge);
    }

    @Test
    public void mainScreenFromTheStartSwitchesTabsAndShowsTheMeBadge() {
        MainActivityApp main = MeTestSupport.startMain("emma@demo.example").get();
        ProfileBean me = BaseApp.getInstance().getMyProfile();

        // The app's default tab: Browse.
        MeTestSupport.assertShown(main, "BrowseFragment");
        assertTrue(MeTestSupport.tab(main, R.string.label_browse).isSelected());

        // The Me badge counts new likes, matches and visitors from get_notice.
        Store store = Backend.store();
        JSONObject notice = store.notice(store.user(me.getId()));
        // The expected badge is the plain sum of the three counters: one like, one match and no
        // visitors would give 2, which must then appear as the text "2".
        int expected = notice.getIntValue("newLikes") + notice.getIntValue("newMatches")
                + notice.getIntValue("newVisitors");
        assertTrue("Emma has a like and a match", expected > 0);
        TextView meBadge = badge(MeTestSupport.tab(main, R.string.label_profiles));
        // The badge text is read only once the badge is visible, so the comparison is not made
        // before it is filled.
        LocalBackend.waitFor(() -> meBadge.getVisibility() == View.VISIBLE);
        assertEquals("" + expected, meBadge.getText().toString());

        // Tabs are tapped with performClick directly here; the selection must move from Browse to
        // the Me tab, whose page shows the signed-in user's name.
        MeTestSupport.tab(main, R.string.label_profiles).performClick();
        MeTestSupport.assertShown(main, "ProfilesFragment");
        assertTrue(MeTestSupport.tab(main, R.string.label_profiles).isSelected());
        assertFalse(MeTestSupport.tab(main, R.string.label_browse).isSelected());
        TextView name = main.getSupportFragmentManager().findFragmentByTag("ProfilesFragment").getView()
                .findViewById(R.id.tvUsername);
        assertEquals("Emma", name.getText().toString());

        MeTestSupport.tab(main, R.string.label_message).performClick();
        MeTestSupport.assertShown(main, "ConversionFragment");

        MeTestSupport.tab(main, R.string.label_moments).performClick();
        MeTestSupport.assertShown(main, "MomentsFragment");

        // Another module asks for the swipe tab.
        BusProvider.getInstance().post(new TabSwitchEvent(TabMenuItem.TAB_MENU_SWIPE));
        // A TabSwitchEvent posted on the bus must select the Swipe tab just as a tap would, with
        // its page the only one visible.
        MeTestSupport.assertShown(main, "SwipeFragment");
        assertTrue(MeTestSupport.tab(main, R.string.label_swipe).isSelected());

        // Back to Browse: the same fragment instance is shown again, not a new one.
        Fragment browse = main.getSupportFragmentManager().findFragmentByTag("BrowseFragment");
        MeTestSupport.tab(main, R.string.label_browse).performClick();
        MeTestSupport.assertShown(main, "BrowseFragment");
        // Compared by reference: a recreated fragment under the same tag would fail here even
        // though assertShown passed.
        assertTrue(browse == main.getSupportFragmentManager().findFragmentByTag("BrowseFragment"));
    }

    @Test
    public void openingMyOwnProfileFromElsewhereBringsTheRunningMainScreenToTheMeTab() {
        ActivityController<MainActivityApp> controller = MeTestSupport.startMain("emma@demo.example");
        ProfileBean me = BaseApp.getInstance().getMyProfile();
        MainActivityApp main = controller.get();
        MeTestSupport.assertShown(main, "BrowseFragment");

        // AppUtils.toUserProfile with my own id starts "MainActivity" on the Me tab; it arrives in
        // the running (singleTask) main screen as a new intent.
        ProfileBean own = new ProfileBean();
        own.setId(me.getId());
        AppUtils.toUserProfile(main, own);
        // Robolectric only records the started intent; it is taken here and handed to the same
        // activity through newIntent, as the system does for a singleTask activity that is already
        // running.
        Intent again = shadowOf(main).getNextStartedActivity();
        assertNotNull(again);
        assertEquals(MainActivityApp.class.getName(), again.getComponent().getClassName());
        controller.newIntent(again);

        // These checks run on the original activity instance, so passing them shows that the
        // running screen switched tabs and no new screen was built.
        MeTestSupport.assertShown(main, "ProfilesFragment");
        assertTrue(MeTestSupport.tab(main, R.string.label_profiles).isSelected());
    }
}
