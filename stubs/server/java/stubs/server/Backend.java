// Backend replacement for the app's own server: test code in stubs/, not shipped in the app.
package stubs.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Backend replacement for the app's own server: test code in stubs/, not shipped in the app.
 * One program serving, on this machine, over its own in-memory data ({@link Store}):
 * <ul>
 * <li>the app's HTTP API at http://127.0.0.1:&lt;port&gt;/api/ ({@link Api});</li>
 * <li>the photo storage the app's AWS SDK writes to: S3 object PUTs, path style /&lt;bucket&gt;/&lt;key&gt;
 * (signatures are not checked), and GETs of the stored objects at the URLs the app then sends. The
 * SDK always speaks HTTPS, so the storage listens on a second port with a certificate this
 * program makes for itself (for 127.0.0.1 and localhost).</li>
 * <li>the chat server, XMPP with STARTTLS on port 5222 of backend.host, over the same data ({@link Chat}).</li>
 * </ul>
 * Start: {@code java -cp <test class path> stubs.server.Backend [port]} (default 8080, or
 * -Dbackend.port). Tests: {@code int port = Backend.start(0); Backend.useRegionFile(Backend.storagePort());
 * Backend.trustSelf(); HttpConstant.BASE_URL = Backend.baseUrl();} before the app starts. The chat port is the
 * app's fixed 5222, so one backend at a time runs on a machine.
 * Settings (system properties): backend.port, backend.storagePort (0 = free port),
 * backend.host (the chat server's host, given as xmppServiceDomain; default 127.0.0.1),
 * backend.seed (demo users with photos and moments, default true), backend.dir (region file and
 * key stores; default &lt;tmp&gt;/backend-replacement).
 */
public final class Backend {
    public static final String BUCKET = "photos";
    public static final String REGION = "us-east-1";
    static final String PASSWORD = "backend";
    static final String REGION_FILE_PROPERTY = "com.amazonaws.regions.RegionUtils.fileOverride";

    private static HttpServer sApi;
    private static HttpsServer sStorage;
    private static Store sStore;
    private static final Map<String, byte[]> sObjects = new ConcurrentHashMap<>();
    private static final Map<String, String> sTypes = new ConcurrentHashMap<>();
    private static volatile boolean sUnavailable;

    private Backend() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8080);
        start(port);
        useRegionFile(storagePort());
        System.out.println("Backend replacement: API " + baseUrl() + ", photo storage https://127.0.0.1:"
                + storagePort() + "/" + BUCKET + "/, chat " + host() + ":" + Chat.PORT + ", region file " + System.getProperty(REGION_FILE_PROPERTY)
                + ", trust store " + trustStore());
    }

    /**
     * Starts the API on port (0 = a free port), the storage on backend.storagePort and the chat
     * server, with fresh data; returns the API port. If it already runs, returns the running port.
     */
    public static synchronized int start(int port) throws IOException {
        if (sApi != null) return port();
        sStore = new Store();
        sObjects.clear();
        sTypes.clear();
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        SSLContext tls;
        try {
            tls = serverSslContext();
        } catch (Exception e) {
            throw new IOException("No TLS for the photo storage and the chat server", e);
        }
        new Chat(sStore, host(), tls);
        sApi = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        int storagePort = Integer.getInteger("backend.storagePort", port == 0 ? 0 : port + 1);
        sStorage = HttpsServer.create(new InetSocketAddress("127.0.0.1", storagePort), 50);
        sStorage.setHttpsConfigurator(new HttpsConfigurator(tls));
        final Api api = new Api(sStore, settings());
        sApi.createContext("/api/", ex -> serve(ex, true, api));
        sStorage.createContext("/", ex -> serve(ex, false, api));
        sApi.setExecutor(pool);
        sStorage.setExecutor(pool);
        sApi.start();
        sStorage.start();
        if (Boolean.parseBoolean(System.getProperty("backend.seed", "true"))) Seed.run(sStore);
        return port();
    }

    public static synchronized int port() {
        return sApi.getAddress().getPort();
    }

    public static synchronized int storagePort() {
        return sStorage.getAddress().getPort();
    }

    /** The value for HttpConstant.BASE_URL. */
    public static String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    /** While set, every API call answers 503, as a server that can't be reached does. */
    public static void setUnavailable(boolean unavailable) {
        sUnavailable = unavailable;
    }

    /** The data, shared with the chat server. */
    public static synchronized Store store() {
        return sStore;
    }

    /** The chat server's host: system settings give it as xmppServiceDomain. */
    public static String host() {
        return System.getProperty("backend.host", "127.0.0.1");
    }

    /** get_system_settings: the chat host and the image server, all on this machine. */
    static JSONObject settings() {
        JSONObject imageServer = new JSONObject();
        imageServer.put("accessKey", "backend-access-key");
        imageServer.put("secretKey", "backend-secret-key");
        imageServer.put("region", REGION);
        imageServer.put("bucket", BUCKET);
        JSONObject o = new JSONObject();
        o.put("versionCode", 17);
        o.put("imageServer", imageServer);
        o.put("fixedKeywords", "");
        o.put("isAndroidSignWithGold", 0);
        o.put("isIosSignWithGold", 0);
        o.put("xmppServiceDomain", host());
        o.put("pushSettings", 1);
        return o;
    }

    private static void serve(HttpExchange ex, boolean isApi, Api api) throws IOException {
        try {
            if (isApi && sUnavailable) {
                send(ex, 503, "text/plain", new byte[0]);
            } else if (isApi) {
                api.handle(ex);
            } else {
                storage(ex);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain", ("" + t).getBytes(Store.UTF8));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- photo storage

    /** S3 object PUT / GET by path, "/<bucket>/<key>". */
    private static void storage(HttpExchange ex) throws Exception {
        String key = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (method.equals("PUT")) {
            byte[] body = readAll(ex.getRequestBody());
            String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
            if (sha != null && sha.startsWith("STREAMING-")) body = unchunk(body);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            putObject(key, body, type == null ? "application/octet-stream" : type);
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) md5.append(String.format("%02x", b));
            ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
            send(ex, 200, null, new byte[0]);
        } else if (method.equals("GET")) {
            byte[] body = sObjects.get(key);
            if (body == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, sTypes.get(key), body);
            }
        } else {
            send(ex, 405, "text/plain", new byte[0]);
        }
    }

    static void putObject(String path, byte[] body, String type) {
        sObjects.put(path, body);
        sTypes.put(path, type);
    }

    /** The URL at which the storage serves an object of the bucket. */
    static String objectUrl(String key) {
        return "https://127.0.0.1:" + storagePort() + "/" + BUCKET + "/" + key;
    }

    /** Decodes an aws-chunked body: "<hex size>;chunk-signature=...\r\n<data>\r\n" ... "0;...". */
    private static byte[] unchunk(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < in.length) {
            int eol = i;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) eol++;
            String header = new String(in, i, eol - i, Store.UTF8);
            int semicolon = header.indexOf(';');
            int size = Integer.parseInt((semicolon < 0 ? header : header.substring(0, semicolon)).trim(), 16);
            if (size == 0) break;
            out.write(in, eol + 2, size);
            i = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- settings files

    static File dir() {
        File dir = new File(System.getProperty("backend.dir",
                System.getProperty("java.io.tmpdir") + File.separator + "backend-replacement"));
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes the AWS SDK's region file, whose S3 endpoint for the settings' region is this
     * machine's storage port, and names it in the SDK's override property. The SDK reads it once
     * per class loader, at its first region lookup: call this before the first photo upload.
     */
    public static File useRegionFile(int storagePort) throws IOException {
        File file = new File(dir(), "regions-" + storagePort + ".xml");
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<XmlFile>\n  <Regions>\n    <Region>\n"
                + "      <Name>" + REGION + "</Name>\n      <Domain>amazonaws.com</Domain>\n"
                + "      <Endpoint>\n        <ServiceName>s3</ServiceName>\n        <Http>true</Http>\n"
                + "        <Https>true</Https>\n        <Hostname>127.0.0.1:" + storagePort + "</Hostname>\n"
                + "      </Endpoint>\n    </Region>\n  </Regions>\n</XmlFile>\n";
        Files.write(file.toPath(), xml.getBytes(Store.UTF8));
        System.setProperty(REGION_FILE_PROPERTY, file.getAbsolutePath());
        return file;
    }

    /** The key store with this program's own certificate (made once with the JDK's keytool). */
    static synchronized File keyStore() throws IOException {
        File file = new File(dir(), "backend-" + host() + ".p12");
        if (file.exists()) return file;
        File temp = new File(dir(), "backend-" + System.nanoTime() + ".p12");
        String san = "ip:127.0.0.1,dns:localhost";
        if (!host().equals("127.0.0.1") && !host().equals("localhost")) {
            san += (host().matches("[0-9.]+") ? ",ip:" : ",dns:") + host();
        }
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=" + host(), "-ext", "SAN=" + san, "-keystore", temp.getPath(),
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
        String output = new String(readAll(p.getInputStream()), Store.UTF8);
        try {
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + output);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
        return file;
    }

    /** A trust store holding only this program's certificate. */
    public static synchronized File trustStore() throws IOException {
        File file = new File(dir(), "trust-" + host() + ".p12");
        if (file.exists()) return file;
        try {
            KeyStore keys = loadKeyStore();
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("backend", keys.getCertificate("backend"));
            File temp = new File(dir(), "trust-" + System.nanoTime() + ".p12");
            try (FileOutputStream out = new FileOutputStream(temp)) {
                trust.store(out, PASSWORD.toCharArray());
            }
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
            return file;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Makes this JVM trust this program's certificate (photo storage, chat server), by the JDK's
     * trust store setting. Call it before the JVM's first TLS connection.
     */
    public static void trustSelf() throws IOException {
        System.setProperty("javax.net.ssl.trustStore", trustStore().getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private static KeyStore loadKeyStore() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore())) {
            keys.load(in, PASSWORD.toCharArray());
        }
        return keys;
    }

    /** The server side of TLS with this program's certificate (photo storage, chat server). */
    public static SSLContext serverSslContext() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        KeyStore keys = loadKeyStore();
        kmf.init(keys, PASSWORD.toCharArray());
        // Own trust managers: with none, Conscrypt (under Robolectric) would make and keep the JVM's
        // default one here, before trustSelf() has named the trust store.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Builds the JDK's TLS tables now: once Robolectric has put Conscrypt first among the
        // providers, their first build fails (Conscrypt has no binary-field curves).
        context.createSSLEngine();
        return context;
    }

    // ---------------------------------------------------------------- demo data

    /** Demo users (password "demo1234") with photos and moments, so browse and swipe show someone. */
    static final class Seed {
        static void run(Store s) {
            String[][] people = {
                    // email, name, gender, age, birthday, city id, city, state code, state, lat, lon, colour;
                    // region codes and city ids as in the app's region data (country "US")
                    {"emma@demo.example", "Emma", "2", "27", "1998-03-14", "5368361", "Los Angeles", "US-CA", "California", "34.05", "-118.24", "e57373"},
                    {"liam@demo.example", "Liam", "1", "31", "1994-07-02", "5368361", "Los Angeles", "US-CA", "California", "34.07", "-118.30", "4fc3f7"},
                    {"mia.noah@demo.example", "Mia & Noah", "4", "29", "1996-01-20", "5391959", "San Francisco", "US-CA", "California", "37.77", "-122.42", "81c784"},
                    {"olivia@demo.example", "Olivia", "2", "24", "2001-05-30", "5128581", "New York City", "US-NY", "New York", "40.71", "-74.01", "ba68c8"},
                    {"james@demo.example", "James", "1", "35", "1990-11-11", "5128581", "New York City", "US-NY", "New York", "40.73", "-73.99", "ffb74d"},
                    {"ava.lucas@demo.example", "Ava & Lucas", "4", "33", "1992-09-05", "4164138", "Miami", "US-FL", "Florida", "25.76", "-80.19", "4db6ac"}};
            String[] intros = {"Beach walks and live music.", "Coffee first, then adventures.", "Two of us, open minds.",
                    "Painter, dreamer, night owl.", "Weekend hiker and cook.", "We love dancing and travel."};
            Store.User[] users = new Store.User[people.length];
            for (int i = 0; i < people.length; i++) {
                String[] p = people[i];
                Map<String, String> form = new HashMap<>();
                form.put("name", p[1]);
                form.put("gender", p[2]);
                form.put("age", p[3]);
                form.put("birthday", p[4]);
                form.put("filter_gender", "7");
                form.put("introduce", intros[i]);
                form.put("sexuality", "" + (1 + i % 3));
                form.put("role", "" + (1 << (i % 3)));
                form.put("height", "" + (18 + i * 3));
                form.put("body_type", "" + (1 << (i % 4)));
                form.put("country_geo_name_id", "US");
                form.put("country_name", "United States");
                form.put("state_geo_name_id", p[7]);
                form.put("state_name", p[8]);
                form.put("city_geo_name_id", p[5]);
                form.put("city_name", p[6]);
                form.put("latitude", p[9]);
                form.put("longitude", p[10]);
                int colour = Integer.parseInt(p[11], 16);
                String[] urls = new String[2 + i % 3];
                for (int j = 0; j < urls.length; j++) urls[j] = image("seed-" + i + "-" + j + ".png", colour, j);
                users[i] = s.addDemoUser(p[0], "demo1234", form, i % 2 == 0 ? Store.VERIFIED : 0, urls);
            }
            s.like(users[1], users[0].id);
            s.like(users[0], users[1].id);
            s.like(users[4], users[3].id);
            s.addDemoMoment(users[0], "Sunset at the pier tonight", image("seed-moment-0.png", 0xff8a65, 3));
            s.addDemoMoment(users[2], "Who is up for a picnic this weekend?", null);
            s.addDemoMoment(users[3], "New painting finished!", image("seed-moment-1.png", 0x9575cd, 4));
            String first = s.moments(users[1], "" + users[0].id, null).get(0).getString("id");
            s.vote(users[1], first);
            s.comment(users[1], first, "Beautiful!");
        }

        /** Stores a generated picture in the bucket and returns its URL. */
        static String image(String key, int rgb, int pattern) {
            putObject("/" + BUCKET + "/" + key, png(240, 300, rgb, pattern), "image/png");
            return objectUrl(key);
        }

        /** A small PNG: a vertical gradient of the colour with a light circle. */
        static byte[] png(int w, int h, int rgb, int pattern) {
            try {
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                int cx = w / 2 + (pattern - 2) * 20, cy = h / 3 + pattern * 10, radius = w / 4;
                for (int y = 0; y < h; y++) {
                    raw.write(0);
                    for (int x = 0; x < w; x++) {
                        boolean inCircle = (x - cx) * (x - cx) + (y - cy) * (y - cy) < radius * radius;
                        for (int shift = 16; shift >= 0; shift -= 8) {
                            int c = (rgb >> shift) & 0xff;
                            c = c * (h - y / 2) / h;
                            raw.write(inCircle ? (c + 255) / 2 : c);
                        }
                    }
                }
                ByteArrayOutputStream idat = new ByteArrayOutputStream();
                DeflaterOutputStream deflater = new DeflaterOutputStream(idat);
                deflater.write(raw.toByteArray());
                deflater.close();
                ByteArrayOutputStream header = new ByteArrayOutputStream();
                DataOutputStream d = new DataOutputStream(header);
                d.writeInt(w);
                d.writeInt(h);
                d.write(new byte[]{8, 2, 0, 0, 0});
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
                chunk(out, "IHDR", header.toByteArray());
                chunk(out, "IDAT", idat.toByteArray());
                chunk(out, "IEND", new byte[0]);
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
            DataOutputStream d = new DataOutputStream(out);
            d.writeInt(data.length);
            byte[] t = type.getBytes(Store.UTF8);
            d.write(t);
            d.write(data);
            CRC32 crc = new CRC32();
            crc.update(t);
            crc.update(data);
            d.writeInt((int) crc.getValue());
        }
    }
}
