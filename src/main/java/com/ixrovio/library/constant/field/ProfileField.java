/*
 * Extends AppField with profile, location, filter and push-setting keys. Every value is a
 * lowercase snake_case string, and the interface form makes each one implicitly public static
 * final.
 */
package com.ixrovio.library.constant.field;

public interface ProfileField extends AppField {

    /**
     * The key is name, not nickname. Like F_ABOUT_ME (introduce), F_HAVE_CHILDREN (children) and
     * F_HAVE_PETS (pets), code reading these keys must match the string values.
     */
    String F_NICKNAME = "name";
    String F_USE_PROXY = "use_proxy";
    String F_PASSWORD = "password";
    String F_OLD_PASSWORD = "old_password";
    /**
     * Hides AppField.F_TOKEN with the same value, so ProfileField.F_TOKEN and AppField.F_TOKEN
     * resolve to identical keys.
     */
    String F_TOKEN = "token";
    String F_ROLE = "role";
    String F_BIRTHDAY = "birthday";
    String F_GOLD = "gold";
    String F_SEEKING = "seeking";
    String F_GENDER = "gender";
    String F_COUNTRY = "country";
    /**
     * Country, state and city each pair a plain key with a _geo_name_id key. Further down, the
     * *_name keys and the filter_* keys form separate sets of distinct strings, so the three kinds
     * are not interchangeable.
     */
    String F_COUNTRY_GEO_NAME_ID = "country_geo_name_id";
    String F_STATE = "state";
    String F_STATE_GEO_NAME_ID = "state_geo_name_id";
    String F_CITY = "city";
    String F_CITY_GEO_NAME_ID = "city_geo_name_id";
    String F_AGE = "age";
    String F_HEIGHT = "height";
    String F_WEIGHT = "weight";
    String F_BODY_TYPE = "body_type";
    String F_CONSTELLATION = "constellation";
    String F_ETHNICITY = "ethnicity";
    String F_RELIGION = "religion";
    String F_RELIGION_BRANCH = "religion_branch";
    String F_RELIGION_SERVICE_CYCLE = "religion_service_cycle";
    String F_RELIGION_INTRODUCE = "religion_introduce";
    String F_MARITAL_STATUS = "marital_status";
    String F_HAVE_CHILDREN = "children";
    String F_HAVE_PETS = "pets";
    String F_OCCUPATION = "occupation";
    String F_INCOME = "income";
    String F_EDUCATION = "education";
    String F_SMOKING = "smoking";
    String F_DRINKING = "drinking";
    String F_RELATIONSHIP = "relationship";

    String F_MUSIC = "music";
    String F_PERSONALITY = "personality";
    String F_MOVIES = "movies";
    String F_HOBBY = "hobby";
    String F_SPORTS = "sports";
    String F_CAR = "car";
    String F_FOOD_AND_DRINK = "food_and_drink";
    String F_ABOUT_ME = "introduce";

    String F_MAIN_PHOTO = "main_photo";
    String F_SEXUALITY = "sexuality";

    String F_TAGS = "tags";
    /*location info*/
    String F_LATITUDE = "latitude";
    String F_LONGITUDE = "longitude";
    String F_TIME_ZONE = "time_zone";

    /**
     * Age and height filters are split into min and max keys, so a range needs both keys of its
     * pair.
     */
    String F_FILTER_MIN_AGE = "filter_min_age";
    String F_FILTER_MAX_AGE = "filter_max_age";
    String F_FILTER_MAX_HEIGHT = "filter_max_height";
    String F_FILTER_MIN_HEIGHT = "filter_min_height";
    String F_FILTER_CITY_NAME = "filter_city_name";
    String F_FILTER_STATE_NAME = "filter_state_name";
    String F_FILTER_COUNTRY_NAME = "filter_country_name";
    String F_FILTER_CITY = "filter_city";
    String F_FILTER_STATE = "filter_state";
    String F_FILTER_COUNTRY = "filter_country";
    String F_FILTER_GENDER = "filter_gender";
    String F_IS_LOCATION_FROM_GPS = "is_location_from_gps";
    String F_PUSH_SETTINGS = "push_settings";
    String F_COUNTRY_NAME = "country_name";
    String F_STATE_NAME = "state_name";
    String F_CITY_NAME = "city_name";
    String F_GPS_REGION = "gps_region";
}
