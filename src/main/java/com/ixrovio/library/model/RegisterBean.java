/*
 * Holds the answers a sign-up flow gathers across its screens in one shared object, reached
 * through getInstance and discarded through clear. getInstance creates the object lazily under the
 * class lock, so every caller until the next clear reads and writes the same fields, and after
 * clear a fresh object with the default values is made. Each property is a plain field whose
 * setter stores the value as given, with no checking, so a screen must write a field before a
 * later screen reads it.
 */
package com.ixrovio.library.model;

/**
 * Collects the sign-up answers step by step until the register request is sent. One instance
 * lives between getInstance and clear. gender and cityId start at -1, meaning not chosen.
 */
public class RegisterBean {

    /**
     * Shared instance. It is null before the first getInstance and again after clear. It is read
     * and written only inside the two synchronized static methods, so both lock on the class.
     */
    private static RegisterBean mInstance;

    /**
     * Creates the instance on the first call and returns that same object on later calls. Example:
     * getInstance().setNickname("a"), then getInstance().getNickname() returns "a"; after clear,
     * the next getInstance returns an object whose nickname is null.
     */
    public static synchronized RegisterBean getInstance() {
        if (mInstance == null) {
            mInstance = new RegisterBean();
        }
        return mInstance;
    }

    /**
     * Drops the collected answers; the next getInstance starts a new sign-up.
     */
    public static synchronized void clear() {
        // Only the static reference is dropped. Code that still holds the old object keeps reading
        // and writing it, but those writes no longer reach getInstance.
        mInstance = null;
    }

    /**
     * Public, so it can be written directly or through setAge; both touch the same field, which
     * starts at 0.
     */
    public int age;

    /**
     * Every String field below stays null until its setter runs.
     */
    private String randomStr;
    private String nickname;
    private String birthday;
    /**
     * The default -1 marks the value as not chosen, unlike role, occupation and isLocationByGps,
     * which start at 0. A check for a chosen gender must therefore compare against -1, not 0.
     */
    private int gender = -1;
    private String filterGender;
    private String countryCode;
    private String countryName;
    private String regionCode;
    private String regionName;
    /**
     * cityName is kept separately and is never derived from this id.
     */
    private long cityId = -1L;
    private String cityName;
    /**
     * The coordinates are kept as strings exactly as set; nothing here parses them or checks their
     * range.
     */
    private String latitude;
    private String longitude;
    /**
     * Held as an int rather than a boolean, and 0 until set.
     */
    private int isLocationByGps;
    private String gpsRegion;
    private String sexuality;
    private int role;
    private int occupation;
    private String email;
    /**
     * Stored exactly as passed and kept in memory until clear drops the instance.
     */
    private String password;
    private String music;
    private String movies;
    private String sports;
    private String foodAndDrink;
    private String personality;
    private String mainPhoto;
    private String religion;
    private String religionIntroduce;
    private String religionServiceCycle;
    private String religionBranch;
    private String introduce;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getRandomStr() {
        return randomStr;
    }

    public void setRandomStr(String randomStr) {
        this.randomStr = randomStr;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Returns -1 until setGender is called.
     */
    public int getGender() {
        return gender;
    }

    /**
     * Any int is stored, so setGender(-1) returns the field to the not-chosen state.
     */
    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getFilterGender() {
        return filterGender;
    }

    public void setFilterGender(String filterGender) {
        this.filterGender = filterGender;
    }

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

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    /**
     * Returns -1L until setCityId is called.
     */
    public long getCityId() {
        return cityId;
    }

    /**
     * Any long is stored, including -1L, which marks the city as not chosen again.
     */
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

    public int getIsLocationByGps() {
        return isLocationByGps;
    }

    public void setIsLocationByGps(int isLocationByGps) {
        this.isLocationByGps = isLocationByGps;
    }

    public String getGpsRegion() {
        return gpsRegion;
    }

    public void setGpsRegion(String gpsRegion) {
        this.gpsRegion = gpsRegion;
    }

    public String getSexuality() {
        return sexuality;
    }

    public void setSexuality(String sexuality) {
        this.sexuality = sexuality;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getOccupation() {
        return occupation;
    }

    public void setOccupation(int occupation) {
        this.occupation = occupation;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public String getMovies() {
        return movies;
    }

    public void setMovies(String movies) {
        this.movies = movies;
    }

    public String getSports() {
        return sports;
    }

    public void setSports(String sports) {
        this.sports = sports;
    }

    public String getFoodAndDrink() {
        return foodAndDrink;
    }

    public void setFoodAndDrink(String foodAndDrink) {
        this.foodAndDrink = foodAndDrink;
    }

    public String getPersonality() {
        return personality;
    }

    public void setPersonality(String personality) {
        this.personality = personality;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getReligionIntroduce() {
        return religionIntroduce;
    }

    public void setReligionIntroduce(String religionIntroduce) {
        this.religionIntroduce = religionIntroduce;
    }

    public String getReligionServiceCycle() {
        return religionServiceCycle;
    }

    public void setReligionServiceCycle(String religionServiceCycle) {
        this.religionServiceCycle = religionServiceCycle;
    }

    public String getReligionBranch() {
        return religionBranch;
    }

    public void setReligionBranch(String religionBranch) {
        this.religionBranch = religionBranch;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }
}
