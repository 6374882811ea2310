package cn.evvetia.starlib.radiowork;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.evvetia.starlib.radiowork";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.0.1";
  public static final int VERSION_CODE = 61;
}
