/*
 * Checks Browse paging and a failed page load against the local backend. Twelve members are added
 * to the store, Emma signs in, and the main screen is opened from DispatchActivity's intent. The
 * list must first show the first 15 of the 17 names the store's own browse returns. After
 * scrolling to the end, one pull-up is made while the backend is unreachable, and the list must
 * keep its rows and move back into place. A second pull-up after the backend is restored must
 * append the missing 2 rows in store order.
 */
package third.threesome.dating.browse;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.library.model.ProfileBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

/**
 * Browse pages by 15: pulling up at the end of the list appends the next page, and a page that
 * fails is asked for again by the next pull.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {

    @BeforeClass
    public static void startBackend() {
        LocalBackend.start();
    }

    @Test
    public void pullingUpAtTheEndLoadsTheNextPage() {
        // With the members already in the store these bring the total to 17 (asserted below): one
        // full page of 15 and a second page of 2.
        for (int i = 0; i < 12; i++) {
            Map<String, String> form = new HashMap<>();
            form.put("name", "Member " + i);
            form.put("gender", "1");
            form.put("age", "" + (20 + i));
            Backend.store().addDemoUser("member" + i + "@demo.example", "demo1234", form, 0);
        }
        ProfileBean me = LocalBackend.signIn("emma@demo.example", "demo1234");
        Store.User emma = Backend.store().user(me.getId());
        // The store's browse for Emma with no extra parameters serves as the expected names in
        // order.
        List<String> everyone = BrowseTest.names(Backend.store().browse(emma, new HashMap<>()));
        assertEquals(17, everyone.size());

        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        Intent toMain = shadowOf(dispatch).getNextStartedActivity();
        MainActivityApp main = Robolectric.buildActivity(MainActivityApp.class, toMain).setup().get();
        final FragmentManager fm = main.getSupportFragmentManager();
        // The fragment and its view appear asynchronously, so both are waited for before the list
        // is looked up.
        LocalBackend.waitFor(() -> fm.findFragmentByTag("BrowseFragment") != null
                && fm.findFragmentByTag("BrowseFragment").getView() != null);
        View tab = fm.findFragmentByTag("BrowseFragment").getView();
        final RecyclerView list = tab.findViewById(R.id.mRecyclerView);
        LocalBackend.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Only the first page of 15 is bound at first.
        assertEquals(everyone.subList(0, 15), BrowseTest.rowNames(list));

        list.scrollToPosition(14);
        // The scroll takes effect during the looper passes waitFor drives. A list that cannot
        // scroll further down is at its end, which is where a pull-up asks for more.
        LocalBackend.waitFor(() -> !list.canScrollVertically(1));
        View refresh = tab.findViewById(R.id.mRefreshLayout);

        // With the server out of reach the pull fails: the footer goes back and the rows stay.
        Backend.setUnavailable(true);
        try {
            pullUp(refresh);
            // The list's vertical translation returning to 0 is taken as the sign that the footer
            // has gone back after the failure.
            LocalBackend.waitFor(() -> list.getTranslationY() == 0);
        } finally {
            // Runs even when the wait fails, so the backend is not left unreachable for the
            // following steps or tests.
            Backend.setUnavailable(false);
        }
        assertTrue(list.isShown());
        assertEquals(everyone.subList(0, 15), BrowseTest.rowNames(list));

        // The next pull asks for the page that failed.
        pullUp(refresh);
        // 17 = the 15 already shown + the 2 of the page that failed before, with no row repeated.
        LocalBackend.waitFor(() -> list.getAdapter().getItemCount() == 17);
        assertEquals(everyone, BrowseTest.rowNames(list));
    }

    /**
     * Builds a drag gesture starting at 80% of the layout's height: ten moves of 40 px up, 30 ms
     * apart, then a release 400 px above the start. For a height of 800 that is from y = 640 to y
     * = 240.
     */
    private static void pullUp(View refresh) {
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f, y = refresh.getHeight() * 0.8f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y - 400, 0));
    }
}
