/*
 * Starts the in-JVM backend replacement once for the class, then runs the app from the package's
 * launch intent under Robolectric with native graphics. Each activity is built and set up, and the
 * main looper is driven for a few seconds. If the activity is finishing, the intent it started is
 * followed next, for at most five screens. The last screen's visible texts are printed
 * depth-first, and when launcher.shot is set its decor view is drawn into a PNG file.
 */
package third.threesome.dating;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the backend replacement, then the app from its own start (TRDApp and
 * the manifest's launcher activity), following the screens it opens; prints the texts of the
 * screen it shows and saves a screenshot (-Dlauncher.shot=file.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @BeforeClass
    public static void startBackend() {
        // Runs before the test reads the application, so the app's base URL already points at the
        // local backend when its screens make their first calls.
        LocalBackend.start();
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Each screen that finishes at once hands over to the one it started.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            // The class named by the intent's component is loaded by reflection, and asSubclass
            // throws if it is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            // The default of 3 seconds gives 30 steps of 100 ms of looper time (see idle).
            idle(Long.getLong("launcher.seconds", 3));
            // A null intent ends the loop, so the screen that stays open is the one reported.
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());

        String shot = System.getProperty("launcher.shot");
        if (shot != null) {
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the size the decor view got during setup; native graphics mode
            // makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(shot)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + shot);
        }
    }

    /**
     * Each step moves the main looper's clock forward 100 ms and runs what falls due, then sleeps
     * 20 ms of real time so worker threads and the backend can answer. For seconds = 3 that is 30
     * steps: 3 s of simulated time and about 0.6 s of real sleep.
     */
    private static void idle(long seconds) throws InterruptedException {
        for (long i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so only labels that show something are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
