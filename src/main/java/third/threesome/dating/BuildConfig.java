package third.threesome.dating;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "third.threesome.dating";
    public static final String PAY_SKU_1_M = "3rd_1m";
    public static final String PAY_SKU_3_M = "3rd_3m";
    public static final String PAY_SKU_6_M = "3rd_6m";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 17;
    public static final String VERSION_NAME = "1.1.0";
}
