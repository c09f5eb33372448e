package com.ixrovio.library.model;

/**
 * A country of the region database, keyed by its iso2 code. isHot above 0 puts it in the hot
 * list, higher first.
 */
public class CountryBean extends BaseRegionBean {

    private String code;
    private int isHot;
    private double latitude;
    private double longitude;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getIsHot() {
        return isHot;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
