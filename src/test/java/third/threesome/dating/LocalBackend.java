package third.threesome.dating;

import android.os.Looper;

import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.constant.HttpConstant;
import com.ixrovio.library.crypt.Base64;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.Md5Utils;
import com.ixrovio.library.utils.ViewUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import retrofit2.Call;

import static org.robolectric.Shadows.shadowOf;

import stubs.server.Backend;

/**
 * Test support: the backend replacement of stubs/server, started in this JVM and set as the app's
 * server before TRDApp starts (call it from @BeforeClass).
 */
public final class LocalBackend {

    private LocalBackend() {
    }

    public static synchronized void start() {
        // Retrofit hands its callbacks to the main thread only on a Dalvik VM, as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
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

    /**
     * Signs in through the app's own login call and caches the profile as the sign-in screen
     * does, so that the app starts signed in.
     */
    public static ProfileBean signIn(final String email, final String password) {
        final ProfileBean[] me = new ProfileBean[1];
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", Base64.encode(password.getBytes()));
        RestClient.login(params).enqueue(new OKHttpCallBack<LoginResBean>() {
            @Override
            public void onSuccess(Call<LoginResBean> call, LoginResBean res) {
                ACache.get(BaseApp.getInstance()).put("cache_key_username", email);
                res.getRes().setPassword(Md5Utils.getMD5(password));
                res.getRes().setRandomStr(Base64.encode(password.getBytes()));
                BaseApp.getInstance().clearMyProfiles();
                BaseApp.getInstance().cacheMyProfile(res.getRes());
                me[0] = res.getRes();
            }
        });
        waitFor(() -> me[0] != null);
        return me[0];
    }

    /**
     * Runs the main looper (and lets the app's worker threads and the backend answer) until the
     * condition holds, at most 10 seconds.
     */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not met within 10 s");
    }
}
