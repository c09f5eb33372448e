package third.threesome.dating;

import com.ixrovio.library.constant.HttpConstant;
import com.ixrovio.library.utils.ViewUtils;

import java.lang.reflect.Field;

import stubs.server.Backend;

/**
 * Test support: the backend replacement of stubs/server, started in this JVM and set as the app's
 * server before TRDApp starts (call it from @BeforeClass).
 */
public final class LocalBackend {

    private LocalBackend() {
    }

    public static synchronized void start() {
        try {
            Backend.trustSelf();
            Backend.start(0);
            Backend.useRegionFile(Backend.storagePort());
        } catch (Exception e) {
            throw new AssertionError("backend replacement did not start", e);
        }
        HttpConstant.BASE_URL = Backend.baseUrl();
    }

    /**
     * Robolectric starts every test at the same clock while ViewUtils keeps the last accepted
     * click in a static field: forget it, so a test's first click is not taken for a double click.
     */
    public static void forgetClicks() {
        try {
            Field lastClick = ViewUtils.class.getDeclaredField("sLastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
