package com.seldatia.minnan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.seldatia.minnan";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.7.7";
  public static final int VERSION_CODE = 25;
}
