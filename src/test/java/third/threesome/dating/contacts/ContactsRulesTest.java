/*
 * Checks that deleting a visitor asks for confirmation and that the list follows the server.
 * Olivia signs in, two members open her details so that they count as visitors, and the visitors
 * screen is opened from the Me tab. A cancelled delete leaves the store's two visitors. A
 * confirmed delete drops the list to the other visitor's row and the store to one. Deleting the
 * last one shows the empty state without the upgrade banner.
 */
package third.threesome.dating.contacts;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ixrovio.dating.contacts.ViewedMeActivity;
import com.ixrovio.library.model.ProfileBean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backend;
import stubs.server.Store;
import third.threesome.dating.DispatchActivity;
import third.threesome.dating.LocalBackend;
import third.threesome.dating.R;
import third.threesome.dating.basic.main.MainActivityApp;
import third.threesome.dating.browse.BrowseTest;
import third.threesome.dating.me.MeTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * A visitor is removed from the list only after the confirmation, and only once the server has
 * dropped them.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsRulesTest {

    @BeforeClass
    public static void startBackend() {
        LocalBackend.start();
    }

    @Before
    public void setUp() {
        LocalBackend.forgetClicks();
    }

    @Test
    public void deletingAVisitorAsksFirst() {
        ProfileBean me = LocalBackend.signIn("olivia@demo.example", "demo1234");
        final Store store = Backend.store();
        final Store.User olivia = store.user(me.getId());
        // Opening Olivia's details as these two members records them as her visitors, which is why
        // two rows are awaited below.
        store.details(ContactsTest.user("Ava & Lucas"), olivia.id);
        store.details(ContactsTest.user("Liam"), olivia.id);

        MainActivityApp main = MeTestSupport.follow(Robolectric.buildActivity(DispatchActivity.class).setup().get(),
                MainActivityApp.class);
        MeTestSupport.click(MeTestSupport.openMeTab(main).findViewById(R.id.tvViewedMe));
        ViewedMeActivity visitors = MeTestSupport.follow(main, ViewedMeActivity.class);
        // The list helper waits until exactly 2 rows are attached before the first row is taken.
        View row = ContactsTest.list(visitors, "ViewedMeFragment", 2).getChildAt(0);
        String first = MeTestSupport.text(row, R.id.tvUsername);

        // Cancel keeps the visitor.
        MeTestSupport.click(row.findViewById(R.id.btnDelete));
        // The latest dialog is the confirmation the delete button opened.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(visitors.getString(R.string.delete_visitor_dialog_title),
                ((TextView) confirm.findViewById(R.id.tvMsg)).getText().toString());
        MeTestSupport.click(confirm.findViewById(R.id.btnNegative));
        // The store is checked only after the dialog has closed, so the cancel has been handled.
        LocalBackend.waitFor(() -> !confirm.isShowing());
        assertEquals(2, store.contacts(olivia, "visitors").size());

        // Delete removes them here and on the server.
        MeTestSupport.click(row.findViewById(R.id.btnDelete));
        Dialog again = ShadowDialog.getLatestDialog();
        MeTestSupport.click(again.findViewById(R.id.btnPositive));
        // Waiting for exactly one row makes the following checks run after the removal.
        row = ContactsTest.list(visitors, "ViewedMeFragment", 1).getChildAt(0);
        assertEquals(1, store.contacts(olivia, "visitors").size());
        String left = BrowseTest.names(store.contacts(olivia, "visitors")).get(0);
        assertNotEquals(first, MeTestSupport.text(row, R.id.tvUsername));
        // A row label is the name followed by ", " and more, so the remaining visitor's row starts
        // with their name and ", ".
        assertTrue(MeTestSupport.text(row, R.id.tvUsername).startsWith(left + ", "));

        // Deleting the last one shows the list's empty state, without the upgrade banner.
        MeTestSupport.click(row.findViewById(R.id.btnDelete));
        MeTestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive));
        final View empty = visitors.findViewById(R.id.lnlEmpty);
        // The empty state appears asynchronously once the last row is gone.
        LocalBackend.waitFor(() -> empty.isShown());
        assertEquals(0, store.contacts(olivia, "visitors").size());
        assertFalse(visitors.findViewById(R.id.mUpgradeLayout).isShown());
    }
}
