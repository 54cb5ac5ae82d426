package dk.velberel.nemfoto;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "dk.velberel.nemfoto.gib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gib";
  public static final int VERSION_CODE = 469;
  public static final String VERSION_NAME = "1.0.469-1b50c65";
}
