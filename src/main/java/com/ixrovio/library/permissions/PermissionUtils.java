/*
 * Checks whether permissions are already granted, using the application context from
 * BaseApp.getInstance, and requests nothing. Location passes with either fine or coarse access,
 * while storage needs both read and write.
 */
package com.ixrovio.library.permissions;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.ixrovio.library.app.BaseApp;

public class PermissionUtils {

    /**
     * Fine or coarse location is enough for a fix.
     */
    public static boolean hasLocationPermission() {
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                || isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean hasCameraPermission() {
        return isGranted(Manifest.permission.CAMERA);
    }

    public static boolean hasStoragePermission() {
        return isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                && isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Uses the application context, so it can be called without an activity.
     */
    private static boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(BaseApp.getInstance(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
