/*
 * Stand-in for the com.yayandroid.locationmanager library (no registry serves it here): only the
 * members com.ixrovio.library.location.LocationManager uses. The location comes from Android's
 * LocationManager: a recent, accurate enough last known fix is used at once, otherwise GPS is
 * asked and, after its wait period, the network provider. Google Play Services is never
 * available here, so the default providers are used when the configuration allows the fallback.
 * The app asks for the location permission itself before calling get().
 */
package com.yayandroid.locationmanager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.listener.LocationListener;

public class LocationManager {

    // Failure types passed to LocationListener.onLocationFailed.
    private static final int FAIL_TIMEOUT = 1;
    private static final int FAIL_PERMISSION_DENIED = 2;
    private static final int FAIL_NETWORK_NOT_AVAILABLE = 3;
    private static final int FAIL_GOOGLE_PLAY_SERVICES_NOT_AVAILABLE = 4;

    private final Context context;
    private final LocationConfiguration configuration;
    private final LocationListener listener;
    private final android.location.LocationManager systemManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private DefaultProviderConfiguration providerConfiguration;
    private String currentProvider;
    private boolean running;

    private LocationManager(Builder builder) {
        context = builder.context;
        configuration = builder.configuration;
        listener = builder.listener;
        systemManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts a request. A call while one is still running does nothing.
     */
    public void get() {
        if (running) {
            return;
        }
        providerConfiguration = configuration.defaultProviderConfiguration();
        if (providerConfiguration == null
                || (configuration.googlePlayServicesConfiguration() != null
                && !configuration.googlePlayServicesConfiguration().fallbackToDefault())) {
            fail(FAIL_GOOGLE_PLAY_SERVICES_NOT_AVAILABLE);
            return;
        }
        if (!hasPermission()) {
            fail(FAIL_PERMISSION_DENIED);
            return;
        }

        running = true;
        // Results always arrive later on the main thread, never inside get().
        final Location lastKnown = acceptableLastKnownLocation();
        if (lastKnown != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!configuration.keepTracking()) {
                        running = false;
                    }
                    notifyLocation(lastKnown);
                }
            });
            if (!configuration.keepTracking()) {
                return;
            }
        }

        if (systemManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            request(android.location.LocationManager.GPS_PROVIDER, DefaultProviderConfiguration.GPS);
        } else if (systemManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
            request(android.location.LocationManager.NETWORK_PROVIDER, DefaultProviderConfiguration.NETWORK);
        } else {
            running = false;
            fail(FAIL_NETWORK_NOT_AVAILABLE);
        }
    }

    /**
     * Stops any running request; no callback follows.
     */
    public void cancel() {
        running = false;
        handler.removeCallbacksAndMessages(null);
        systemManager.removeUpdates(systemListener);
    }

    @SuppressWarnings("MissingPermission")
    private void request(String provider, int providerType) {
        currentProvider = provider;
        systemManager.requestLocationUpdates(provider, providerConfiguration.requiredTimeInterval(),
                providerConfiguration.requiredDistanceInterval(), systemListener, Looper.getMainLooper());
        handler.postDelayed(timeout, providerConfiguration.waitPeriod(providerType));
    }

    /**
     * GPS gave nothing in its wait period: try the network provider, then give up.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            systemManager.removeUpdates(systemListener);
            if (android.location.LocationManager.GPS_PROVIDER.equals(currentProvider)
                    && systemManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
                request(android.location.LocationManager.NETWORK_PROVIDER, DefaultProviderConfiguration.NETWORK);
            } else {
                running = false;
                fail(FAIL_TIMEOUT);
            }
        }
    };

    private final android.location.LocationListener systemListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!configuration.keepTracking()) {
                cancel();
            }
            notifyLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (listener != null) {
                listener.onStatusChanged(provider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (listener != null) {
                listener.onProviderEnabled(provider);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (listener != null) {
                listener.onProviderDisabled(provider);
            }
        }
    };

    @SuppressWarnings("MissingPermission")
    private Location acceptableLastKnownLocation() {
        String[] providers = {android.location.LocationManager.GPS_PROVIDER,
                android.location.LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            Location location = systemManager.getLastKnownLocation(provider);
            if (location != null
                    && System.currentTimeMillis() - location.getTime() <= providerConfiguration.acceptableTimePeriod()
                    && location.getAccuracy() <= providerConfiguration.acceptableAccuracy()) {
                return location;
            }
        }
        return null;
    }

    private boolean hasPermission() {
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private void notifyLocation(Location location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private void fail(int type) {
        if (listener != null) {
            listener.onLocationFailed(type);
        }
    }

    public static class Builder {
        private final Context context;
        private LocationConfiguration configuration;
        private LocationListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder configuration(LocationConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public Builder notify(LocationListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This stub builds without checking, while the library's build() throws
         * IllegalStateException when no configuration was set; here a missing configuration only
         * fails later, with a NullPointerException inside get().
         */
        public LocationManager build() {
            return new LocationManager(this);
        }
    }
}
