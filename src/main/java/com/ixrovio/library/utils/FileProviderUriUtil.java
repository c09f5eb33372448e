package com.ixrovio.library.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Uris of the app's files that other apps (e.g. the camera) may write to.
 */
public class FileProviderUriUtil {

    private FileProviderUriUtil() {
    }

    /**
     * A content uri from the FileProvider with authority "<package>.fileprovider" on Android 7
     * and later, where file uris may not leave the app; a file uri before.
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
