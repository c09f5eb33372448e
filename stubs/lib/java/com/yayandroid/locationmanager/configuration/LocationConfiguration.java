/*
 * Stand-in for the com.yayandroid.locationmanager library (no registry serves it here): only the
 * members com.ixrovio.library.location.LocationManager uses.
 */
package com.yayandroid.locationmanager.configuration;

public class LocationConfiguration {

    final boolean keepTracking;
    final GooglePlayServicesConfiguration googlePlayServicesConfiguration;
    final DefaultProviderConfiguration defaultProviderConfiguration;

    private LocationConfiguration(Builder builder) {
        keepTracking = builder.keepTracking;
        googlePlayServicesConfiguration = builder.googlePlayServicesConfiguration;
        defaultProviderConfiguration = builder.defaultProviderConfiguration;
    }

    public boolean keepTracking() {
        return keepTracking;
    }

    public GooglePlayServicesConfiguration googlePlayServicesConfiguration() {
        return googlePlayServicesConfiguration;
    }

    public DefaultProviderConfiguration defaultProviderConfiguration() {
        return defaultProviderConfiguration;
    }

    public static class Builder {
        private boolean keepTracking = false;
        private GooglePlayServicesConfiguration googlePlayServicesConfiguration;
        private DefaultProviderConfiguration defaultProviderConfiguration;

        /**
         * false: stop after the first location.
         */
        public Builder keepTracking(boolean keepTracking) {
            this.keepTracking = keepTracking;
            return this;
        }

        public Builder useGooglePlayServices(GooglePlayServicesConfiguration configuration) {
            this.googlePlayServicesConfiguration = configuration;
            return this;
        }

        public Builder useDefaultProviders(DefaultProviderConfiguration configuration) {
            this.defaultProviderConfiguration = configuration;
            return this;
        }

        /**
         * build() accepts a builder with neither provider configuration set; the library's build()
         * instead throws IllegalStateException when both are missing.
         */
        public LocationConfiguration build() {
            return new LocationConfiguration(this);
        }
    }
}
