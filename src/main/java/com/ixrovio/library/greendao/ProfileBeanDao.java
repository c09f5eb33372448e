/*
 * Maps ProfileBean objects to rows of the SQLite table "db_profiles" and back, as a greenDAO
 * data-access object keyed by a Long id. The Properties ordinals 0 to 66 tie the pieces together:
 * createTable declares the columns in that order, both bindValues methods write them at ordinal
 * plus one, because statement parameters count from 1, and readEntity reads them at the cursor
 * offset plus the ordinal. A change to one property therefore has to be made in the same position
 * in createTable, in both bindValues methods and in readEntity. The ten primitive-typed properties
 * map to NOT NULL columns and are always written and read directly. The 57 String properties map
 * to nullable TEXT columns and are null-checked on both the write and the read path.
 */
package com.ixrovio.library.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrovio.library.model.ProfileBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "db_profiles".
 */
public class ProfileBeanDao extends AbstractDao<ProfileBean, Long> {

    /**
     * Table name used by AbstractDao when it builds its statements. It must match the quoted
     * literal that createTable and dropTable write directly into their SQL, because those two
     * methods do not read this constant.
     */
    public static final String TABLENAME = "db_profiles";

    /**
     * Properties of entity ProfileBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the fourth argument is true). Its column name is lowercase
         * "id", unlike every other column here, so any raw SQL must use that exact spelling.
         * Because the Java type is primitive long, an entity always carries some id value and
         * cannot express "no key yet" as null.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "id");
        /**
         * The ordinal fixes the position in all three mappings. For example, Token has ordinal 1,
         * so bindValues writes it at parameter index 2, and readEntity reads it from cursor column
         * offset + 1.
         */
        public final static Property Token = new Property(1, String.class, "token", false, "TOKEN");
        /**
         * This is an int property, so its column is declared INTEGER NOT NULL. It is bound without
         * a null check and read with getInt without an isNull test.
         */
        public final static Property IsAndroidSignWithGold = new Property(2, int.class, "isAndroidSignWithGold", false, "IS_ANDROID_SIGN_WITH_GOLD");
        public final static Property Mobile = new Property(3, String.class, "mobile", false, "MOBILE");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        public final static Property Password = new Property(5, String.class, "password", false, "PASSWORD");
        public final static Property OldPassword = new Property(6, String.class, "oldPassword", false, "OLD_PASSWORD");
        public final static Property Name = new Property(7, String.class, "name", false, "NAME");
        public final static Property MainPhoto = new Property(8, String.class, "mainPhoto", false, "MAIN_PHOTO");
        public final static Property Birthday = new Property(9, String.class, "birthday", false, "BIRTHDAY");
        /**
         * Age is stored as INTEGER NOT NULL, so a QueryBuilder condition on it compares numbers.
         * Birthday, by contrast, is a TEXT column.
         */
        public final static Property Age = new Property(10, int.class, "age", false, "AGE");
        public final static Property Constellation = new Property(11, String.class, "constellation", false, "CONSTELLATION");
        public final static Property Introduce = new Property(12, String.class, "introduce", false, "INTRODUCE");
        public final static Property Gender = new Property(13, String.class, "gender", false, "GENDER");
        public final static Property Sexuality = new Property(14, String.class, "sexuality", false, "SEXUALITY");
        /**
         * Height is declared as String, so its column is TEXT, and comparisons or ordering on it
         * in SQL follow text rules rather than numeric ones. For example, "9" sorts after "10"
         * because the character '9' is greater than '1'. The same applies to Weight and Income.
         */
        public final static Property Height = new Property(15, String.class, "height", false, "HEIGHT");
        public final static Property Education = new Property(16, String.class, "education", false, "EDUCATION");
        public final static Property Occupation = new Property(17, String.class, "occupation", false, "OCCUPATION");
        public final static Property MaritalStatus = new Property(18, String.class, "maritalStatus", false, "MARITAL_STATUS");
        public final static Property Income = new Property(19, String.class, "income", false, "INCOME");
        public final static Property House = new Property(20, String.class, "house", false, "HOUSE");
        public final static Property Car = new Property(21, String.class, "car", false, "CAR");
        public final static Property Nation = new Property(22, String.class, "nation", false, "NATION");
        public final static Property School = new Property(23, String.class, "school", false, "SCHOOL");
        public final static Property BodyType = new Property(24, String.class, "bodyType", false, "BODY_TYPE");
        public final static Property Ethnicity = new Property(25, String.class, "ethnicity", false, "ETHNICITY");
        public final static Property Relationship = new Property(26, String.class, "relationship", false, "RELATIONSHIP");
        public final static Property Seeking = new Property(27, String.class, "seeking", false, "SEEKING");
        public final static Property Pets = new Property(28, String.class, "pets", false, "PETS");
        public final static Property Children = new Property(29, String.class, "children", false, "CHILDREN");
        public final static Property Personality = new Property(30, String.class, "personality", false, "PERSONALITY");
        public final static Property Smoking = new Property(31, String.class, "smoking", false, "SMOKING");
        public final static Property Drinking = new Property(32, String.class, "drinking", false, "DRINKING");
        public final static Property Weight = new Property(33, String.class, "weight", false, "WEIGHT");
        public final static Property Hobby = new Property(34, String.class, "hobby", false, "HOBBY");
        public final static Property Tags = new Property(35, String.class, "tags", false, "TAGS");
        public final static Property PushSettings = new Property(36, String.class, "pushSettings", false, "PUSH_SETTINGS");
        public final static Property Religion = new Property(37, String.class, "religion", false, "RELIGION");
        public final static Property ReligionIntroduce = new Property(38, String.class, "religionIntroduce", false, "RELIGION_INTRODUCE");
        public final static Property ReligionServiceCycle = new Property(39, String.class, "religionServiceCycle", false, "RELIGION_SERVICE_CYCLE");
        public final static Property ReligionBranch = new Property(40, String.class, "religionBranch", false, "RELIGION_BRANCH");
        /**
         * The geographic identifiers for country, state and city are Strings stored as TEXT. The
         * matching names sit right after each identifier, at ordinals 42, 44 and 46.
         */
        public final static Property CountryGeoNameId = new Property(41, String.class, "countryGeoNameId", false, "COUNTRY_GEO_NAME_ID");
        public final static Property CountryName = new Property(42, String.class, "countryName", false, "COUNTRY_NAME");
        public final static Property StateGeoNameId = new Property(43, String.class, "stateGeoNameId", false, "STATE_GEO_NAME_ID");
        public final static Property StateName = new Property(44, String.class, "stateName", false, "STATE_NAME");
        public final static Property CityGeoNameId = new Property(45, String.class, "cityGeoNameId", false, "CITY_GEO_NAME_ID");
        public final static Property CityName = new Property(46, String.class, "cityName", false, "CITY_NAME");
        /**
         * District is a long stored as INTEGER NOT NULL. It is one of the few non-text location
         * fields, and it sits between the text city fields and the two coordinates.
         */
        public final static Property District = new Property(47, long.class, "district", false, "DISTRICT");
        /**
         * GpsLon and GpsLat are doubles stored as REAL NOT NULL columns and bound with bindDouble.
         * A location that was never set is therefore stored as the double's default value, not as
         * NULL.
         */
        public final static Property GpsLon = new Property(48, double.class, "gpsLon", false, "GPS_LON");
        public final static Property GpsLat = new Property(49, double.class, "gpsLat", false, "GPS_LAT");
        /**
         * Gold is an int stored as INTEGER NOT NULL. It sits between the coordinates and the
         * interest text fields, so its bind index is 51.
         */
        public final static Property Gold = new Property(50, int.class, "gold", false, "GOLD");
        public final static Property Music = new Property(51, String.class, "music", false, "MUSIC");
        public final static Property Movies = new Property(52, String.class, "movies", false, "MOVIES");
        public final static Property Sports = new Property(53, String.class, "sports", false, "SPORTS");
        public final static Property FoodAndDrink = new Property(54, String.class, "foodAndDrink", false, "FOOD_AND_DRINK");
        /**
         * LoginTime is a long stored as INTEGER NOT NULL. It is bound with bindLong and read back
         * with getLong, so the full 64-bit value is kept.
         */
        public final static Property LoginTime = new Property(55, long.class, "loginTime", false, "LOGIN_TIME");
        public final static Property Status = new Property(56, int.class, "status", false, "STATUS");
        public final static Property FilterGender = new Property(57, String.class, "filterGender", false, "FILTER_GENDER");
        /**
         * The filter age bounds are Strings stored as TEXT. A range query on them in SQL would
         * compare text, for example "100" < "20". Numeric comparison would need the values parsed
         * outside the database.
         */
        public final static Property FilterMinAge = new Property(58, String.class, "filterMinAge", false, "FILTER_MIN_AGE");
        public final static Property FilterMaxAge = new Property(59, String.class, "filterMaxAge", false, "FILTER_MAX_AGE");
        public final static Property FilterCountry = new Property(60, String.class, "filterCountry", false, "FILTER_COUNTRY");
        public final static Property FilterCountryName = new Property(61, String.class, "filterCountryName", false, "FILTER_COUNTRY_NAME");
        public final static Property FilterState = new Property(62, String.class, "filterState", false, "FILTER_STATE");
        public final static Property FilterStateName = new Property(63, String.class, "filterStateName", false, "FILTER_STATE_NAME");
        /**
         * FilterCity is a long with a NOT NULL INTEGER column, while FilterCountry and FilterState
         * are Strings. Code that builds query conditions on these filters must use the matching
         * value type for each one.
         */
        public final static Property FilterCity = new Property(64, long.class, "filterCity", false, "FILTER_CITY");
        public final static Property FilterCityName = new Property(65, String.class, "filterCityName", false, "FILTER_CITY_NAME");
        /**
         * RandomStr is the last ordinal, 66, so the table has 67 columns and the highest bind
         * index is 67. A new property would take ordinal 67, bind index 68 and cursor offset + 67,
         * and would need matching lines in createTable, both bindValues methods and readEntity.
         */
        public final static Property RandomStr = new Property(66, String.class, "randomStr", false, "RANDOM_STR");
    }


    /**
     * Creates the DAO without a session. Passing the config alone to AbstractDao leaves this DAO
     * with no DaoSession attached.
     */
    public ProfileBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * Creates the DAO with the DaoSession it belongs to, which AbstractDao keeps alongside the
     * table configuration.
     */
    public ProfileBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, the statement becomes "CREATE TABLE IF NOT EXISTS", so calling
        // it again on an existing table does nothing. When it is false, creating a table that
        // already exists makes execSQL fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The columns are declared in ordinal order, because readEntity reads by position, not by
        // name. Every primitive property gets NOT NULL, and every String gets a plain TEXT that
        // accepts NULL. Declaring id as INTEGER PRIMARY KEY makes it the SQLite rowid alias.
        db.execSQL("CREATE TABLE " + constraint + "\"db_profiles\" (" +
                "\"id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"TOKEN\" TEXT," + // 1: token
                "\"IS_ANDROID_SIGN_WITH_GOLD\" INTEGER NOT NULL ," + // 2: isAndroidSignWithGold
                "\"MOBILE\" TEXT," + // 3: mobile
                "\"EMAIL\" TEXT," + // 4: email
                "\"PASSWORD\" TEXT," + // 5: password
                "\"OLD_PASSWORD\" TEXT," + // 6: oldPassword
                "\"NAME\" TEXT," + // 7: name
                "\"MAIN_PHOTO\" TEXT," + // 8: mainPhoto
                "\"BIRTHDAY\" TEXT," + // 9: birthday
                "\"AGE\" INTEGER NOT NULL ," + // 10: age
                "\"CONSTELLATION\" TEXT," + // 11: constellation
                "\"INTRODUCE\" TEXT," + // 12: introduce
                "\"GENDER\" TEXT," + // 13: gender
                "\"SEXUALITY\" TEXT," + // 14: sexuality
                "\"HEIGHT\" TEXT," + // 15: height
                "\"EDUCATION\" TEXT," + // 16: education
                "\"OCCUPATION\" TEXT," + // 17: occupation
                "\"MARITAL_STATUS\" TEXT," + // 18: maritalStatus
                "\"INCOME\" TEXT," + // 19: income
                "\"HOUSE\" TEXT," + // 20: house
                "\"CAR\" TEXT," + // 21: car
                "\"NATION\" TEXT," + // 22: nation
                "\"SCHOOL\" TEXT," + // 23: school
                "\"BODY_TYPE\" TEXT," + // 24: bodyType
                "\"ETHNICITY\" TEXT," + // 25: ethnicity
                "\"RELATIONSHIP\" TEXT," + // 26: relationship
                "\"SEEKING\" TEXT," + // 27: seeking
                "\"PETS\" TEXT," + // 28: pets
                "\"CHILDREN\" TEXT," + // 29: children
                "\"PERSONALITY\" TEXT," + // 30: personality
                "\"SMOKING\" TEXT," + // 31: smoking
                "\"DRINKING\" TEXT," + // 32: drinking
                "\"WEIGHT\" TEXT," + // 33: weight
                "\"HOBBY\" TEXT," + // 34: hobby
                "\"TAGS\" TEXT," + // 35: tags
                "\"PUSH_SETTINGS\" TEXT," + // 36: pushSettings
                "\"RELIGION\" TEXT," + // 37: religion
                "\"RELIGION_INTRODUCE\" TEXT," + // 38: religionIntroduce
                "\"RELIGION_SERVICE_CYCLE\" TEXT," + // 39: religionServiceCycle
                "\"RELIGION_BRANCH\" TEXT," + // 40: religionBranch
                "\"COUNTRY_GEO_NAME_ID\" TEXT," + // 41: countryGeoNameId
                "\"COUNTRY_NAME\" TEXT," + // 42: countryName
                "\"STATE_GEO_NAME_ID\" TEXT," + // 43: stateGeoNameId
                "\"STATE_NAME\" TEXT," + // 44: stateName
                "\"CITY_GEO_NAME_ID\" TEXT," + // 45: cityGeoNameId
                "\"CITY_NAME\" TEXT," + // 46: cityName
                "\"DISTRICT\" INTEGER NOT NULL ," + // 47: district
                "\"GPS_LON\" REAL NOT NULL ," + // 48: gpsLon
                "\"GPS_LAT\" REAL NOT NULL ," + // 49: gpsLat
                "\"GOLD\" INTEGER NOT NULL ," + // 50: gold
                "\"MUSIC\" TEXT," + // 51: music
                "\"MOVIES\" TEXT," + // 52: movies
                "\"SPORTS\" TEXT," + // 53: sports
                "\"FOOD_AND_DRINK\" TEXT," + // 54: foodAndDrink
                "\"LOGIN_TIME\" INTEGER NOT NULL ," + // 55: loginTime
                "\"STATUS\" INTEGER NOT NULL ," + // 56: status
                "\"FILTER_GENDER\" TEXT," + // 57: filterGender
                "\"FILTER_MIN_AGE\" TEXT," + // 58: filterMinAge
                "\"FILTER_MAX_AGE\" TEXT," + // 59: filterMaxAge
                "\"FILTER_COUNTRY\" TEXT," + // 60: filterCountry
                "\"FILTER_COUNTRY_NAME\" TEXT," + // 61: filterCountryName
                "\"FILTER_STATE\" TEXT," + // 62: filterState
                "\"FILTER_STATE_NAME\" TEXT," + // 63: filterStateName
                "\"FILTER_CITY\" INTEGER NOT NULL ," + // 64: filterCity
                "\"FILTER_CITY_NAME\" TEXT," + // 65: filterCityName
                "\"RANDOM_STR\" TEXT);"); // 66: randomStr
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail. With true, the call
        // does nothing in that case. Dropping removes every stored profile row, not just the
        // schema.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"db_profiles\"";
        db.execSQL(sql);
    }

    /**
     * Copies one entity into the parameters of an insert or update statement through greenDAO's
     * Database abstraction. The other bindValues overload does the same for a raw Android
     * SQLiteStatement, so the two must stay identical in indices and null handling.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ProfileBean entity) {
        // Null Strings are skipped below rather than bound, so clearing first is what makes them
        // reach the row as NULL. If the statement is reused without this call, a skipped slot
        // would keep the previous entity's value.
        stmt.clearBindings();
        // The id is bound at index 1 on every call, so the stored key is exactly the entity's
        // current id, including 0 if it was never set.
        stmt.bindLong(1, entity.getId());

        // This is the pattern for every String property: a null value is not bound, so the cleared
        // parameter writes SQL NULL, and readEntity turns it back into a Java null.
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(2, token);
        }
        // The int is widened to long for bindLong, and an int cannot overflow it. Index 3
        // corresponds to ordinal 2.
        stmt.bindLong(3, entity.getIsAndroidSignWithGold());

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(4, mobile);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(6, password);
        }

        String oldPassword = entity.getOldPassword();
        if (oldPassword != null) {
            stmt.bindString(7, oldPassword);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }

        String mainPhoto = entity.getMainPhoto();
        if (mainPhoto != null) {
            stmt.bindString(9, mainPhoto);
        }

        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(10, birthday);
        }
        // Age is a primitive int, so it is bound without a check. An unset age is written as the
        // int default rather than NULL.
        stmt.bindLong(11, entity.getAge());

        String constellation = entity.getConstellation();
        if (constellation != null) {
            stmt.bindString(12, constellation);
        }

        String introduce = entity.getIntroduce();
        if (introduce != null) {
            stmt.bindString(13, introduce);
        }

        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(14, gender);
        }

        String sexuality = entity.getSexuality();
        if (sexuality != null) {
            stmt.bindString(15, sexuality);
        }

        String height = entity.getHeight();
        if (height != null) {
            stmt.bindString(16, height);
        }

        String education = entity.getEducation();
        if (education != null) {
            stmt.bindString(17, education);
        }

        String occupation = entity.getOccupation();
        if (occupation != null) {
            stmt.bindString(18, occupation);
        }

        String maritalStatus = entity.getMaritalStatus();
        if (maritalStatus != null) {
            stmt.bindString(19, maritalStatus);
        }

        String income = entity.getIncome();
        if (income != null) {
            stmt.bindString(20, income);
        }

        String house = entity.getHouse();
        if (house != null) {
            stmt.bindString(21, house);
        }

        String car = entity.getCar();
        if (car != null) {
            stmt.bindString(22, car);
        }

        String nation = entity.getNation();
        if (nation != null) {
            stmt.bindString(23, nation);
        }

        String school = entity.getSchool();
        if (school != null) {
            stmt.bindString(24, school);
        }

        String bodyType = entity.getBodyType();
        if (bodyType != null) {
            stmt.bindString(25, bodyType);
        }

        String ethnicity = entity.getEthnicity();
        if (ethnicity != null) {
            stmt.bindString(26, ethnicity);
        }

        String relationship = entity.getRelationship();
        if (relationship != null) {
            stmt.bindString(27, relationship);
        }

        String seeking = entity.getSeeking();
        if (seeking != null) {
            stmt.bindString(28, seeking);
        }

        String pets = entity.getPets();
        if (pets != null) {
            stmt.bindString(29, pets);
        }

        String children = entity.getChildren();
        if (children != null) {
            stmt.bindString(30, children);
        }

        String personality = entity.getPersonality();
        if (personality != null) {
            stmt.bindString(31, personality);
        }

        String smoking = entity.getSmoking();
        if (smoking != null) {
            stmt.bindString(32, smoking);
        }

        String drinking = entity.getDrinking();
        if (drinking != null) {
            stmt.bindString(33, drinking);
        }

        String weight = entity.getWeight();
        if (weight != null) {
            stmt.bindString(34, weight);
        }

        String hobby = entity.getHobby();
        if (hobby != null) {
            stmt.bindString(35, hobby);
        }

        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(36, tags);
        }

        String pushSettings = entity.getPushSettings();
        if (pushSettings != null) {
            stmt.bindString(37, pushSettings);
        }

        String religion = entity.getReligion();
        if (religion != null) {
            stmt.bindString(38, religion);
        }

        String religionIntroduce = entity.getReligionIntroduce();
        if (religionIntroduce != null) {
            stmt.bindString(39, religionIntroduce);
        }

        String religionServiceCycle = entity.getReligionServiceCycle();
        if (religionServiceCycle != null) {
            stmt.bindString(40, religionServiceCycle);
        }

        String religionBranch = entity.getReligionBranch();
        if (religionBranch != null) {
            stmt.bindString(41, religionBranch);
        }

        String countryGeoNameId = entity.getCountryGeoNameId();
        if (countryGeoNameId != null) {
            stmt.bindString(42, countryGeoNameId);
        }

        String countryName = entity.getCountryName();
        if (countryName != null) {
            stmt.bindString(43, countryName);
        }

        String stateGeoNameId = entity.getStateGeoNameId();
        if (stateGeoNameId != null) {
            stmt.bindString(44, stateGeoNameId);
        }

        String stateName = entity.getStateName();
        if (stateName != null) {
            stmt.bindString(45, stateName);
        }

        String cityGeoNameId = entity.getCityGeoNameId();
        if (cityGeoNameId != null) {
            stmt.bindString(46, cityGeoNameId);
        }

        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(47, cityName);
        }
        // Indices 48 to 51 are four consecutive primitives (district, the two coordinates and
        // gold), all bound unconditionally to satisfy their NOT NULL columns.
        stmt.bindLong(48, entity.getDistrict());
        // GpsLon is bound with bindDouble so that the REAL column receives the floating-point
        // value unchanged. Index 49 corresponds to ordinal 48.
        stmt.bindDouble(49, entity.getGpsLon());
        stmt.bindDouble(50, entity.getGpsLat());
        stmt.bindLong(51, entity.getGold());

        String music = entity.getMusic();
        if (music != null) {
            stmt.bindString(52, music);
        }

        String movies = entity.getMovies();
        if (movies != null) {
            stmt.bindString(53, movies);
        }

        String sports = entity.getSports();
        if (sports != null) {
            stmt.bindString(54, sports);
        }

        String foodAndDrink = entity.getFoodAndDrink();
        if (foodAndDrink != null) {
            stmt.bindString(55, foodAndDrink);
        }
        // LoginTime and Status are bound back to back at indices 56 and 57. Status is an int
        // widened to long, like the other int properties.
        stmt.bindLong(56, entity.getLoginTime());
        stmt.bindLong(57, entity.getStatus());

        String filterGender = entity.getFilterGender();
        if (filterGender != null) {
            stmt.bindString(58, filterGender);
        }

        String filterMinAge = entity.getFilterMinAge();
        if (filterMinAge != null) {
            stmt.bindString(59, filterMinAge);
        }

        String filterMaxAge = entity.getFilterMaxAge();
        if (filterMaxAge != null) {
            stmt.bindString(60, filterMaxAge);
        }

        String filterCountry = entity.getFilterCountry();
        if (filterCountry != null) {
            stmt.bindString(61, filterCountry);
        }

        String filterCountryName = entity.getFilterCountryName();
        if (filterCountryName != null) {
            stmt.bindString(62, filterCountryName);
        }

        String filterState = entity.getFilterState();
        if (filterState != null) {
            stmt.bindString(63, filterState);
        }

        String filterStateName = entity.getFilterStateName();
        if (filterStateName != null) {
            stmt.bindString(64, filterStateName);
        }
        // FilterCity is the only non-text filter value. It is bound unconditionally at index 65
        // (ordinal 64), between the text filterStateName and filterCityName.
        stmt.bindLong(65, entity.getFilterCity());

        String filterCityName = entity.getFilterCityName();
        if (filterCityName != null) {
            stmt.bindString(66, filterCityName);
        }

        String randomStr = entity.getRandomStr();
        if (randomStr != null) {
            // Index 67 is the final parameter and corresponds to ordinal 66. A statement built for
            // fewer columns would reject it.
            stmt.bindString(67, randomStr);
        }
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but against Android's
     * SQLiteStatement directly. Each index and null check here must match the other overload line
     * for line, or rows written through the two paths would differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ProfileBean entity) {
        // This clear has the same role as in the other overload: because null Strings are never
        // bound, it is the only thing that puts NULL into those parameters on a reused statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(2, token);
        }
        stmt.bindLong(3, entity.getIsAndroidSignWithGold());

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(4, mobile);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(6, password);
        }

        String oldPassword = entity.getOldPassword();
        if (oldPassword != null) {
            stmt.bindString(7, oldPassword);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }

        String mainPhoto = entity.getMainPhoto();
        if (mainPhoto != null) {
            stmt.bindString(9, mainPhoto);
        }

        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(10, birthday);
        }
        stmt.bindLong(11, entity.getAge());

        String constellation = entity.getConstellation();
        if (constellation != null) {
            stmt.bindString(12, constellation);
        }

        String introduce = entity.getIntroduce();
        if (introduce != null) {
            stmt.bindString(13, introduce);
        }

        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(14, gender);
        }

        String sexuality = entity.getSexuality();
        if (sexuality != null) {
            stmt.bindString(15, sexuality);
        }

        String height = entity.getHeight();
        if (height != null) {
            stmt.bindString(16, height);
        }

        String education = entity.getEducation();
        if (education != null) {
            stmt.bindString(17, education);
        }

        String occupation = entity.getOccupation();
        if (occupation != null) {
            stmt.bindString(18, occupation);
        }

        String maritalStatus = entity.getMaritalStatus();
        if (maritalStatus != null) {
            stmt.bindString(19, maritalStatus);
        }

        String income = entity.getIncome();
        if (income != null) {
            stmt.bindString(20, income);
        }

        String house = entity.getHouse();
        if (house != null) {
            stmt.bindString(21, house);
        }

        String car = entity.getCar();
        if (car != null) {
            stmt.bindString(22, car);
        }

        String nation = entity.getNation();
        if (nation != null) {
            stmt.bindString(23, nation);
        }

        String school = entity.getSchool();
        if (school != null) {
            stmt.bindString(24, school);
        }

        String bodyType = entity.getBodyType();
        if (bodyType != null) {
            stmt.bindString(25, bodyType);
        }

        String ethnicity = entity.getEthnicity();
        if (ethnicity != null) {
            stmt.bindString(26, ethnicity);
        }

        String relationship = entity.getRelationship();
        if (relationship != null) {
            stmt.bindString(27, relationship);
        }

        String seeking = entity.getSeeking();
        if (seeking != null) {
            stmt.bindString(28, seeking);
        }

        String pets = entity.getPets();
        if (pets != null) {
            stmt.bindString(29, pets);
        }

        String children = entity.getChildren();
        if (children != null) {
            stmt.bindString(30, children);
        }

        String personality = entity.getPersonality();
        if (personality != null) {
            stmt.bindString(31, personality);
        }

        String smoking = entity.getSmoking();
        if (smoking != null) {
            stmt.bindString(32, smoking);
        }

        String drinking = entity.getDrinking();
        if (drinking != null) {
            stmt.bindString(33, drinking);
        }

        String weight = entity.getWeight();
        if (weight != null) {
            stmt.bindString(34, weight);
        }

        String hobby = entity.getHobby();
        if (hobby != null) {
            stmt.bindString(35, hobby);
        }

        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(36, tags);
        }

        String pushSettings = entity.getPushSettings();
        if (pushSettings != null) {
            stmt.bindString(37, pushSettings);
        }

        String religion = entity.getReligion();
        if (religion != null) {
            stmt.bindString(38, religion);
        }

        String religionIntroduce = entity.getReligionIntroduce();
        if (religionIntroduce != null) {
            stmt.bindString(39, religionIntroduce);
        }

        String religionServiceCycle = entity.getReligionServiceCycle();
        if (religionServiceCycle != null) {
            stmt.bindString(40, religionServiceCycle);
        }

        String religionBranch = entity.getReligionBranch();
        if (religionBranch != null) {
            stmt.bindString(41, religionBranch);
        }

        String countryGeoNameId = entity.getCountryGeoNameId();
        if (countryGeoNameId != null) {
            stmt.bindString(42, countryGeoNameId);
        }

        String countryName = entity.getCountryName();
        if (countryName != null) {
            stmt.bindString(43, countryName);
        }

        String stateGeoNameId = entity.getStateGeoNameId();
        if (stateGeoNameId != null) {
            stmt.bindString(44, stateGeoNameId);
        }

        String stateName = entity.getStateName();
        if (stateName != null) {
            stmt.bindString(45, stateName);
        }

        String cityGeoNameId = entity.getCityGeoNameId();
        if (cityGeoNameId != null) {
            stmt.bindString(46, cityGeoNameId);
        }

        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(47, cityName);
        }
        stmt.bindLong(48, entity.getDistrict());
        stmt.bindDouble(49, entity.getGpsLon());
        stmt.bindDouble(50, entity.getGpsLat());
        stmt.bindLong(51, entity.getGold());

        String music = entity.getMusic();
        if (music != null) {
            stmt.bindString(52, music);
        }

        String movies = entity.getMovies();
        if (movies != null) {
            stmt.bindString(53, movies);
        }

        String sports = entity.getSports();
        if (sports != null) {
            stmt.bindString(54, sports);
        }

        String foodAndDrink = entity.getFoodAndDrink();
        if (foodAndDrink != null) {
            stmt.bindString(55, foodAndDrink);
        }
        stmt.bindLong(56, entity.getLoginTime());
        stmt.bindLong(57, entity.getStatus());

        String filterGender = entity.getFilterGender();
        if (filterGender != null) {
            stmt.bindString(58, filterGender);
        }

        String filterMinAge = entity.getFilterMinAge();
        if (filterMinAge != null) {
            stmt.bindString(59, filterMinAge);
        }

        String filterMaxAge = entity.getFilterMaxAge();
        if (filterMaxAge != null) {
            stmt.bindString(60, filterMaxAge);
        }

        String filterCountry = entity.getFilterCountry();
        if (filterCountry != null) {
            stmt.bindString(61, filterCountry);
        }

        String filterCountryName = entity.getFilterCountryName();
        if (filterCountryName != null) {
            stmt.bindString(62, filterCountryName);
        }

        String filterState = entity.getFilterState();
        if (filterState != null) {
            stmt.bindString(63, filterState);
        }

        String filterStateName = entity.getFilterStateName();
        if (filterStateName != null) {
            stmt.bindString(64, filterStateName);
        }
        stmt.bindLong(65, entity.getFilterCity());

        String filterCityName = entity.getFilterCityName();
        if (filterCityName != null) {
            stmt.bindString(66, filterCityName);
        }

        String randomStr = entity.getRandomStr();
        if (randomStr != null) {
            stmt.bindString(67, randomStr);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ProfileBean readEntity(Cursor cursor, int offset) {
        // Builds a fresh ProfileBean and fills it through the three-argument readEntity, so both
        // read paths share one column mapping.
        ProfileBean entity = new ProfileBean();
        // The entity starts with its no-argument defaults. Every one of the 67 setters below then
        // runs, so no field keeps its default after the read.
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ProfileBean entity, int offset) {
        // The id is read with getLong and no isNull test, because its column is INTEGER PRIMARY
        // KEY NOT NULL. offset lets a caller read a ProfileBean that starts partway through a
        // wider row.
        entity.setId(cursor.getLong(offset + 0));
        // Each String column is tested with isNull before getString, so a NULL in the table comes
        // back as a Java null. For example, with offset 5, token is read from cursor column 6.
        entity.setToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // The int column is read directly, with no isNull test, because createTable declares it
        // NOT NULL.
        entity.setIsAndroidSignWithGold(cursor.getInt(offset + 2));
        entity.setMobile(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPassword(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOldPassword(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMainPhoto(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBirthday(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAge(cursor.getInt(offset + 10));
        entity.setConstellation(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIntroduce(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setGender(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSexuality(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setHeight(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setEducation(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setOccupation(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setMaritalStatus(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setIncome(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setHouse(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setCar(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setNation(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setSchool(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setBodyType(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setEthnicity(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setRelationship(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setSeeking(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setPets(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setChildren(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setPersonality(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setSmoking(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setDrinking(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setWeight(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setHobby(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setTags(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setPushSettings(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setReligion(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setReligionIntroduce(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setReligionServiceCycle(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setReligionBranch(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setCountryGeoNameId(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setCountryName(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setStateGeoNameId(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setStateName(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setCityGeoNameId(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
        entity.setCityName(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        // District, GpsLon, GpsLat and Gold are read with getLong, getDouble, getDouble and
        // getInt. Their types must match the bindLong, bindDouble and bindLong calls used when
        // writing, at indices 48 to 51.
        entity.setDistrict(cursor.getLong(offset + 47));
        entity.setGpsLon(cursor.getDouble(offset + 48));
        entity.setGpsLat(cursor.getDouble(offset + 49));
        entity.setGold(cursor.getInt(offset + 50));
        entity.setMusic(cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51));
        entity.setMovies(cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52));
        entity.setSports(cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53));
        entity.setFoodAndDrink(cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54));
        // LoginTime and Status are read as long and int, in the same order in which they were
        // bound at indices 56 and 57.
        entity.setLoginTime(cursor.getLong(offset + 55));
        entity.setStatus(cursor.getInt(offset + 56));
        entity.setFilterGender(cursor.isNull(offset + 57) ? null : cursor.getString(offset + 57));
        entity.setFilterMinAge(cursor.isNull(offset + 58) ? null : cursor.getString(offset + 58));
        entity.setFilterMaxAge(cursor.isNull(offset + 59) ? null : cursor.getString(offset + 59));
        entity.setFilterCountry(cursor.isNull(offset + 60) ? null : cursor.getString(offset + 60));
        entity.setFilterCountryName(cursor.isNull(offset + 61) ? null : cursor.getString(offset + 61));
        entity.setFilterState(cursor.isNull(offset + 62) ? null : cursor.getString(offset + 62));
        entity.setFilterStateName(cursor.isNull(offset + 63) ? null : cursor.getString(offset + 63));
        // FilterCity is read as a long at offset + 64. Its text neighbours before and after it
        // keep the usual isNull handling.
        entity.setFilterCity(cursor.getLong(offset + 64));
        entity.setFilterCityName(cursor.isNull(offset + 65) ? null : cursor.getString(offset + 65));
        // This is the last column, at offset + 66. A cursor narrower than offset + 67 columns
        // cannot supply it.
        entity.setRandomStr(cursor.isNull(offset + 66) ? null : cursor.getString(offset + 66));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ProfileBean entity, long rowId) {
        // Because id is declared INTEGER PRIMARY KEY, SQLite stores it as the rowid, so the rowId
        // returned by the insert is the row's id. Writing it back keeps the entity in step with
        // the table.
        entity.setId(rowId);
        // Returns the same rowId, boxed as Long, so that AbstractDao has the key of the row just
        // inserted.
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ProfileBean entity) {
        // A null entity yields a null key. Otherwise the primitive id is boxed, so any existing
        // entity, even one whose id was never set, has a non-null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ProfileBean entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports to AbstractDao that entities of this type may be updated in place, so the
        // generic update path is available for ProfileBean.
        return true;
    }

}
