/*
 * Plain serializable value object for one place. Each setter writes only its own field, so this
 * class does nothing to keep the codes, names and coordinates consistent with one another.
 */
package com.ixrovio.library.model;

import java.io.Serializable;

/**
 * A picked or located place: country (iso2 code), state (region code), city (geo name id,
 * -1 for none or all) with names, coordinates as text, and the postal code from geocoding.
 */
public class LocationBean implements Serializable {

    private String countryCode;
    private String countryName;
    private String regionCode;
    private String stateName;
    /**
     * Defaults to -1, so a new bean with no city set reads as none or all rather than as id 0.
     */
    private long cityId = -1L;
    private String cityName;
    /**
     * Latitude and longitude are kept as strings, unlike the doubles in CityBean and CountryBean,
     * so callers parse them, and null means no coordinate was set.
     */
    private String latitude;
    private String longitude;
    /**
     * Stays null until something sets it; nothing here derives it from the coordinates.
     */
    private String zipCode;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
