/*
 * Drives the Browse tab end to end against the local backend, and provides helpers shared with the
 * other test classes. rowNames reads what the list shows by binding every adapter position to a
 * fresh holder. names turns store JSON into names, and pickRow scrolls and lays out the region
 * picker until a row with a given text exists, then taps it. The test compares Emma's list with
 * the store, picks a region on three picker levels, and saves it. It then checks that the saved
 * filter narrows both the store's result and the list to two. Finally it likes Olivia back and
 * waits for the match dialog.
 */
package third.threesome.dating.browse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.ProfileBean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubs.server.Backend;
import stubs.server.Store;
import third.threesome.dating.DispatchActivity;
import third.threesome.dating.FiltersActivityApp;
import third.threesome.dating.LocalBackend;
import third.threesome.dating.R;
import third.threesome.dating.RegionPickActivityApp;
import third.threesome.dating.basic.main.MainActivityApp;
import third.threesome.dating.me.MeTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Browse tab from the app's start, its filter screen and the region pick, which
 * changes the list.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @BeforeClass
    public static void startBackend() {
        LocalBackend.start();
    }

    @Before
    public void setUp() {
        // Resets the last accepted click time, so the first click of this test is not dropped as a
        // double click.
        LocalBackend.forgetClicks();
    }

    /** The names the list shows, row by row, as its adapter binds them. */
    static List<String> rowNames(RecyclerView list) {
        // Binding a new holder for every position, instead of reading the attached children, also
        // counts rows that are off screen. It requires every item layout to hold a TextView with
        // id tvUsername.
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tvUsername)).getText().toString());
        }
        return names;
    }

    public static List<String> names(List<JSONObject> profiles) {
        List<String> names = new ArrayList<>();
        // Only the "name" field of each profile is read, and store order is kept.
        for (JSONObject p : profiles) names.add(p.getString("name"));
        return names;
    }

    /** Taps the row of the region picker's list that shows the text. */
    static void pickRow(RegionPickActivityApp picker, final String text) {
        // The whole scan is retried by waitFor until the text appears, since the picker's options
        // can arrive after the screen is built.
        final RecyclerView rows = picker.findViewById(R.id.mRecyclerView);
        final View[] row = new View[1];
        LocalBackend.waitFor(() -> {
            rows.scrollToPosition(0);
            for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
                // A RecyclerView only creates children for positions in view. The fixed 480 by 800
                // measure and layout after each scroll forces a pass, so position i gets a child
                // view.
                rows.scrollToPosition(i);
                rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                rows.layout(0, 0, 480, 800);
                for (int c = 0; c < rows.getChildCount(); c++) {
                    View v = rows.getChildAt(c).findViewById(R.id.tvOption);
                    // Rows without tvOption are passed over, and the text must match exactly.
                    if (v != null && text.equals(((TextView) v).getText().toString())) {
                        row[0] = v;
                        return true;
                    }
                }
            }
            return false;
        });
        // The three picks follow each other quickly, so the click memory is cleared before each
        // tap.
        LocalBackend.forgetClicks();
        row[0].performClick();
    }

    @Test
    public void browseListThenARegionFilterNarrowsIt() {
        ProfileBean me = LocalBackend.signIn("emma@demo.example", "demo1234");
        Store.User emma = Backend.store().user(me.getId());

        // The main screen opens on Browse.
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        Intent toMain = shadowOf(dispatch).getNextStartedActivity();
        MainActivityApp main = Robolectric.buildActivity(MainActivityApp.class, toMain).setup().get();
        final FragmentManager fm = main.getSupportFragmentManager();
        LocalBackend.waitFor(() -> fm.findFragmentByTag("BrowseFragment") != null
                && fm.findFragmentByTag("BrowseFragment").getView() != null);
        Fragment browse = fm.findFragmentByTag("BrowseFragment");
        final RecyclerView list = browse.getView().findViewById(R.id.mRecyclerView);
        LocalBackend.waitFor(() -> list.getAdapter().getItemCount() > 0);

        List<String> everyone = names(Backend.store().browse(emma, new HashMap<>()));
        // Five members are visible to Emma before any filter is applied.
        assertEquals(5, everyone.size());
        assertEquals(everyone, rowNames(list));

        // Filter -> region -> United States, New York, New York City -> Done.
        browse.getView().findViewById(R.id.btnFilter).performClick();
        Intent toFilter = shadowOf(main).getNextStartedActivity();
        assertEquals(FiltersActivityApp.class.getName(), toFilter.getComponent().getClassName());
        final FiltersActivityApp filter = Robolectric.buildActivity(FiltersActivityApp.class, toFilter).setup().get();
        final TextView tvRegion = filter.findViewById(R.id.tvRegion);
        // No region is set on the filter screen at first.
        assertEquals("", tvRegion.getText().toString());
        assertEquals(View.VISIBLE, filter.findViewById(R.id.mBottomLayout).getVisibility());

        LocalBackend.forgetClicks();
        filter.findViewById(R.id.lnlRegion).performClick();
        Intent toPicker = shadowOf(filter).getNextStartedActivity();
        assertEquals(RegionPickActivityApp.class.getName(), toPicker.getComponent().getClassName());
        RegionPickActivityApp picker = Robolectric.buildActivity(RegionPickActivityApp.class, toPicker).setup().get();
        // Each pick goes one level down: country, then state, then city.
        pickRow(picker, "United States");
        pickRow(picker, "New York");
        pickRow(picker, "New York City");
        // Leaving the picker hands control back to the filter screen, whose region text is awaited
        // rather than read at once.
        picker.onBackPressed();

        LocalBackend.waitFor(() -> tvRegion.getText().length() > 0);
        // The region is shown narrowest first: city, state, country.
        assertEquals("New York City, New York, United States", tvRegion.getText().toString());
        LocalBackend.forgetClicks();
        filter.findViewById(R.id.btnDone).performClick();
        // Done saves and finishes asynchronously, so finishing is awaited.
        LocalBackend.waitFor(filter::isFinishing);

        // The saved filter is the profile's; the list reloads with it.
        List<String> inNewYork = names(Backend.store().browse(emma, new HashMap<>()));
        // The saved filter narrows the 5 members to 2.
        assertEquals(2, inNewYork.size());
        assertTrue(inNewYork.toString(), inNewYork.contains("Olivia") && inNewYork.contains("James"));
        LocalBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(inNewYork, rowNames(list));
        // The cached profile carries the same city the picker chose.
        assertEquals("New York City", BaseApp.getInstance().getMyProfile().getFilterCityName());

        // Olivia already likes Emma: the like from Olivia's row is stored, and the match shows its dialog.
        Store.User olivia = MeTestSupport.user("olivia@demo.example");
        // Olivia likes Emma first, so Emma's like completes a mutual like.
        Backend.store().like(olivia, emma.id);
        final TextView[] like = new TextView[1];
        LocalBackend.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if ("Olivia".equals(((TextView) row.findViewById(R.id.tvUsername)).getText().toString())) {
                    like[0] = row.findViewById(R.id.btnLike);
                }
            }
            // Only attached rows are searched, so the list scrolls by half its height between
            // tries until Olivia's row is bound.
            if (like[0] == null) list.scrollBy(0, list.getHeight() / 2);
            return like[0] != null;
        });
        LocalBackend.forgetClicks();
        like[0].performClick();
        LocalBackend.waitFor(() -> fm.findFragmentByTag("ContactsMatchDialog") != null);
        // The store records Emma's like of Olivia as likedByMe = 1.
        assertEquals(1, Backend.store().details(emma, olivia.id).getIntValue("likedByMe"));
        // The row's button now shows the liked label.
        assertEquals(main.getString(R.string.label_liked), like[0].getText().toString());
    }
}
