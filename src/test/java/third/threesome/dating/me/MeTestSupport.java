package third.threesome.dating.me;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixrovio.library.crypt.Base64;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.Backend;
import stubs.server.Store;
import third.threesome.dating.DispatchActivity;
import third.threesome.dating.LocalBackend;
import third.threesome.dating.R;
import third.threesome.dating.basic.main.MainActivityApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support of the job tests: the way from the app's start to the main screen and its tabs,
 * a user's taps, and picking a photo from the gallery as a user would.
 */
public final class MeTestSupport {

    private MeTestSupport() {
    }

    /** Signed in, the launcher leads to the main screen. */
    public static ActivityController<MainActivityApp> startMain(String email) {
        LocalBackend.signIn(email, "demo1234");
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        Intent next = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(MainActivityApp.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivityApp.class, next).setup();
    }

    /** The tab bar item whose label is the given text. */
    public static View tab(MainActivityApp main, int labelRes) {
        ViewGroup tabs = main.findViewById(R.id.mTabMenuLayout);
        String label = main.getString(labelRes);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View item = tabs.getChildAt(i);
            if (label.equals(((TextView) item.findViewById(R.id.tvTabLabel)).getText().toString())) {
                return item;
            }
        }
        throw new AssertionError("no tab " + label);
    }

    /** The tab's page is the one fragment shown in the content frame; returns its view. */
    static View assertShown(MainActivityApp main, String page) {
        LocalBackend.waitFor(() -> {
            Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(page);
            return fragment != null && fragment.isVisible();
        });
        for (Fragment other : main.getSupportFragmentManager().getFragments()) {
            if (!page.equals(other.getTag()) && other.getId() == R.id.flContentFrame) {
                assertFalse(other.getTag() + " still shown", other.isVisible());
            }
        }
        return main.getSupportFragmentManager().findFragmentByTag(page).getView();
    }

    /** The main screen on the Me tab; returns the Me page's view. */
    public static View openMeTab(MainActivityApp main) {
        click(tab(main, R.string.label_profiles));
        return assertShown(main, "ProfilesFragment");
    }

    /** A user's tap: ViewUtils takes taps closer than its debounce time for one, so forget the last. */
    public static void click(View view) {
        LocalBackend.forgetClicks();
        view.performClick();
    }

    /** Starts the activity the given one started last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The text of the view with that id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The user with that email, as the backend holds them. */
    public static Store.User user(String email) {
        return Backend.store().user(Backend.store().login(email, Base64.encode("demo1234".getBytes())).id);
    }

    /** Taps the positive button of the confirm dialog on screen. */
    public static void confirm() {
        LocalBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        click(alert.findViewById(R.id.btnPositive));
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        LocalBackend.waitFor(() -> {
            DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return d != null && d.getDialog() != null && d.getDialog().isShowing();
        });
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * With the upload dialog open: "choose from gallery", the gallery hands back the photo, and the
     * crop dialog's Done is tapped.
     */
    public static void pickPhoto(FragmentActivity activity, File photo) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DialogFragment upload = dialog(activity, "UploadPhotoDialog");
        click(upload.getDialog().findViewById(R.id.btnChoosePhoto));

        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the gallery was not asked", gallery);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));

        DialogFragment crop = dialog(activity, "CropPhotoDialog");
        click(crop.getDialog().findViewById(R.id.btnDone));
    }

    /** A photo in the app's cache folder: two colour halves. */
    public static File writePhoto(Activity activity, int width, int height, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
        canvas.drawRect(0, 0, width / 2f, height, paint);
        File file = new File(activity.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
