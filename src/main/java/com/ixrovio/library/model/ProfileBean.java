/*
 * Holds one profile as plain fields behind get and set pairs that do no checks, apart from two
 * methods with logic. getClient substitutes a default when client is null. update maps a
 * snake_case key to one setter, parses the text for the int and long fields, and hashes the
 * password. Flags such as likedByMe, blockedMe and hasPrivatePhoto are ints, so their meaning
 * rests on the values put in. The public isOpen field sits outside both storage and update and
 * only records row state.
 */
package com.ixrovio.library.model;

import com.ixrovio.library.constant.AppConstant;
import com.ixrovio.library.constant.field.ProfileField;
import com.ixrovio.library.crypt.Base64;
import com.ixrovio.library.crypt.Base64DecoderException;
import com.ixrovio.library.utils.Md5Utils;

import java.io.Serializable;
import java.util.List;

/**
 * A user profile as the API sends it, and the entity of table "db_profiles" (ProfileBeanDao).
 * The fields up to randomStr are the table's columns; the ones after them come from the server
 * only and are not stored. password holds MD5(plain) and randomStr Base64(plain).
 */
public class ProfileBean implements Serializable {

    /**
     * Long key shared by the stored row and the profile's id. It starts at 0, and update has no
     * case for it, so only setId changes it.
     */
    private long id;
    /**
     * Set exactly as given by update's F_TOKEN case, with no trimming and no check for empty text.
     */
    private String token;
    /**
     * An int flag like the relationship flags further down, not a boolean; update never sets it,
     * so only setIsAndroidSignWithGold changes it.
     */
    private int isAndroidSignWithGold;
    /**
     * mobile and email are both contact text, but only email has a case in update, so mobile
     * changes only through setMobile.
     */
    private String mobile;
    private String email;
    /**
     * setPassword stores whatever it is given. Only update turns a Base64 value into the digest,
     * so a value passed here directly is stored as it is.
     */
    private String password;
    /**
     * Stored exactly as passed, neither decoded nor hashed, unlike password.
     */
    private String oldPassword;
    private String name;
    private String mainPhoto;
    /**
     * birthday, age and constellation are independent fields, and setting one never recomputes the
     * others.
     */
    private String birthday;
    private int age;
    private String constellation;
    private String introduce;
    private String gender;
    private String sexuality;
    /**
     * height and weight are strings, so their units and format come from whoever sets them, and
     * nothing here parses them.
     */
    private String height;
    private String education;
    private String occupation;
    private String maritalStatus;
    private String income;
    private String house;
    private String car;
    /**
     * nation and school, like house, have no case in update, so a key for any of them reaches the
     * default branch and is ignored.
     */
    private String nation;
    private String school;
    private String bodyType;
    private String ethnicity;
    private String relationship;
    private String seeking;
    private String pets;
    private String children;
    private String personality;
    private String smoking;
    private String drinking;
    private String weight;
    private String hobby;
    private String tags;
    private String pushSettings;
    private String religion;
    private String religionIntroduce;
    private String religionServiceCycle;
    private String religionBranch;
    /**
     * The geo name ids are strings here, while LocationBean keeps its city id as a long with -1
     * for none, so converting between the two happens outside this class.
     */
    private String countryGeoNameId;
    private String countryName;
    private String stateGeoNameId;
    private String stateName;
    private String cityGeoNameId;
    private String cityName;
    /**
     * district and the GPS pair have no case in update. They change only through their setters and
     * start at 0 and 0.0.
     */
    private long district;
    private double gpsLon;
    private double gpsLat;
    /**
     * gold is an int parsed from text in update, so a value outside the int range cannot be stored
     * that way.
     */
    private int gold;
    private String music;
    private String movies;
    private String sports;
    private String foodAndDrink;
    /**
     * loginTime is a long and status an int; update touches neither, so only their setters change
     * them.
     */
    private long loginTime;
    private int status;
    private String filterGender;
    /**
     * The age filter bounds are text while age is an int. update stores them without parsing, so
     * nothing checks that the minimum is at most the maximum.
     */
    private String filterMinAge;
    private String filterMaxAge;
    private String filterCountry;
    private String filterCountryName;
    private String filterState;
    private String filterStateName;
    /**
     * filterCity is the only filter held as a number; the other place filters are strings, like
     * the profile's own geo ids.
     */
    private long filterCity;
    private String filterCityName;
    /**
     * update's F_PASSWORD case sets this field and password from one value, which keeps them
     * paired. F_RANDOM_STR sets only this one and leaves password as it was.
     */
    private String randomStr;

    /**
     * role is the first of the fields that are not stored, and it is the only one of them that
     * update can change.
     */
    private int role;
    /**
     * The setters keep the list object passed in and the getters return that same object, so a
     * caller's edits to the list show up here. Both lists are null until set.
     */
    private List<PhotoBean> photoList;
    private List<VerifyBean> verifyList;
    /**
     * The like, block and private-photo flags are ints set only by their own setters; update has
     * no case for any of them.
     */
    private int likedByMe;
    private int likedMe;
    private int blockedByMe;
    private int blockedMe;
    private int hasPrivatePhoto;
    private int hasMyPrivatePhotoAccess;
    private int privatePhotoAccessStatus;
    /**
     * photosCnt is its own field and is not worked out from photoList, so the two can differ.
     */
    private int photosCnt;
    /**
     * verifyStatus is one int kept beside verifyList and is not derived from it; update touches
     * neither.
     */
    private int verifyStatus;
    /**
     * The server names the client ("System" for the support account). Not stored, so a profile
     * read back from the database has none; getClient then answers "Android".
     */
    private String client;

    /**
     * Slide state of the row showing this profile in a list.
     */
    public boolean isOpen;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getIsAndroidSignWithGold() {
        return isAndroidSignWithGold;
    }

    public void setIsAndroidSignWithGold(int isAndroidSignWithGold) {
        this.isAndroidSignWithGold = isAndroidSignWithGold;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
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

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSexuality() {
        return sexuality;
    }

    public void setSexuality(String sexuality) {
        this.sexuality = sexuality;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public String getCar() {
        return car;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getSeeking() {
        return seeking;
    }

    public void setSeeking(String seeking) {
        this.seeking = seeking;
    }

    public String getPets() {
        return pets;
    }

    public void setPets(String pets) {
        this.pets = pets;
    }

    public String getChildren() {
        return children;
    }

    public void setChildren(String children) {
        this.children = children;
    }

    public String getPersonality() {
        return personality;
    }

    public void setPersonality(String personality) {
        this.personality = personality;
    }

    public String getSmoking() {
        return smoking;
    }

    public void setSmoking(String smoking) {
        this.smoking = smoking;
    }

    public String getDrinking() {
        return drinking;
    }

    public void setDrinking(String drinking) {
        this.drinking = drinking;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getPushSettings() {
        return pushSettings;
    }

    public void setPushSettings(String pushSettings) {
        this.pushSettings = pushSettings;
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

    public String getCountryGeoNameId() {
        return countryGeoNameId;
    }

    public void setCountryGeoNameId(String countryGeoNameId) {
        this.countryGeoNameId = countryGeoNameId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getStateGeoNameId() {
        return stateGeoNameId;
    }

    public void setStateGeoNameId(String stateGeoNameId) {
        this.stateGeoNameId = stateGeoNameId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getCityGeoNameId() {
        return cityGeoNameId;
    }

    public void setCityGeoNameId(String cityGeoNameId) {
        this.cityGeoNameId = cityGeoNameId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public long getDistrict() {
        return district;
    }

    public void setDistrict(long district) {
        this.district = district;
    }

    public double getGpsLon() {
        return gpsLon;
    }

    public void setGpsLon(double gpsLon) {
        this.gpsLon = gpsLon;
    }

    public double getGpsLat() {
        return gpsLat;
    }

    public void setGpsLat(double gpsLat) {
        this.gpsLat = gpsLat;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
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

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFilterGender() {
        return filterGender;
    }

    public void setFilterGender(String filterGender) {
        this.filterGender = filterGender;
    }

    public String getFilterMinAge() {
        return filterMinAge;
    }

    public void setFilterMinAge(String filterMinAge) {
        this.filterMinAge = filterMinAge;
    }

    public String getFilterMaxAge() {
        return filterMaxAge;
    }

    public void setFilterMaxAge(String filterMaxAge) {
        this.filterMaxAge = filterMaxAge;
    }

    public String getFilterCountry() {
        return filterCountry;
    }

    public void setFilterCountry(String filterCountry) {
        this.filterCountry = filterCountry;
    }

    public String getFilterCountryName() {
        return filterCountryName;
    }

    public void setFilterCountryName(String filterCountryName) {
        this.filterCountryName = filterCountryName;
    }

    public String getFilterState() {
        return filterState;
    }

    public void setFilterState(String filterState) {
        this.filterState = filterState;
    }

    public String getFilterStateName() {
        return filterStateName;
    }

    public void setFilterStateName(String filterStateName) {
        this.filterStateName = filterStateName;
    }

    public long getFilterCity() {
        return filterCity;
    }

    public void setFilterCity(long filterCity) {
        this.filterCity = filterCity;
    }

    public String getFilterCityName() {
        return filterCityName;
    }

    public void setFilterCityName(String filterCityName) {
        this.filterCityName = filterCityName;
    }

    public String getRandomStr() {
        return randomStr;
    }

    public void setRandomStr(String randomStr) {
        this.randomStr = randomStr;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public List<PhotoBean> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<PhotoBean> photoList) {
        this.photoList = photoList;
    }

    public List<VerifyBean> getVerifyList() {
        return verifyList;
    }

    public void setVerifyList(List<VerifyBean> verifyList) {
        this.verifyList = verifyList;
    }

    public int getLikedByMe() {
        return likedByMe;
    }

    public void setLikedByMe(int likedByMe) {
        this.likedByMe = likedByMe;
    }

    public int getLikedMe() {
        return likedMe;
    }

    public void setLikedMe(int likedMe) {
        this.likedMe = likedMe;
    }

    public int getBlockedByMe() {
        return blockedByMe;
    }

    public void setBlockedByMe(int blockedByMe) {
        this.blockedByMe = blockedByMe;
    }

    public int getBlockedMe() {
        return blockedMe;
    }

    public void setBlockedMe(int blockedMe) {
        this.blockedMe = blockedMe;
    }

    public int getHasPrivatePhoto() {
        return hasPrivatePhoto;
    }

    public void setHasPrivatePhoto(int hasPrivatePhoto) {
        this.hasPrivatePhoto = hasPrivatePhoto;
    }

    public int getHasMyPrivatePhotoAccess() {
        return hasMyPrivatePhotoAccess;
    }

    public void setHasMyPrivatePhotoAccess(int hasMyPrivatePhotoAccess) {
        this.hasMyPrivatePhotoAccess = hasMyPrivatePhotoAccess;
    }

    public int getPrivatePhotoAccessStatus() {
        return privatePhotoAccessStatus;
    }

    public void setPrivatePhotoAccessStatus(int privatePhotoAccessStatus) {
        this.privatePhotoAccessStatus = privatePhotoAccessStatus;
    }

    public int getPhotosCnt() {
        return photosCnt;
    }

    public void setPhotosCnt(int photosCnt) {
        this.photosCnt = photosCnt;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    /**
     * Only null falls back to AppConstant.CLIENT_TYPE_ANDROID. An empty string is returned as it
     * is, and setClient(null) brings the default back.
     */
    public String getClient() {
        return client != null ? client : AppConstant.CLIENT_TYPE_ANDROID;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Writes the same public isOpen field that code may also assign directly, so both routes share
     * one value.
     */
    public void setOpen(boolean open) {
        isOpen = open;
    }

    /**
     * Applies one updated field, named by its snake_case key (ProfileField), as sent to the
     * server. Numbers are parsed from the text; keys without a field here are ignored.
     * "password" carries Base64(plain) as sent: randomStr takes it and password its MD5.
     */
    public void update(String field, String value) {
        // A switch on a String calls field.hashCode(), so a null field throws NullPointerException
        // before any case is tried. Each case sets one field and breaks, so one call changes at
        // most one field, except F_PASSWORD, which sets two. In the plain text cases, a null value
        // is stored as null.
        switch (field) {
            case ProfileField.F_PASSWORD:
                try {
                    // Decoding runs first and throws before either setter, so a value that is not
                    // valid Base64 leaves both password and randomStr unchanged. On success,
                    // password gets the digest of the decoded bytes and randomStr gets the value
                    // exactly as sent.
                    setPassword(Md5Utils.getMD5(Base64.decode(value)));
                    setRandomStr(value);
                } catch (Base64DecoderException e) {
                    // The decode error is printed and swallowed, so update returns normally even
                    // when the password case changed nothing.
                    e.printStackTrace();
                }
                break;
            case ProfileField.F_TOKEN:
                setToken(value);
                break;
            case ProfileField.F_EMAIL:
                setEmail(value);
                break;
            case ProfileField.F_OLD_PASSWORD:
                setOldPassword(value);
                break;
            // Key names and field names differ in places: F_NICKNAME fills name, F_ABOUT_ME fills
            // introduce, and F_HAVE_PETS and F_HAVE_CHILDREN fill pets and children.
            case ProfileField.F_NICKNAME:
                setName(value);
                break;
            case ProfileField.F_MAIN_PHOTO:
                setMainPhoto(value);
                break;
            case ProfileField.F_BIRTHDAY:
                setBirthday(value);
                break;
            case ProfileField.F_AGE:
                // Integer.parseInt is not guarded. For example, "25" sets 25, but "", "25.0" or
                // null throw NumberFormatException out of update and leave the field unchanged.
                setAge(Integer.parseInt(value));
                break;
            case ProfileField.F_CONSTELLATION:
                setConstellation(value);
                break;
            case ProfileField.F_ABOUT_ME:
                setIntroduce(value);
                break;
            case ProfileField.F_GENDER:
                setGender(value);
                break;
            case ProfileField.F_SEXUALITY:
                setSexuality(value);
                break;
            // Stored as text, so "170" stays "170" with no unit or range check.
            case ProfileField.F_HEIGHT:
                setHeight(value);
                break;
            case ProfileField.F_EDUCATION:
                setEducation(value);
                break;
            case ProfileField.F_OCCUPATION:
                setOccupation(value);
                break;
            case ProfileField.F_MARITAL_STATUS:
                setMaritalStatus(value);
                break;
            case ProfileField.F_INCOME:
                setIncome(value);
                break;
            case ProfileField.F_CAR:
                setCar(value);
                break;
            case ProfileField.F_BODY_TYPE:
                setBodyType(value);
                break;
            case ProfileField.F_ETHNICITY:
                setEthnicity(value);
                break;
            case ProfileField.F_RELATIONSHIP:
                setRelationship(value);
                break;
            case ProfileField.F_SEEKING:
                setSeeking(value);
                break;
            case ProfileField.F_HAVE_PETS:
                setPets(value);
                break;
            case ProfileField.F_HAVE_CHILDREN:
                setChildren(value);
                break;
            case ProfileField.F_PERSONALITY:
                setPersonality(value);
                break;
            case ProfileField.F_SMOKING:
                setSmoking(value);
                break;
            case ProfileField.F_DRINKING:
                setDrinking(value);
                break;
            case ProfileField.F_WEIGHT:
                setWeight(value);
                break;
            case ProfileField.F_HOBBY:
                setHobby(value);
                break;
            // tags and hobby are each one string, and any list format inside them is left to the
            // caller.
            case ProfileField.F_TAGS:
                setTags(value);
                break;
            // pushSettings is stored as one string; update neither splits nor reads it.
            case ProfileField.F_PUSH_SETTINGS:
                setPushSettings(value);
                break;
            case ProfileField.F_RELIGION:
                setReligion(value);
                break;
            case ProfileField.F_RELIGION_INTRODUCE:
                setReligionIntroduce(value);
                break;
            case ProfileField.F_RELIGION_SERVICE_CYCLE:
                setReligionServiceCycle(value);
                break;
            case ProfileField.F_RELIGION_BRANCH:
                setReligionBranch(value);
                break;
            // Each geo id and each name is its own case, so setting an id leaves the matching name
            // as it was until the name's key is applied too.
            case ProfileField.F_COUNTRY_GEO_NAME_ID:
                setCountryGeoNameId(value);
                break;
            case ProfileField.F_COUNTRY_NAME:
                setCountryName(value);
                break;
            case ProfileField.F_STATE_GEO_NAME_ID:
                setStateGeoNameId(value);
                break;
            case ProfileField.F_STATE_NAME:
                setStateName(value);
                break;
            case ProfileField.F_CITY_GEO_NAME_ID:
                setCityGeoNameId(value);
                break;
            case ProfileField.F_CITY_NAME:
                setCityName(value);
                break;
            // Parsed like age, so a number past the int range, such as "3000000000", also throws
            // NumberFormatException.
            case ProfileField.F_GOLD:
                setGold(Integer.parseInt(value));
                break;
            case ProfileField.F_MUSIC:
                setMusic(value);
                break;
            case ProfileField.F_MOVIES:
                setMovies(value);
                break;
            case ProfileField.F_SPORTS:
                setSports(value);
                break;
            case ProfileField.F_FOOD_AND_DRINK:
                setFoodAndDrink(value);
                break;
            // The filter cases mirror the profile fields: text filters are stored as they are, and
            // only the city filter is parsed.
            case ProfileField.F_FILTER_GENDER:
                setFilterGender(value);
                break;
            case ProfileField.F_FILTER_MIN_AGE:
                setFilterMinAge(value);
                break;
            case ProfileField.F_FILTER_MAX_AGE:
                setFilterMaxAge(value);
                break;
            case ProfileField.F_FILTER_COUNTRY:
                setFilterCountry(value);
                break;
            case ProfileField.F_FILTER_COUNTRY_NAME:
                setFilterCountryName(value);
                break;
            case ProfileField.F_FILTER_STATE:
                setFilterState(value);
                break;
            case ProfileField.F_FILTER_STATE_NAME:
                setFilterStateName(value);
                break;
            case ProfileField.F_FILTER_CITY:
                // Long.parseLong accepts "-1", the none-or-all city id that LocationBean uses, but
                // empty or non-numeric text throws NumberFormatException.
                setFilterCity(Long.parseLong(value));
                break;
            case ProfileField.F_FILTER_CITY_NAME:
                setFilterCityName(value);
                break;
            // Sets randomStr alone and leaves password as it was, unlike the F_PASSWORD case,
            // which sets both.
            case ProfileField.F_RANDOM_STR:
                setRandomStr(value);
                break;
            case ProfileField.F_ROLE:
                // Changes role in memory only, since role is not one of the stored fields.
                setRole(Integer.parseInt(value));
                break;
            // Unmatched keys fall through silently, with no log and no error, so a misspelled key
            // leaves the profile exactly as it was.
            default:
                break;
        }
    }
}
