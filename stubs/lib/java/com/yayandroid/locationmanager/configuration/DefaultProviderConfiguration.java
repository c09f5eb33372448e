/*
 * Stand-in for the com.yayandroid.locationmanager library (no registry serves it here): only the
 * members com.ixrovio.library.location.LocationManager uses.
 */
package com.yayandroid.locationmanager.configuration;

public class DefaultProviderConfiguration {

    /**
     * Provider types accepted by setWaitPeriod.
     */
    public static final int GPS = 2;
    public static final int NETWORK = 3;

    private static final long DEFAULT_WAIT_PERIOD = 20 * 1000;

    private final long requiredTimeInterval;
    private final long requiredDistanceInterval;
    private final float acceptableAccuracy;
    private final long acceptableTimePeriod;
    private final long gpsWaitPeriod;
    private final long networkWaitPeriod;

    private DefaultProviderConfiguration(Builder builder) {
        requiredTimeInterval = builder.requiredTimeInterval;
        requiredDistanceInterval = builder.requiredDistanceInterval;
        acceptableAccuracy = builder.acceptableAccuracy;
        acceptableTimePeriod = builder.acceptableTimePeriod;
        gpsWaitPeriod = builder.gpsWaitPeriod;
        networkWaitPeriod = builder.networkWaitPeriod;
    }

    public long requiredTimeInterval() {
        return requiredTimeInterval;
    }

    public long requiredDistanceInterval() {
        return requiredDistanceInterval;
    }

    public float acceptableAccuracy() {
        return acceptableAccuracy;
    }

    public long acceptableTimePeriod() {
        return acceptableTimePeriod;
    }

    public long waitPeriod(int providerType) {
        return providerType == GPS ? gpsWaitPeriod : networkWaitPeriod;
    }

    public static class Builder {
        private long requiredTimeInterval = 0;
        private long requiredDistanceInterval = 0;
        private float acceptableAccuracy = 5.0f;
        private long acceptableTimePeriod = 5 * 60 * 1000;
        private long gpsWaitPeriod = DEFAULT_WAIT_PERIOD;
        private long networkWaitPeriod = DEFAULT_WAIT_PERIOD;

        public Builder requiredTimeInterval(long requiredTimeInterval) {
            this.requiredTimeInterval = requiredTimeInterval;
            return this;
        }

        public Builder requiredDistanceInterval(long requiredDistanceInterval) {
            this.requiredDistanceInterval = requiredDistanceInterval;
            return this;
        }

        /**
         * A last known location at least this accurate (meters) is used at once.
         */
        public Builder acceptableAccuracy(float acceptableAccuracy) {
            this.acceptableAccuracy = acceptableAccuracy;
            return this;
        }

        /**
         * A last known location at most this old (ms) is used at once.
         */
        public Builder acceptableTimePeriod(long acceptableTimePeriod) {
            this.acceptableTimePeriod = acceptableTimePeriod;
            return this;
        }

        /**
         * How long a provider (GPS or NETWORK) may take before the next one is tried.
         */
        public Builder setWaitPeriod(int providerType, long milliseconds) {
            // This stub stores a negative period as given, while the library rejects it with an
            // IllegalArgumentException.
            if (providerType == GPS) {
                gpsWaitPeriod = milliseconds;
            } else if (providerType == NETWORK) {
                networkWaitPeriod = milliseconds;
            }
            return this;
        }

        public DefaultProviderConfiguration build() {
            return new DefaultProviderConfiguration(this);
        }
    }
}
