/*
 * Drives OKHttpCallBack through RestClient against an in-process HTTP server on a free loopback
 * port, created once and reused by every test. Every request the server gets is recorded into
 * sRequests (its path, three headers and form fields) and answered by the Responder the current
 * test put in sResponder, except the settings path, which serve answers itself. setUp runs before
 * each test: it drops RestClient's cached service, points the builder at this server, clears the
 * recorded requests and call state, and caches a signed-in profile whose token and stored password
 * the callback sends. RecordingCallBack keeps what reaches each callback so a test can wait on it
 * and check it.
 */
package com.ixrovio.library.http;

import android.content.Intent;

import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.crypt.Base64;
import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.Plugin;
import com.ixrovio.library.utils.PackageUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;
import third.threesome.dating.LocalBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * OKHttpCallBack against a small local HTTP server that answers per test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class OKHttpCallBackTest {

    /**
     * Code 20000 is the body every test treats as a success.
     */
    private static final String OK = "{\"code\":20000,\"message\":\"ok\"}";

    /** Answers a request: path, Access-Token header, form fields -> JSON body. */
    private interface Responder {
        /**
         * The token is the request's Access-Token header, or null when the request had none.
         */
        String respond(String path, String token, Map<String, String> form);
    }

    /**
     * One captured request; headers holds only the three names serve copies, with a null value for
     * any that was absent.
     */
    private static class Recorded {
        String path;
        Map<String, String> headers = new HashMap<>();
        Map<String, String> form;
    }

    private static HttpServer sServer;
    /**
     * The server's handler thread appends while the test thread reads, so a copy-on-write list
     * lets requests() iterate without locking.
     */
    private static final List<Recorded> sRequests = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the test thread sets the responder and the server's handler thread reads
     * it.
     */
    private static volatile Responder sResponder;

    /**
     * Records each outcome instead of acting on it; finishes is the counter most tests wait on.
     */
    private static class RecordingCallBack<T extends BaseRes> extends OKHttpCallBack<T> {
        final List<T> successes = new ArrayList<>();
        final List<BaseRes> errors = new ArrayList<>();
        Call<T> retryCall;
        int finishes;

        @Override
        public void onSuccess(Call<T> call, T response) {
            successes.add(response);
        }

        @Override
        public void onError(BaseRes errorBaseRes) {
            errors.add(errorBaseRes);
        }

        @Override
        public void onError(BaseRes errorBaseRes, Call<T> call) {
            // The two-argument onError only keeps the call, so errors lists only what reaches the
            // one-argument form; the expired-token test relies on this split, expecting retryCall
            // set while errors stays empty.
            retryCall = call;
        }

        @Override
        public void onFinish(Call<T> call) {
            finishes++;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default; the
        // server lives in a static field, so it is built only on the first setUp.
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // The context prefix "/api/" catches every path beneath it, so one handler serves
            // logout, login and the settings call.
            sServer.createContext("/api/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            sServer.start();
        }
        // RestClient keeps its first service for the whole sandbox, so it is dropped here and
        // the next getClient() builds one for this server.
        Field apiService = RestClient.class.getDeclaredField("apiService");
        // The field is private and static, so it must be made accessible and is written with a
        // null target object.
        apiService.setAccessible(true);
        apiService.set(null, null);
        // The port is only known once the server is bound, so the base URL is rebuilt from it on
        // every setUp.
        RestClient.builder.baseUrl("http://127.0.0.1:" + sServer.getAddress().getPort() + "/api/");
        // Clearing the recorded requests keeps requests() counts per test, which matters where
        // exactly two logouts are expected.
        sRequests.clear();
        // Both resets keep calls and the last URL of an earlier test out of the silent re-login
        // and resend logic.
        HttpCallManager.getInstance().clear();
        HttpCallManager.getInstance().setLastCallUrl("");
        // The server's settings version is already known, so no settings fetch outlives a test.
        ACache.get(BaseApp.getInstance(), PackageUtils.getPackageName())
                .put(OKHttpCallBack.CACHE_KEY_SYSTEM_SETTINGS_VERSION, "1");
        // Same plugin order the app configures; the account-error test needs it so the sign-in
        // alias resolves through the App table.
        Plugin.getInstance().configPlugins("App", "Basic", "Browse", "Contacts", "Message", "Moments", "Payment", "Swipe");

        // Token "token-1" becomes the Access-Token header, and the Base64 of "secret" is the
        // password the silent re-login sends.
        ProfileBean me = new ProfileBean();
        me.setId(7);
        me.setEmail("anna@example.org");
        me.setToken("token-1");
        me.setRandomStr(Base64.encode("secret".getBytes()));
        BaseApp.getInstance().cacheMyProfile(me);
    }

    @Test
    public void successReachesOnSuccessWithAppHeaders() throws Exception {
        // Every path answers OK, so only the headers of the single logout call are under test.
        sResponder = new Responder() {
            @Override
            public String respond(String path, String token, Map<String, String> form) {
                return OK;
            }
        };
        final RecordingCallBack<BaseRes> callBack = new RecordingCallBack<>();
        RestClient.logout().enqueue(callBack);
        LocalBackend.waitFor(() -> callBack.finishes == 1);

        assertEquals(1, callBack.successes.size());
        assertTrue(callBack.errors.isEmpty());
        // get(0) requires at least one recorded logout; the headers come from the copy serve made.
        Recorded logout = requests("/api/app/profile/logout").get(0);
        assertEquals("token-1", logout.headers.get("Access-Token"));
        assertEquals("Android", logout.headers.get("App-Client"));
        // App-Authorized is Base64 of a millisecond timestamp in decimal; it must lie within 60
        // seconds of now.
        long sentAt = Long.parseLong(new String(Base64.decode(logout.headers.get("App-Authorized"))));
        assertTrue(Math.abs(System.currentTimeMillis() - sentAt) < 60000);
    }

    @Test
    public void expiredTokenSignsInSilentlyAndResendsTheCall() {
        // Trace: logout with "token-1" gets 20003; the callback posts login, gets "token-2" back,
        // and resends logout, which now gets OK.
        sResponder = new Responder() {
            @Override
            public String respond(String path, String token, Map<String, String> form) {
                if (path.endsWith("/profile/login")) {
                    return "{\"code\":20000,\"message\":\"ok\",\"res\":{\"id\":7,\"email\":\"anna@example.org\",\"token\":\"token-2\"}}";
                }
                return "token-2".equals(token) ? OK : "{\"code\":20003,\"message\":\"token expired\"}";
            }
        };
        final RecordingCallBack<BaseRes> callBack = new RecordingCallBack<>();
        RestClient.logout().enqueue(callBack);
        // The success count is the signal here, since the first logout fails before the resend
        // succeeds.
        LocalBackend.waitFor(() -> callBack.successes.size() == 1);

        assertTrue(callBack.errors.isEmpty());
        assertNotNull(callBack.retryCall);
        Recorded login = requests("/api/app/profile/login").get(0);
        assertEquals("anna@example.org", login.form.get("email"));
        // The login password is the profile's stored Base64 value, unchanged.
        assertEquals(Base64.encode("secret".getBytes()), login.form.get("password"));
        List<Recorded> logouts = requests("/api/app/profile/logout");
        // Two logouts: the first that failed with 20003 and the resent one.
        assertEquals(2, logouts.size());
        assertEquals("token-2", logouts.get(1).headers.get("Access-Token"));
        // The cached profile takes the new token but keeps the stored password value.
        assertEquals("token-2", BaseApp.getInstance().getMyProfile().getToken());
        assertEquals(Base64.encode("secret".getBytes()), BaseApp.getInstance().getMyProfile().getRandomStr());
    }

    @Test
    public void accountErrorForcesSignInExceptOnWhitelistedPaths() {
        // Login answers 42003 and every other path 30004.
        sResponder = new Responder() {
            @Override
            public String respond(String path, String token, Map<String, String> form) {
                return path.endsWith("/profile/login")
                        ? "{\"code\":42003,\"message\":\"wrong password\"}"
                        : "{\"code\":30004,\"message\":\"blocked\"}";
            }
        };
        final RecordingCallBack<BaseRes> blocked = new RecordingCallBack<>();
        RestClient.logout().enqueue(blocked);
        LocalBackend.waitFor(() -> blocked.finishes == 1);

        // A 30004 reaches neither onError list; instead the sign-in activity starts with the code
        // as a long extra.
        assertTrue(blocked.errors.isEmpty());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("third.threesome.dating.basic.sign.SignInActivityApp", started.getComponent().getClassName());
        assertEquals(30004L, started.getLongExtra("extra_error_code", 0));

        // The login path is exempt, so its 42003 goes to onError and no activity starts.
        Map<String, Object> params = new HashMap<>();
        params.put("email", "anna@example.org");
        params.put("password", Base64.encode("wrong".getBytes()));
        final RecordingCallBack<LoginResBean> wrongPassword = new RecordingCallBack<>();
        RestClient.login(params).enqueue(wrongPassword);
        LocalBackend.waitFor(() -> wrongPassword.finishes == 1);

        assertEquals(1, wrongPassword.errors.size());
        assertEquals(42003L, wrongPassword.errors.get(0).getCode());
        // getNextStartedActivity consumed the earlier start, so null here means the failed login
        // started nothing new.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Recorded recorded = new Recorded();
        recorded.path = exchange.getRequestURI().getPath();
        // Only these three headers are captured; getFirst gives null for a missing one.
        for (String name : Arrays.asList("Access-Token", "App-Client", "App-Authorized")) {
            recorded.headers.put(name, exchange.getRequestHeaders().getFirst(name));
        }
        // A body without fields, as a plain logout may send, parses to an empty map.
        recorded.form = parseForm(readAll(exchange.getRequestBody()));
        sRequests.add(recorded);

        // The settings fetch is answered here with an empty res, so no Responder has to handle it.
        String json = recorded.path.endsWith("/profile/get_system_settings")
                ? "{\"code\":20000,\"message\":\"ok\",\"res\":{}}"
                : sResponder.respond(recorded.path, recorded.headers.get("Access-Token"), recorded.form);
        byte[] body = json.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // This version matches the "1" cached in setUp.
        exchange.getResponseHeaders().add("System-Settings-Version", "1");
        // The exact body length is declared before the body is written; closing the stream then
        // ends the exchange.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Exact path match in arrival order, so index 0 is the first such request.
     */
    private static List<Recorded> requests(String path) {
        List<Recorded> result = new ArrayList<>();
        for (Recorded recorded : sRequests) {
            if (recorded.path.equals(path)) {
                result.add(recorded);
            }
        }
        return result;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    /**
     * Pairs need a non-empty name before "="; for "a=1&b" only a maps to "1". A repeated name
     * keeps its last value, and URLDecoder also turns "+" into a space.
     */
    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
