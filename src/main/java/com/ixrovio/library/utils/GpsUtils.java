package com.ixrovio.library.utils;

import android.content.Context;
import android.location.LocationManager;

import com.ixrovio.library.app.BaseApp;

/**
 * Location provider checks.
 */
public class GpsUtils {

    private GpsUtils() {
    }

    /**
     * True when location is switched on: the GPS or the network provider is enabled.
     */
    public static boolean isOPen() {
        LocationManager lm = (LocationManager) BaseApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
