package com.ixrovio.library.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixrovio.library.app.BaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for photo uploads.
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * Writes bitmap as a JPEG into the app's cache folder; null when it cannot be written.
     */
    public static File saveBitmapFile(Bitmap bitmap) {
        Context context = BaseApp.getInstance();
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The part of the file name after its last dot, e.g. "jpg" for "/a/b.c/photo.jpg"; "" when the
     * name has none.
     */
    public static String getExtensionName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
