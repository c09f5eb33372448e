/*
 * Provides one process-wide SelectorManager that hands out a lazily created, cached selector
 * object for each profile attribute list, such as body type, gender, height, language or report
 * reason. Callers first pass a Context to init and then call a getter. On its first call, a getter
 * builds the matching inner selector and calls its init with the stored Context, and later calls
 * return that same object. Each selector is a non-static inner class that extends SelectorBase and
 * carries a BindByName data path naming its .mustache file. A few selectors add lookups over the
 * entries returned by the inherited getCacheDataList.
 */
package com.ixrovio.library.selector.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.ixrovio.library.R;
import com.ixrovio.library.selector.SelectorBase;
import com.ixrovio.library.selector.annotation.BindByName;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;
import java.util.Map;

public class SelectorManager {
    /**
     * Volatile is required for the double-checked locking in getInstance. Under the Java memory
     * model it stops another thread from seeing a non-null reference before the constructor's
     * writes are visible.
     */
    private volatile static SelectorManager mInstance;
    public static final String MUTEX_KEY_ONE_TO_ALL = "one_to_all";
    public static final int MUTI_KEY_TYPE_SUM = 1;
    public static final int MUTI_KEY_TYPE_OTHER = 2;

    private Context mContext;
    public boolean hasCustomHeadLayout = true;

    private SelectorManager() {
    }

    /**
     * The first, unsynchronized null check avoids taking the class lock once the instance exists.
     * The second check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static SelectorManager getInstance() {
        if (mInstance == null) {
            synchronized (SelectorManager.class) {
                if (mInstance == null) {
                    mInstance = new SelectorManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Only stores the context. It must run before the first call to any selector getter, because
     * each getter hands mContext to the selector's init only at the moment it creates the
     * selector. A later call to init affects only selectors that have not yet been created; cached
     * ones keep the context they were built with.
     */
    public void init(Context context) {
        mContext = context;
    }

    /**
     * Stays null until getBodyType first runs; afterwards it holds the single cached body-type
     * selector.
     */
    private MustacheBodyType bodyType;

    /**
     * Every getter in this class follows the same pattern: create the inner selector once,
     * initialise it with the stored context, and return the cached object on every later call.
     * Unlike getInstance, these getters take no lock.
     */
    public MustacheBodyType getBodyType() {
        if (bodyType == null) {
            bodyType = new MustacheBodyType();
            bodyType.init(mContext);
        }
        return bodyType;
    }

    private MustacheCarBrands carBrands;

    public MustacheCarBrands getCarBrands() {
        if (carBrands == null) {
            carBrands = new MustacheCarBrands();
            carBrands.init(mContext);
        }
        return carBrands;
    }

    private MustacheChurchBranch churchBranch;

    public MustacheChurchBranch getChurchBranch() {
        if (churchBranch == null) {
            churchBranch = new MustacheChurchBranch();
            churchBranch.init(mContext);
        }
        return churchBranch;
    }

    private MustacheChurchServiceCycle churchServiceCycle;

    public MustacheChurchServiceCycle getChurchServiceCycle() {
        if (churchServiceCycle == null) {
            churchServiceCycle = new MustacheChurchServiceCycle();
            churchServiceCycle.init(mContext);
        }
        return churchServiceCycle;
    }

    private MustacheConstellation constellation;

    public MustacheConstellation getConstellation() {
        if (constellation == null) {
            constellation = new MustacheConstellation();
            constellation.init(mContext);
        }
        return constellation;
    }

    private MustacheConstellationShort constellationShort;

    public MustacheConstellationShort getConstellationShort() {
        if (constellationShort == null) {
            constellationShort = new MustacheConstellationShort();
            constellationShort.init(mContext);
        }
        return constellationShort;
    }

    private MustacheDrinking drinking;

    public MustacheDrinking getDrinking() {
        if (drinking == null) {
            drinking = new MustacheDrinking();
            drinking.init(mContext);
        }
        return drinking;
    }

    private MustacheEducation education;

    public MustacheEducation getEducation() {
        if (education == null) {
            education = new MustacheEducation();
            education.init(mContext);
        }
        return education;
    }

    private MustacheEthnicity ethnicity;

    public MustacheEthnicity getEthnicity() {
        if (ethnicity == null) {
            ethnicity = new MustacheEthnicity();
            ethnicity.init(mContext);
        }
        return ethnicity;
    }

    private MustacheEyeColor eyeColor;

    public MustacheEyeColor getEyeColor() {
        if (eyeColor == null) {
            eyeColor = new MustacheEyeColor();
            eyeColor.init(mContext);
        }
        return eyeColor;
    }

    private MustacheGender gender;

    public MustacheGender getGender() {
        if (gender == null) {
            gender = new MustacheGender();
            gender.init(mContext);
        }
        return gender;
    }

    private MustacheGenderShort genderShort;

    public MustacheGenderShort getGenderShort() {
        if (genderShort == null) {
            genderShort = new MustacheGenderShort();
            genderShort.init(mContext);
        }
        return genderShort;
    }

    private MustacheMatchGender matchGender;

    public MustacheMatchGender getMatchGender() {
        if (matchGender == null) {
            matchGender = new MustacheMatchGender();
            matchGender.init(mContext);
        }
        return matchGender;
    }

    private MustacheGenderSub genderSub;

    public MustacheGenderSub getGenderSub() {
        if (genderSub == null) {
            genderSub = new MustacheGenderSub();
            genderSub.init(mContext);
        }
        return genderSub;
    }

    private MustacheHairColor hairColor;

    public MustacheHairColor getHairColor() {
        if (hairColor == null) {
            hairColor = new MustacheHairColor();
            hairColor.init(mContext);
        }
        return hairColor;
    }

    private MustacheHaveChildren haveChildren;

    public MustacheHaveChildren getHaveChildren() {
        if (haveChildren == null) {
            haveChildren = new MustacheHaveChildren();
            haveChildren.init(mContext);
        }
        return haveChildren;
    }

    private MustacheHeight height;

    /**
     * Returns the height selector, whose getKeyByValue maps a displayed value back to its key.
     */
    public MustacheHeight getHeight() {
        if (height == null) {
            height = new MustacheHeight();
            height.init(mContext);
        }
        return height;
    }

    private MustacheHobby hobby;

    public MustacheHobby getHobby() {
        if (hobby == null) {
            hobby = new MustacheHobby();
            hobby.init(mContext);
        }
        return hobby;
    }

    private MustacheIncome income;

    public MustacheIncome getIncome() {
        if (income == null) {
            income = new MustacheIncome();
            income.init(mContext);
        }
        return income;
    }

    private MustacheLanguage language;

    /**
     * Returns the language selector, whose getMustacheData replaces a list of several languages
     * with a count.
     */
    public MustacheLanguage getLanguage() {
        if (language == null) {
            language = new MustacheLanguage();
            language.init(mContext);
        }
        return language;
    }

    private MustacheSeekingFor seekingFor;

    public MustacheSeekingFor getSeekingFor() {
        if (seekingFor == null) {
            seekingFor = new MustacheSeekingFor();
            seekingFor.init(mContext);
        }
        return seekingFor;
    }

    private MustacheNetWorth netWorth;

    public MustacheNetWorth getNetWorth() {
        if (netWorth == null) {
            netWorth = new MustacheNetWorth();
            netWorth.init(mContext);
        }
        return netWorth;
    }

    private MustacheHavePets havePets;

    public MustacheHavePets getHavePets() {
        if (havePets == null) {
            havePets = new MustacheHavePets();
            havePets.init(mContext);
        }
        return havePets;
    }

    private MustacheOccupation occupation;

    public MustacheOccupation getOccupation() {
        if (occupation == null) {
            occupation = new MustacheOccupation();
            occupation.init(mContext);
        }
        return occupation;
    }

    private MustachePersonality personality;

    public MustachePersonality getPersonality() {
        if (personality == null) {
            personality = new MustachePersonality();
            personality.init(mContext);
        }
        return personality;
    }

    private MustachePolitical political;

    public MustachePolitical getPolitical() {
        if (political == null) {
            political = new MustachePolitical();
            political.init(mContext);
        }
        return political;
    }

    private MustacheRelationshipStatus relationshipStatus;

    public MustacheRelationshipStatus getRelationshipStatus() {
        if (relationshipStatus == null) {
            relationshipStatus = new MustacheRelationshipStatus();
            relationshipStatus.init(mContext);
        }
        return relationshipStatus;
    }

    private MustacheReligion religion;

    public MustacheReligion getReligion() {
        if (religion == null) {
            religion = new MustacheReligion();
            religion.init(mContext);
        }
        return religion;
    }

    private MustacheMaritalStatus maritalStatus;

    public MustacheMaritalStatus getMaritalStatus() {
        if (maritalStatus == null) {
            maritalStatus = new MustacheMaritalStatus();
            maritalStatus.init(mContext);
        }
        return maritalStatus;
    }

    private MustacheSmoking smoking;

    public MustacheSmoking getSmoking() {
        if (smoking == null) {
            smoking = new MustacheSmoking();
            smoking.init(mContext);
        }
        return smoking;
    }

    private MustacheReportReason reportReason;

    /**
     * Same lazy pattern; the report-reason list is built from report_reason.mustache on first use.
     */
    public MustacheReportReason getReportReason() {
        if (reportReason == null) {
            reportReason = new MustacheReportReason();
            reportReason.init(mContext);
        }
        return reportReason;
    }


    private MustacheRole role;

    /**
     * findKey4Unsure inside MustacheRole also goes through this getter to read KEY_UNSURE. That
     * call creates the role selector if it is not cached yet.
     */
    public MustacheRole getRole() {
        if (role == null) {
            role = new MustacheRole();
            role.init(mContext);
        }
        return role;
    }

    private MustacheSexuality sexuality;

    public MustacheSexuality getSexuality() {
        if (sexuality == null) {
            sexuality = new MustacheSexuality();
            sexuality.init(mContext);
        }
        return sexuality;
    }

    private MustacheFoodAndDrink foodAndDrink;

    public MustacheFoodAndDrink getFoodAndDrink() {
        if (foodAndDrink == null) {
            foodAndDrink = new MustacheFoodAndDrink();
            foodAndDrink.init(mContext);
        }
        return foodAndDrink;
    }

    private MustacheMovies movies;

    public MustacheMovies getMovies() {
        if (movies == null) {
            movies = new MustacheMovies();
            movies.init(mContext);
        }
        return movies;
    }

    private MustacheMusic music;

    public MustacheMusic getMusic() {
        if (music == null) {
            music = new MustacheMusic();
            music.init(mContext);
        }
        return music;
    }
    private MustacheSports sports;

    public MustacheSports getSports() {
        if (sports == null) {
            sports = new MustacheSports();
            sports.init(mContext);
        }
        return sports;
    }

    private MustacheTags tags;

    public MustacheTags getTags() {
        if (tags == null) {
            tags = new MustacheTags();
            tags.init(mContext);
        }
        return tags;
    }

    private MustacheWink wink;

    /**
     * Last of the lazy getters; like the others, it returns the same cached selector from the
     * second call on.
     */
    public MustacheWink getWink() {
        if (wink == null) {
            wink = new MustacheWink();
            wink.init(mContext);
        }
        return wink;
    }


    /**
     * Every selector below carries two annotations. BindByName's dataPath names the .mustache file
     * for that selector. SuppressLint("ParcelCreator") silences Android Lint's check for a
     * Parcelable class that lacks a CREATOR field. Because these are non-static inner classes, the
     * getters above create them with this manager as the enclosing instance. Classes with empty
     * bodies rely entirely on SelectorBase.
     */
    @BindByName(dataPath = "body_type.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheBodyType extends SelectorBase {

    }


    @BindByName(dataPath = "car_brands.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheCarBrands extends SelectorBase {

    }


    @BindByName(dataPath = "church_branch.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheChurchBranch extends SelectorBase {

    }


    @BindByName(dataPath = "church_service_cycle.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheChurchServiceCycle extends SelectorBase {

    }


    @BindByName(dataPath = "constellation.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheConstellation extends SelectorBase {

        /**
         * Reverse lookup by linear scan: returns the key of the first cached entry whose value
         * equals the argument. It returns "" when the list is null or empty, or when nothing
         * matches. Example: with entries ("1","A") and ("2","B"), passing "B" returns "2", and
         * passing "C" returns "". The match is exact and case-sensitive because it uses
         * String.equals.
         */
        public String getKeyByValue(String value) {
            List<Map.Entry<String, String>> cacheCacheDataList = getCacheDataList();
            if (cacheCacheDataList == null || cacheCacheDataList.isEmpty()) {
                return "";
            }

            for (Map.Entry<String, String> stringStringEntry : cacheCacheDataList) {
                if (stringStringEntry.getValue().equals(value)) {
                    return stringStringEntry.getKey();
                }
            }

            return "";
        }

    }


    @BindByName(dataPath = "constellation_short.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheConstellationShort extends SelectorBase {


    }


    @BindByName(dataPath = "drinking.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheDrinking extends SelectorBase {

    }

    /**
     * Education is the only selector in this class that sets isMultiLanguage to true; the rest
     * keep whatever default BindByName declares.
     */
    @BindByName(dataPath = "education.mustache" ,isMultiLanguage = true)
    @SuppressLint("ParcelCreator")
    public class MustacheEducation extends SelectorBase {

    }


    @BindByName(dataPath = "ethnicity.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheEthnicity extends SelectorBase {

    }


    @BindByName(dataPath = "eye_color.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheEyeColor extends SelectorBase {

    }


    @BindByName(dataPath = "food_and_drink.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheFoodAndDrink extends SelectorBase {

    }


    @BindByName(dataPath = "gender.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheGender extends SelectorBase {
        public static final int ANY = -10000;

        public String keysOfMale = "1";// 男
        public String keysOfFemale = "2";// 女
        public String keysOfCouple = "4";// 情侣


        /**
         * Wrapping both strings in commas makes the test match a whole comma-separated token
         * instead of any substring. isMale("1") checks whether ",1," contains ",1," and returns
         * true, while isMale("11") looks for ",11," and returns false. Because keysOfMale holds a
         * single key, an argument such as "1,2" looks for ",1,2," and returns false, so callers
         * must pass one key.
         */
        public boolean isMale(String gendersKeyList) {
            return ("," + keysOfMale + ",").contains("," + gendersKeyList + ",");
        }

        /**
         * Follows the same whole-token comma rule as isMale, applied to keysOfFemale.
         */
        public boolean isFemale(String gendersKeyList) {
            return ("," + keysOfFemale + ",").contains("," + gendersKeyList + ",");
        }

        /**
         * Follows the same whole-token comma rule as isMale, applied to keysOfCouple.
         */
        public boolean isCouple(String gendersKeyList) {
            return ("," + keysOfCouple + ",").contains("," + gendersKeyList + ",");
        }
    }


    @BindByName(dataPath = "gender_short.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheGenderShort extends SelectorBase {

    }

    @BindByName(dataPath = "match_gender.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheMatchGender extends SelectorBase {

        /**
         * 0b100000 equals 32. isContainsTs passes the caller's gender value and 32 to the
         * inherited isContains.
         */
        public static final int TS_GENDER = 0b100000;
        public String totalKey = "7";
        /**
         * The match key for a male, "2", has the same text as MustacheGender.keysOfFemale, and the
         * key for a female, "1", has the same text as keysOfMale.
         */
        public String matchGender4Male = "2";
        public String matchGender4Female = "1";
        public String matchGender4Couple = "";
        public boolean isContainsTs(int gender) {
            return isContains(gender, TS_GENDER);
        }

    }


    @BindByName(dataPath = "gender_sub.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheGenderSub extends SelectorBase {

        /**
         * A compile-time int constant, so the compiler copies its value into the code that reads
         * it.
         */
        public static final int defaultKey = 4;

    }


    @BindByName(dataPath = "hair_color.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheHairColor extends SelectorBase {

    }


    @BindByName(dataPath = "have_children.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheHaveChildren extends SelectorBase {

    }


    @BindByName(dataPath = "height.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheHeight extends SelectorBase {

        /**
         * These bounds are ints, but getKeyByValue returns keys as strings. A caller comparing the
         * two must parse the key, and Integer.parseInt throws NumberFormatException on the ""
         * returned when no entry matches.
         */
        public static final int KEY_MIN_HEIGHT = 1;
        public static final int KEY_MAX_HEIGHT = 48;

        /**
         * Same reverse lookup as MustacheConstellation.getKeyByValue: the first entry whose value
         * equals the argument wins, and "" is returned for a null list, an empty list or no match.
         */
        public String getKeyByValue(String value) {
            List<Map.Entry<String, String>> cacheCacheDataList = getCacheDataList();
            if (cacheCacheDataList == null || cacheCacheDataList.isEmpty()) {
                return "";
            }

            for (Map.Entry<String, String> stringStringEntry : cacheCacheDataList) {
                if (stringStringEntry.getValue().equals(value)) {
                    return stringStringEntry.getKey();
                }
            }

            return "";
        }

    }


    @BindByName(dataPath = "hobby.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheHobby extends SelectorBase {

    }


    @BindByName(dataPath = "income.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheIncome extends SelectorBase {

    }


    @BindByName(dataPath = "language.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheLanguage extends SelectorBase {

        /**
         * The field initializer resolves this text once, when each MustacheLanguage instance is
         * constructed, by calling ViewUtils.getString with R.string.label_languages.
         */
        private String languagesUnit = ViewUtils.getString(R.string.label_languages);

        @Override
        public String getMustacheData(Integer key, String delimiter, String defaultStr) {
            String languagesString = super.getMustacheData(key, delimiter, defaultStr);
            if (!TextUtils.isEmpty(languagesString) && languagesString.split(delimiter).length > 1)
                return languagesString.split(delimiter).length + " " + languagesUnit;
            return languagesString;
        }
    }


    @BindByName(dataPath = "seeking_for.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheSeekingFor extends SelectorBase {

    }


    @BindByName(dataPath = "net_worth.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheNetWorth extends SelectorBase {

    }


    @BindByName(dataPath = "have_pets.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheHavePets extends SelectorBase {

    }


    @BindByName(dataPath = "occupation.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheOccupation extends SelectorBase {

    }


    @BindByName(dataPath = "personality.mustache")
    @SuppressLint("ParcelCreator")
    public class MustachePersonality extends SelectorBase {

    }


    @BindByName(dataPath = "political.mustache")
    @SuppressLint("ParcelCreator")
    public class MustachePolitical extends SelectorBase {

    }


    @BindByName(dataPath = "relationship_status.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheRelationshipStatus extends SelectorBase {

    }


    @BindByName(dataPath = "religion.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheReligion extends SelectorBase {

    }


    @BindByName(dataPath = "marital_status.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheMaritalStatus extends SelectorBase {

    }


    @BindByName(dataPath = "smoking.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheSmoking extends SelectorBase {

    }


    @BindByName(dataPath = "report_reason.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheReportReason extends SelectorBase {

    }


    @BindByName(dataPath = "role.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheRole extends SelectorBase {
        /**
         * Returns the zero-based position of the entry whose key equals KEY_UNSURE. The counter
         * grows by one for each entry before the match. Example: keys "a", "b", then KEY_UNSURE
         * give 2. If no key matches, the loop runs to the end and the result equals the list size.
         */
        public int findKey4Unsure() {
            List<Map.Entry<String, String>> cacheCacheDataList = getCacheDataList();
            int keyForUnsure = 0;
            for (Map.Entry<String, String> stringStringEntry : cacheCacheDataList) {
                // KEY_UNSURE is static, so reading it through the role instance returns the same
                // constant as naming it directly.
                if (stringStringEntry.getKey().equals(SelectorManager.getInstance().getRole().KEY_UNSURE)) {
                    break;
                }
                keyForUnsure++;
            }
            return keyForUnsure;
        }

        /**
         * Kept as a String because it is compared to entry keys with String.equals, and an Integer
         * would never be equal to a String.
         */
        public static final String KEY_UNSURE = "262144";
    }


    @BindByName(dataPath = "sexuality.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheSexuality extends SelectorBase {

    }


    /**
     * Movies, music, sports, tags and wink below add nothing to SelectorBase; only their data
     * paths differ.
     */
    @BindByName(dataPath = "movies.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheMovies extends SelectorBase {

    }


    @BindByName(dataPath = "music.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheMusic extends SelectorBase {

    }


    @BindByName(dataPath = "sports.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheSports extends SelectorBase {

    }


    @BindByName(dataPath = "tags.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheTags extends SelectorBase {

    }

    /**
     * Reached only through getWink, which supplies this manager as the enclosing instance this
     * inner class needs.
     */
    @BindByName(dataPath = "wink.mustache")
    @SuppressLint("ParcelCreator")
    public class MustacheWink extends SelectorBase {

    }

}
