/*
 * Gets the device's current position once, through the yayandroid location library, and reports it
 * to an OnAddressGotListener. The result is either raw coordinates or, when isAddress is set, a
 * geocoded address resolved to local country, region and city codes. Callers must call with(...)
 * before get(): with stores the host and listener and rebuilds the library manager. get checks
 * permission, asks for it through EasyPermissions if needed, and starts the request only when GPS
 * is on. onLocationChanged receives the result and reports it directly or hands it to a pooled
 * geocoding task.
 */
package com.ixrovio.library.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixrovio.library.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.manager.ThreadPoolManager;
import com.ixrovio.library.model.LocationBean;
import com.ixrovio.library.permissions.AfterPermissionGranted;
import com.ixrovio.library.permissions.EasyPermissions;
import com.ixrovio.library.permissions.PermissionUtils;
import com.ixrovio.library.utils.GpsUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration;
import com.yayandroid.locationmanager.configuration.GooglePlayServicesConfiguration;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.listener.LocationListener;

import java.util.List;
import java.util.Locale;

/**
 * 地址管理器，手机当前位置
 */
public class LocationManager implements EasyPermissions.PermissionCallbacks, LocationListener {

    private static final int RC_LOCATION_PERM = 18;

    /**
     * Picks the result path in onLocationChanged: true geocodes and calls onAddressGot, false
     * reports coordinates through onLocationGot.
     */
    private boolean isAddress;
    /**
     * Replaced on every with(...) call and set to null after a result; init and the geocoding task
     * swap it under this instance's lock.
     */
    private com.yayandroid.locationmanager.LocationManager locationManager;
    private OnAddressGotListener mListener;

    private GlobalCityRepository globalCityRepository;

    private Activity mActivity;
    private Fragment mFragment;

    private LocationManager() {

    }

    private static volatile LocationManager mInstance = null;

    public static LocationManager getInstance() {
        if (mInstance == null) {
            synchronized (LocationManager.class) {
                if (mInstance == null)
                    mInstance = new LocationManager();
            }
        }
        return mInstance;
    }

    /**
     * Replaces the listener and mode shared by every caller of the singleton, so a later with(...)
     * also redirects the result of a request still in progress.
     */
    public LocationManager with(Activity activity, OnAddressGotListener listener, boolean isAddress) {
        mActivity = activity;
        mListener = listener;
        this.isAddress = isAddress;
        init();
        return this;
    }

    public LocationManager with(Fragment fragment, OnAddressGotListener listener, boolean isAddress) {
        mFragment = fragment;
        mActivity = null;
        mListener = listener;
        this.isAddress = isAddress;
        init();
        return this;
    }

    /**
     * Builds the manager for a single fix (keepTracking false), trying Google Play Services first
     * and falling back to the platform providers when that cannot be used.
     */
    private void init() {
        LocationConfiguration config = new LocationConfiguration.Builder()
                .keepTracking(false)
                .useGooglePlayServices(new GooglePlayServicesConfiguration.Builder()
                        .fallbackToDefault(true)
                        .askForGooglePlayServices(true) // which it will ask user to update play services
                        .askForSettingsApi(true) // if it is true, we are using Google Play Services Settings API
                        .failOnSettingsApiSuspended(true) // if no return to app is required, we fail quickly
                        .ignoreLastKnowLocation(true) // ignore last known location when obtaining location
                        .setWaitPeriod(2000) // how long google play services wait before giving up
                        .build())
                .useDefaultProviders(new DefaultProviderConfiguration.Builder()
                        .requiredTimeInterval(2000) // required time interval in milliseconds for all updates
                        .requiredDistanceInterval(0) // required distance in meters for all updates
                        .acceptableAccuracy(5.0f) // acceptable accuracy in meters
                        .acceptableTimePeriod(2000) // acceptable time period in milliseconds
                        .setWaitPeriod(2, 3000) // default provider wait periods
                        .setWaitPeriod(3, 3000) // default provider wait periods
                        .build())
                .build();

        // Any earlier manager is cancelled before the new one takes its place, so an older request
        // is stopped first.
        synchronized (this) {
            if (locationManager != null)
                locationManager.cancel();
            locationManager = new com.yayandroid.locationmanager.LocationManager.Builder(BaseApp.getInstance().getApplicationContext())
                    .configuration(config)
                    .notify(this)
                    .build();
        }
        globalCityRepository = GlobalCityRepository.getInstance();
    }

    /**
     * When permission is already held, the request starts at once; otherwise it continues from the
     * permission callbacks, or when the annotation reruns this method.
     */
    @AfterPermissionGranted(RC_LOCATION_PERM)
    public void get() {
        if (PermissionUtils.hasLocationPermission()) {
            onPermissionGranted();
        } else {
            // The fragment is used only when no activity is held; with(Fragment) clears an
            // earlier activity.
            if (mActivity == null)
                EasyPermissions.requestPermissions(mFragment, ViewUtils.getString(R.string.rationale_location), RC_LOCATION_PERM, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            else
                EasyPermissions.requestPermissions(mActivity, ViewUtils.getString(R.string.rationale_location), RC_LOCATION_PERM, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * Needs a manager set by init, because locationManager is used without a null check and is
     * cleared after each result; onStart fires only when GPS is on and a request actually starts.
     */
    @SuppressLint("MissingPermission")
    private void onPermissionGranted() {
        if (GpsUtils.isOPen()) {
            if (mListener != null)
                mListener.onStart();
            locationManager.get();
        } else {
            if (mListener != null) {
                mListener.onGPSClosed();
            }
        }
    }


    /**
     * With a partial grant, for example only coarse location, perms lacks one entry and the
     * request still starts here.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // When every requested permission is granted, the annotated get() handles the request.
        if (!perms.contains(Manifest.permission.ACCESS_FINE_LOCATION) || !perms.contains(Manifest.permission.ACCESS_COARSE_LOCATION))
            onPermissionGranted();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A denial of either permission is reported the same way, without saying which one.
        if (mListener != null) {
            mListener.onPermissionsDenied();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null manager means it was already cleared after an earlier result; a null location is
        // also reported as a failure.
        if (locationManager == null || location == null) {
            if (mListener != null) mListener.onFailed();
            return;
        }
        if (!isAddress) {
            // Coordinates need no more work, so the manager is cancelled and cleared before
            // reporting; the doubles become strings by concatenation, e.g. 40.5 becomes "40.5".
            if (locationManager != null) {
                locationManager.cancel();
                locationManager = null;
            }
            if (mListener != null) {
                LocationBean locationBean = new LocationBean();
                locationBean.setLongitude(location.getLongitude() + "");
                locationBean.setLatitude(location.getLatitude() + "");
                mListener.onLocationGot(locationBean);
            }
        } else
            getAddress(location);
    }

    /**
     * Captures the current manager so that the task later cancels only the request it served, not
     * one started by a newer with(...) in the meantime.
     */
    private void getAddress(Location location) {
        final com.yayandroid.locationmanager.LocationManager requestManager = locationManager;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Locale.US sets the language of the country, state and city names that are passed
                // to the repository's name lookups below.
                Geocoder geocoder = new Geocoder(BaseApp.getInstance(), Locale.US);
                try {
                    // Asks for up to 10 candidate addresses; Geocoder lookups block, so this runs
                    // inside the task given to ThreadPoolManager.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 10);
                    LocationBean locationBean = new LocationBean();
                    locationBean.setLatitude(location.getLatitude() + "");
                    locationBean.setLongitude(location.getLongitude() + "");
                    if (addresses != null && !addresses.isEmpty()) {
                        for (Address address : addresses) {
                            // The country comes from the first address that has a country code,
                            // while state and city are overwritten by each later non-empty value,
                            // so the last address wins for those.
                            if (TextUtils.isEmpty(locationBean.getCountryName()) && !TextUtils.isEmpty(address.getCountryCode()))
                                locationBean.setCountryName(address.getCountryName());
                            if (!TextUtils.isEmpty(address.getAdminArea()))
                                locationBean.setStateName(address.getAdminArea());
                            if (!TextUtils.isEmpty(address.getLocality()))
                                locationBean.setCityName(address.getLocality());
                            // Keeps the longest postal code seen, and a tie keeps the earlier one;
                            // e.g. "10001" then "10001-1234" ends as "10001-1234".
                            if (!TextUtils.isEmpty(address.getPostalCode())) {
                                if (TextUtils.isEmpty(locationBean.getZipCode())) {
                                    locationBean.setZipCode(address.getPostalCode());
                                } else {
                                    if (locationBean.getZipCode().length() < address.getPostalCode().length())
                                        locationBean.setZipCode(address.getPostalCode());
                                }
                            }
                        }

                        // Resolved values carry the repository's no-match markers: a country code
                        // of "-1" or "", a region code of "", and a city id of -1.
                        if (!TextUtils.isEmpty(locationBean.getCountryName()))
                            locationBean.setCountryCode(globalCityRepository.getCountryCodeByName(locationBean.getCountryName()));

                        if (!TextUtils.isEmpty(locationBean.getStateName()))
                            locationBean.setRegionCode(globalCityRepository.getRegionCodeByName(locationBean.getStateName()));

                        if (!TextUtils.isEmpty(locationBean.getCityName()))
                            locationBean.setCityId(globalCityRepository.getCityIdByName(locationBean.getCityName()));

                        // The listener is read when the task runs, so it is whichever one the
                        // latest with(...) set, and it is called from inside the pooled task.
                        if (mListener != null)
                            mListener.onAddressGot(locationBean);

                        // Cancels only if no newer request has replaced the manager; a newer one
                        // is left running.
                        synchronized (LocationManager.this) {
                            if (locationManager != null && locationManager == requestManager) {
                                locationManager.cancel();
                                locationManager = null;
                            }
                        }
                    } else {
                        // An empty address list is reported as a failure, the same as an
                        // exception.
                        if (mListener != null)
                            mListener.onFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mListener != null)
                        mListener.onFailed();
                }

            }
        });
    }

    @Override
    public void onProcessTypeChanged(int processType) {

    }

    @Override
    public void onLocationFailed(int type) {
        if (mListener != null)
            mListener.onFailed();
    }


    @Override
    public void onPermissionGranted(boolean isGranted) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Passes the system's permission result to EasyPermissions, which then calls
     * onPermissionsGranted or onPermissionsDenied and reruns the annotated get().
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
