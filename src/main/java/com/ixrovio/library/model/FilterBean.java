/*
 * Keeps the browse filter settings as one shared object, loaded from and saved to a per-user
 * ACache entry as Gson JSON. getInstance loads the stored JSON for the current profile on first
 * use or falls back to defaults. Callers change fields through setters and must call cache() to
 * persist them. clear() drops both the in-memory instance and the stored entry. The profile id is
 * read on each cache access, but the loaded instance is not tied to it, so a filter loaded for one
 * profile stays in memory until clear() runs.
 */
package com.ixrovio.library.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;

public class FilterBean {

    /**
     * Values for locationType, whose initial value is ANYWHERE; the setter stores any int without
     * checking it against these.
     */
    public static final int LOCATION_TYPE_ANYWHERE = 1;
    public static final int LOCATION_TYPE_REGION = 2;
    public static final int LOCATION_TYPE_DISTANCE = 3;

    private int locationType = LOCATION_TYPE_ANYWHERE;
    private String gpsLon;
    private String gpsLat;
    private String gpsRegion;

    /**
     * -1 is the initial value for distanceIndex and for each numeric filter below; setters store
     * any int without range checks.
     */
    private int distanceIndex = -1;

    private int bodyType = -1;
    private int minHeight = -1;
    private int maxHeight = -1;
    private int roles = -1;
    private int maritalStatus = -1;
    private int religion = -1;
    private int churchAttendance = -1;
    private int sexuality = -1;

    /**
     * Starts as an empty string rather than null.
     */
    private String sortBy = "";

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built object to other
     * threads; Gson skips static fields, so this is not part of the stored JSON.
     */
    private static volatile FilterBean mInstance;

    private static final String CACHE_KEY_PRE = "browse_filter_";
    private static final String CACHE_KEY_BROWSE_FILTER = "cache_key_browse_filter";

    private FilterBean() {
    }

    /**
     * 从Cache中取
     */
    private static FilterBean getFromCache() {
        // The cache name is the prefix plus the profile id, e.g. id 42 gives browse_filter_42; a
        // missing or empty string returns null so getInstance builds defaults.
        String asString = ACache.get(BaseApp.getInstance(), CACHE_KEY_PRE + BaseApp.getInstance().getMyProfile().getId()).getAsString(CACHE_KEY_BROWSE_FILTER);
        if (!TextUtils.isEmpty(asString)) {
            return new Gson().fromJson(asString, FilterBean.class);
        }
        return null;
    }

    public static FilterBean getInstance() {
        // 对象实例化时与否判断（不使用同步代码块，instance不等于null时，直接返回对象，提高运行效率）
        if (mInstance == null) {
            //同步代码块（对象未初始化时，使用同步代码块，保证多线程访问时对象在第一次创建后，不再重复被创建）
            synchronized (FilterBean.class) {
                //未初始化，则初始instance变量
                if (mInstance == null) {
                    // The cached JSON wins over defaults; fields absent from that JSON keep their
                    // initializer values because Gson builds the object through the no-arg
                    // constructor.
                    mInstance = getFromCache();
                    if (mInstance == null) {
                        mInstance = new FilterBean();
                    }
                }
            }
        }
        return mInstance;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public String getGpsLon() {
        return gpsLon;
    }

    public void setGpsLon(String gpsLon) {
        this.gpsLon = gpsLon;
    }

    public String getGpsLat() {
        return gpsLat;
    }

    public void setGpsLat(String gpsLat) {
        this.gpsLat = gpsLat;
    }

    public String getGpsRegion() {
        return gpsRegion;
    }

    public void setGpsRegion(String gpsRegion) {
        this.gpsRegion = gpsRegion;
    }

    public int getDistanceIndex() {
        return distanceIndex;
    }

    public void setDistanceIndex(int distanceIndex) {
        this.distanceIndex = distanceIndex;
    }

    public int getBodyType() {
        return bodyType;
    }

    public void setBodyType(int bodyType) {
        this.bodyType = bodyType;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getRoles() {
        return roles;
    }

    public void setRoles(int roles) {
        this.roles = roles;
    }

    public int getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(int maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public int getReligion() {
        return religion;
    }

    public void setReligion(int religion) {
        this.religion = religion;
    }

    public int getChurchAttendance() {
        return churchAttendance;
    }

    public void setChurchAttendance(int churchAttendance) {
        this.churchAttendance = churchAttendance;
    }

    public int getSexuality() {
        return sexuality;
    }

    public void setSexuality(int sexuality) {
        this.sexuality = sexuality;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    /**
     * Serializes getInstance() rather than this, so calling it on any FilterBean stores the shared
     * instance's state, overwriting the current profile's previous entry.
     */
    public void cache() {
        FilterBean instance = getInstance();
        String json = new Gson().toJson(instance);
        ACache.get(BaseApp.getInstance(), CACHE_KEY_PRE + BaseApp.getInstance().getMyProfile().getId()).put(CACHE_KEY_BROWSE_FILTER, json);
    }

    /**
     * The instance is nulled before the entry is removed; the next getInstance finds no cache and
     * returns a fresh default object, while any caller still holding the old reference keeps a
     * detached copy.
     */
    public void clear() {
        mInstance = null;
        ACache.get(BaseApp.getInstance(), CACHE_KEY_PRE + BaseApp.getInstance().getMyProfile().getId()).remove(CACHE_KEY_BROWSE_FILTER);
    }
}
