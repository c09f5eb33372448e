package com.ixrovio.library.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixrovio.library.app.BaseApp;

/**
 * The app's package name and version from its manifest.
 */
public class PackageUtils {

    private PackageUtils() {
    }

    public static String getPackageName() {
        return BaseApp.getInstance().getPackageName();
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return BaseApp.getInstance().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
