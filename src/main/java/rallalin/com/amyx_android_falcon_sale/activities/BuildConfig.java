package rallalin.com.amyx_android_falcon_sale.activities;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "rallalin.com.amyx_android_falcon_sale";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "@string/app_version_name";
  public static final int VERSION_CODE = 346;
}
