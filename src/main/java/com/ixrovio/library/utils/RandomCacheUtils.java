package com.ixrovio.library.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the device's random id in a file on shared storage, outside the app's own folders, so it
 * outlives a reinstall. Reading and writing need the storage permission.
 */
public class RandomCacheUtils {

    private RandomCacheUtils() {
    }

    private static File getCacheFile() {
        return new File(Environment.getExternalStorageDirectory(),
                "." + PackageUtils.getPackageName() + File.separator + "random");
    }

    /**
     * The stored id, or "" when there is none or it cannot be read.
     */
    public static String getCachedFile() {
        File file = getCacheFile();
        if (!file.exists()) {
            return "";
        }
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Stores random, replacing an earlier id; an empty value is not stored.
     */
    public static void createCacheFile(String random) {
        if (TextUtils.isEmpty(random)) {
            return;
        }
        File file = getCacheFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(random.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
