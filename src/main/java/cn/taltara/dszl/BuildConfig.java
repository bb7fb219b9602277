package cn.taltara.dszl;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.taltara.gamebox";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "taltara";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.0";
  public static final boolean LOG_DEBUG = false;
}
