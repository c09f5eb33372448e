/*
 * Stand-in for the com.yayandroid.locationmanager library (no registry serves it here): only the
 * members com.ixrovio.library.location.LocationManager uses. Google Play Services never answers in
 * this stand-in, so of these settings only fallbackToDefault has an effect.
 */
package com.yayandroid.locationmanager.configuration;

public class GooglePlayServicesConfiguration {

    private final boolean fallbackToDefault;

    private GooglePlayServicesConfiguration(Builder builder) {
        fallbackToDefault = builder.fallbackToDefault;
    }

    public boolean fallbackToDefault() {
        return fallbackToDefault;
    }

    public static class Builder {
        private boolean fallbackToDefault = true;

        public Builder fallbackToDefault(boolean fallbackToDefault) {
            this.fallbackToDefault = fallbackToDefault;
            return this;
        }

        public Builder askForGooglePlayServices(boolean askForGooglePlayServices) {
            return this;
        }

        public Builder askForSettingsApi(boolean askForSettingsApi) {
            return this;
        }

        public Builder failOnSettingsApiSuspended(boolean failOnSettingsApiSuspended) {
            return this;
        }

        public Builder ignoreLastKnowLocation(boolean ignoreLastKnowLocation) {
            return this;
        }

        public Builder setWaitPeriod(long milliseconds) {
            return this;
        }

        public GooglePlayServicesConfiguration build() {
            return new GooglePlayServicesConfiguration(this);
        }
    }
}
