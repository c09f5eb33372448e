package com.ixrovio.library.afinal;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Small key/value store kept in files, one folder per cache name under the app's files folder,
 * one file per key. Values survive process restarts. A value saved with a lifetime reads as null
 * once that time has passed, and its file is then deleted.
 */
public class ACache {

    private static final String DEFAULT_NAME = "ACache";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Map<String, ACache> sInstances = new HashMap<>();

    private final File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        return get(context, DEFAULT_NAME);
    }

    public static ACache get(Context context, String cacheName) {
        File dir = new File(new File(context.getFilesDir(), "acache"), fileName(cacheName));
        synchronized (sInstances) {
            ACache cache = sInstances.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                sInstances.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    /**
     * A null value removes the key.
     */
    public void put(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        write(key, 0, value.getBytes(UTF_8));
    }

    /**
     * @param saveTimeSeconds how long the value stays readable
     */
    public void put(String key, String value, int saveTimeSeconds) {
        write(key, System.currentTimeMillis() + saveTimeSeconds * 1000L, value.getBytes(UTF_8));
    }

    public void put(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        write(key, 0, bytes.toByteArray());
    }

    /**
     * @return the value, or null when the key is absent or expired
     */
    public synchronized String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        byte[] data;
        try {
            data = readAll(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The first line holds the expiry time in milliseconds, 0 for none.
        int newline = 0;
        while (newline < data.length && data[newline] != '\n') {
            newline++;
        }
        long expiresAt;
        try {
            expiresAt = Long.parseLong(new String(data, 0, newline, UTF_8));
        } catch (NumberFormatException e) {
            return null;
        }
        if (expiresAt != 0 && System.currentTimeMillis() > expiresAt) {
            file.delete();
            return null;
        }
        int start = Math.min(newline + 1, data.length);
        return new String(data, start, data.length - start, UTF_8);
    }

    public synchronized boolean remove(String key) {
        return file(key).delete();
    }

    private synchronized void write(String key, long expiresAt, byte[] value) {
        mCacheDir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file(key));
            out.write((expiresAt + "\n").getBytes(UTF_8));
            out.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private File file(String key) {
        return new File(mCacheDir, fileName(key));
    }

    /**
     * Keys and cache names become file names, so characters a path cannot hold are escaped.
     */
    private static String fileName(String name) {
        try {
            return "k_" + URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
